// Stand-in for Google Play services' ConnectionResult (the SUCCESS code only), not the real library.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
