/*
 * Stand-in for Google Play services, which no package registry serves: only the members this app
 * calls. It draws no map; it keeps what the app gives it so that a run can read it back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng);
	}
}
