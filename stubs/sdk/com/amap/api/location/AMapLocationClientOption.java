// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption), which no registry
// serves. Every mode reads the GPS provider here, so the mode is taken and not kept.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving, Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}
}
