// Stand-in for AMap's map SDK (com.amap.api.maps.model.CircleOptions), which no registry serves.
package com.amap.api.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int strokeColor;
	int fillColor;
	float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
