/*
 * Stand-in for Google Play services, which no package registry serves: only the members this app
 * calls. It draws no map; it keeps what the app gives it so that a run can read it back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private MarkerOptions marker;
	private int mapType;
	private CameraUpdate camera;

	public void addMarker(MarkerOptions options) {
		marker = options;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public MarkerOptions getMarker() {
		return marker;
	}

	public int getMapType() {
		return mapType;
	}

	public CameraUpdate getCamera() {
		return camera;
	}
}
