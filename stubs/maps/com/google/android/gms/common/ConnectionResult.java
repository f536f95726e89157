// Stand-in for Google Maps Android API (Play services): ConnectionResult, the status codes of Play services.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
