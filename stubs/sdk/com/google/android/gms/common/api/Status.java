// Stand-in for Google Play services (a sign-in service): the status a call ends with.
package com.google.android.gms.common.api;

public class Status {
}
