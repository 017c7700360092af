// Stand-in for AMap's map SDK (com.amap.api.maps.CameraUpdate), which no registry serves.
// A move of the camera: a new centre, a new zoom, or both (null/NaN where it keeps the old one).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target,
				Float.isNaN(zoom) ? from.zoom : zoom);
	}
}
