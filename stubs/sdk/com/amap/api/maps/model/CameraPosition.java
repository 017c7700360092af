// Stand-in for AMap's map SDK (com.amap.api.maps.model.CameraPosition), which no registry serves.
// Where the map looks: its centre (null until one is set) and zoom level.
package com.amap.api.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
