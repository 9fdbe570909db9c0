// Stand-in for JPush's JPushInterface (not served): a push service, so it only logs the screens' resume and
// pause that the real one reports.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static void onResume(Context context) {
		Log.i(TAG, "resume: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause: " + context.getClass().getSimpleName());
	}
}
