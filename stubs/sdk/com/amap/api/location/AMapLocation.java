// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation), which no registry serves.
// A fix as the listener gets it: the GPS provider's android.location.Location, with no error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location fix) {
		super(fix);
	}

	/** 0: a fix. */
	public int getErrorCode() {
		return 0;
	}

	public String getErrorInfo() {
		return "success";
	}

	/** A GPS fix carries no address: it is empty. */
	public String getAddress() {
		return "";
	}
}
