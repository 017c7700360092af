// Stand-in for AMap's map SDK (com.amap.api.maps.model.Marker), which no registry serves.
// A marker the map holds, as it was added.
package com.amap.api.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}
}
