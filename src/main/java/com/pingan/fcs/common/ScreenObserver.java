/*
 * Registers a receiver for the screen-on and screen-off broadcasts in requestScreenStateUpdate and
 * forwards them to the one stored listener. stopScreenStateUpdate unregisters it and clears the
 * listener, so each request must be matched by a stop while the context is still alive.
 */
package com.pingan.fcs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells a listener when the screen turns on or off (and, on request, its current state).
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// mListener is set before the receiver is registered, so a broadcast never arrives
				// ahead of it.
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/** Reports the current state at once, then every change until stopScreenStateUpdate(). */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Without a PowerManager the screen is taken to be on.
		if (pm == null || pm.isScreenOn()) {
			listener.onScreenOn();
		} else {
			listener.onScreenOff();
		}
	}

	public void stopScreenStateUpdate() {
		// A null listener means the receiver is not registered, so a second stop, or a stop before
		// any request, does nothing.
		if (mListener != null) {
			mContext.unregisterReceiver(mReceiver);
			mListener = null;
		}
	}
}
