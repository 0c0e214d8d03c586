// Stand-in for the ad SDK's AppConnect (no registry serves it): it gives the parameters that the
// pushed-message request carries, with the members the app calls.
package com.welnetro.androidbaike.tools;

import android.content.Context;
import android.provider.Settings;

public class AppConnect {
	private final Context context;
	private final String uid;

	private AppConnect(Context context, String uid) {
		this.context = context.getApplicationContext();
		this.uid = uid;
	}

	public static AppConnect getInstance(Context context, String uid) {
		return new AppConnect(context, uid);
	}

	public static AppConnect getInstanceNoConnect(Context context) {
		return new AppConnect(context, "");
	}

	/** Query parameters that identify the app and device to the push service. */
	public String getUrlMessagePushParams() {
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "app_id=" + context.getPackageName() + "&uid=" + uid + "&udid=" + udid;
	}
}
