// Stand-in for Google Play services (a sign-in service): the outcome of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
