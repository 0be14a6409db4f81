// Stand-in for the Baidu location SDK (not served): start() reports, once and on the main thread, the location
// set in the SharedPreferences "baidu_location" (longitude, latitude, address; no address gives a null getAddrStr()).
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		public void run() {
			SharedPreferences p = context.getSharedPreferences("baidu_location", Context.MODE_PRIVATE);
			BDLocation location = new BDLocation(Double.parseDouble(p.getString("longitude", "0")),
					Double.parseDouble(p.getString("latitude", "0")), p.getString("address", null));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
