// Stand-in for AMap's map SDK (com.amap.api.maps.CameraUpdate), which no registry serves.
// A move of the camera; with no tiles drawn, nothing is kept of it.
package com.amap.api.maps;

public final class CameraUpdate {
}
