// Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptorFactory), which no registry serves.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0f;
	public static final float HUE_BLUE = 240f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
