// Stand-in for AMap's map SDK (com.amap.api.maps.model.BitmapDescriptor), which no registry serves.
// The marker image; nothing is drawn, so nothing is kept of it.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
