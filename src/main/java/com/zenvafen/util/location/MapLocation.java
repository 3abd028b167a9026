/*
 * Reads the device position from the GPS and network providers and stores each fix as latitude and
 * longitude strings in the shared SystemEntity singleton. startLocation first replays each
 * provider's last known fix through onLocationChanged, then registers this object for updates on
 * the main looper. Later fixes from either provider overwrite the same two fields.
 */
package com.zenvafen.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenvafen.entity.SystemEntity;
import com.zenvafen.util.LogUtil;

/**
 * 定位：设备的位置写入SystemEntity
 */
public class MapLocation implements LocationListener {
	private LocationManager locationManager;

	public MapLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				// 10000 ms and 10 m are the minimum time and distance between updates from this
				// provider.
				locationManager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// A missing permission or an unknown provider is only logged, and the loop goes on
				// to the next provider.
				LogUtil.showLog("MapLocation", provider + ": " + e.getMessage());
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		SystemEntity.getinstance().setLatitude(String.valueOf(location.getLatitude()));
		SystemEntity.getinstance().setLongitude(String.valueOf(location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
