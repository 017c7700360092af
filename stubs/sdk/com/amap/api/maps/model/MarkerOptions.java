// Stand-in for AMap's map SDK (com.amap.api.maps.model.MarkerOptions), which no registry serves.
// The position and title are kept; nothing is drawn.
package com.amap.api.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
