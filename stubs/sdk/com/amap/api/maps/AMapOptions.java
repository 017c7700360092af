// Stand-in for AMap's map SDK (com.amap.api.maps.AMapOptions), which no registry serves.
package com.amap.api.maps;

public class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
}
