// Stand-in for the Baidu location SDK (a device service): start() and requestLocation() deliver
// one fix to the registered listeners on the main looper. The fix is read from the settings file
// "baidu_location": strings "lat", "lon", "city" and "district" (defaults: central Huangpu).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private Runnable pending;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		if (!listeners.isEmpty())
			deliver();
	}

	public boolean isStarted() {
		return started;
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		deliver();
		return 0;
	}

	public void stop() {
		started = false;
		if (pending != null)
			handler.removeCallbacks(pending);
		pending = null;
	}

	// A fix already on its way answers any further request made before it arrives.
	private void deliver() {
		if (pending != null)
			return;
		pending = new Runnable() {
			public void run() {
				pending = null;
				SharedPreferences settings = context.getSharedPreferences("baidu_location", 0);
				BDLocation fix = new BDLocation(
						Double.parseDouble(settings.getString("lat", "31.2304")),
						Double.parseDouble(settings.getString("lon", "121.4737")),
						settings.getString("city", "上海市"),
						settings.getString("district", "黄浦区"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started)
						listener.onReceiveLocation(fix);
				}
			}
		};
		handler.post(pending);
	}
}
