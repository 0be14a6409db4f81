/*
 * Requests a single Baidu location fix through a wrapping listener. Also computes the great-circle
 * distance in metres between two longitude/latitude points.
 */
package com.sollefen.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class GoogleMapConverUtils {
	// 定位一次，结果在主线程交给 listener
	public static void getLocation(Context c, final BDLocationListener listener) {
		final LocationClient client = new LocationClient(c);
		client.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// The client is stopped on the first location before it is forwarded, so the
				// caller's listener gets one fix per getLocation call.
				client.stop();
				listener.onReceiveLocation(location);
			}

			public void onReceivePoi(BDLocation location) {
				// POI results are forwarded without stopping the client.
				listener.onReceivePoi(location);
			}
		});
		client.start();
	}

	// 两点间的球面距离（米），haversine
	public static double getLongDistance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Uses an earth radius of 6,371,000 m, and min(1, …) keeps rounding from pushing asin out
		// of its domain. Example: points one degree of latitude apart give about 111,195 m.
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
