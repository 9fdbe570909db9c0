// Stand-in for TalkingData's analytics agent TCAgent (not served): an analytics service, so it only logs the
// page visits and events it is given.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
	private static final String TAG = "TCAgent";

	public static void onResume(Activity activity) {
		Log.i(TAG, "page start: " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "page end: " + activity.getLocalClassName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "event: " + eventId + " / " + label);
	}
}
