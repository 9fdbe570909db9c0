// Stand-in for the Baidu map SDK's BMapManager (the SDK is not served): the engine handle that MKSearch is
// bound to. There is no engine or key service behind it: init records the key and listener, and a search
// bound to a manager that was not initialised answers nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String key;
	private MKGeneralListener listener;
	private boolean initialised;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		initialised = true;
		// Always returns true and never calls the listener, unlike the SDK, which checks the key.
		return true;
	}

	public boolean isInitialised() {
		return initialised;
	}
}
