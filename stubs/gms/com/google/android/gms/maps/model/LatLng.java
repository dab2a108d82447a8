/*
 * Stand-in for Google Play services, which no package registry serves: only the members this app
 * calls. It draws no map; it keeps what the app gives it so that a run can read it back.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
