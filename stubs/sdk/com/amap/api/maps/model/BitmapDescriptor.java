// Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptor), which no registry serves.
// Names the marker image: a drawable resource, or the default marker in a hue.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;
	private final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}

	/** The drawable resource, or 0 for a default marker. */
	public int getResourceId() {
		return resourceId;
	}

	/** The hue of a default marker. */
	public float getHue() {
		return hue;
	}
}
