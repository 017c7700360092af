// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption), which no registry
// serves. The mode is kept; every mode reads the GPS provider here.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.locationMode = mode;
		return this;
	}

	public AMapLocationMode getLocationMode() {
		return locationMode;
	}
}
