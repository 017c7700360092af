// Stand-in for RongCloud IMLib (io.rong.message.LocationMessage), which no registry serves: a place.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

	private final double latitude;
	private final double longitude;
	private final String poi;

	public LocationMessage(double latitude, double longitude, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.poi = poi;
	}

	@Override
	public byte[] encode() {
		return Json.encode("latitude", latitude, "longitude", longitude, "poi", poi);
	}
}
