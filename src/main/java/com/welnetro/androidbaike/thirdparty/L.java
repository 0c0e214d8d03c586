/*
 * Writes a debug log line under the given tag.
 */
package com.welnetro.androidbaike.thirdparty;

import android.util.Log;

/**
 * 调试日志
 */
public class L {
	public static void d(String tag, String msg) {
		// A null msg is logged as the text "null".
		Log.d(tag, String.valueOf(msg));
	}
}
