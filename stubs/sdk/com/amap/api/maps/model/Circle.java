// Stand-in for AMap's map SDK (com.amap.api.maps.model.Circle), which no registry serves.
// A circle the map holds, as it was added.
package com.amap.api.maps.model;

public final class Circle {

	private final CircleOptions options;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public LatLng getCenter() {
		return options.center;
	}

	public double getRadius() {
		return options.radius;
	}
}
