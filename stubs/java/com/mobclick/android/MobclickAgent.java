// Stand-in for the analytics SDK's MobclickAgent (no registry serves it): it only logs what the app
// reports, with the members the app calls.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig " + context.getPackageName());
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}
}
