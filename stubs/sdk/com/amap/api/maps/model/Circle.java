// Stand-in for AMap's map SDK (com.amap.api.maps.model.Circle), which no registry serves.
// A circle added to the map; nothing is drawn, so nothing is kept of it.
package com.amap.api.maps.model;

public final class Circle {
}
