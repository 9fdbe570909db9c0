// Stand-in for the Baidu location SDK's LocationClient (the SDK is not served). The position is the device's:
// it comes from the system properties baidu.location.lat, baidu.location.lon (degrees) and baidu.location.city,
// by default 22.549383, 114.066177 and 深圳市. start() and requestLocation() hand a fix to the listeners later,
// on the main thread; stop() ends that.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		// The option is kept but never read, so fixes here ignore openGps and coorType, unlike the
		// SDK, whose fixes follow them.
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(
						Double.parseDouble(System.getProperty("baidu.location.lat", "22.549383")),
						Double.parseDouble(System.getProperty("baidu.location.lon", "114.066177")),
						System.getProperty("baidu.location.city", "深圳市"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
