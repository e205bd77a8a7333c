// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, a host
// program on the device): the status codes that the availability checks answer with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
