// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient), which no registry serves.
// It hands on to Android's LocationManager (GPS provider): each fix the device (or a test, through
// Robolectric's ShadowLocationManager) reports reaches the listener on the main thread as an
// AMapLocation with latitude, longitude, accuracy and time.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {

	private static final long INTERVAL_MS = 1000;

	private final LocationManager locationManager;
	private AMapLocationListener listener;
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			AMapLocationListener l = listener;
			if (started && l != null) {
				l.onLocationChanged(new AMapLocation(location));
			}
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		if (started || locationManager == null) {
			return;
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_MS, 0f,
					gpsListener, Looper.getMainLooper());
			started = true;
		} catch (SecurityException | IllegalArgumentException e) {
			Log.w("AMapLocationClient", "no GPS updates: " + e);
		}
	}

	public void stopLocation() {
		if (started) {
			locationManager.removeUpdates(gpsListener);
			started = false;
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
