/*
 * Cancels the notification whose id comes in the notificationID extra; a missing extra cancels id
 * 0.
 */
package com.welnetro.androidbaike.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到com.vallavex.hangjia.RECEIVE_MSG时取消通知栏里的推送消息notificationID
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(intent.getIntExtra("notificationID", 0));
	}
}
