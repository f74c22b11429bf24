// Stand-in for Google Play services (a sign-in service): names an API a client is built for.
package com.google.android.gms.common.api;

public class Api {
}
