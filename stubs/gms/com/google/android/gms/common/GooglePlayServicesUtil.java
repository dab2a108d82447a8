/*
 * Stand-in for Google Play services, which no package registry serves: only the members this app
 * calls. It draws no map; it keeps what the app gives it so that a run can read it back.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	/** The stand-in holds no third-party licence texts, so it says so. */
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "Google Play services is replaced by a stand-in in this build; it ships no licence texts.";
	}
}
