/*
 * Stand-in for the Umeng analytics SDK (the analytics service is not rebuilt): each call is only
 * logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.i(TAG, "onError");
	}

	public static void onError(Context context, String error) {
		Log.i(TAG, "onError: " + error);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}

	/**
	 * Only logs here; Umeng's call records a session start.
	 */
	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
