// Stand-in for Google Maps Android API (Play services): GooglePlayServicesUtil, the services check.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/** The stand-in device always has Play services. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
