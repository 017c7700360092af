// Stand-in for AMap's map SDK (com.amap.api.maps.CameraUpdateFactory), which no registry serves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate();
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}
}
