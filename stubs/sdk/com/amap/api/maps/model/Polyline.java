// Stand-in for AMap's map SDK (com.amap.api.maps.model.Polyline), which no registry serves.
// A line the map holds, with the points it had when it was added.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;

	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}
}
