/*
 * Drives the pushed-message flow under Robolectric. Before each test,
 * CommonTool.handleHDMsgService fetches the messages, and setup waits for two notifications, ids 1
 * and 2. Tapping one replays its content intent into MessageSendActivity, which must cancel that
 * notification and show a question dialog. Pressing a dialog button must then finish the activity.
 * Confirming the first notification's question starts DownLoadService, whose file is checked in
 * the public Downloads folder. The second notification's positive button and the first one's
 * neutral button start no service.
 */
package com.welnetro.androidbaike.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.activity.MessageSendActivity;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushedAdTest extends AppTestCase {
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void fetchPushedMessages() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		CommonTool.handleHDMsgService(app);
		// Both tests address the notifications by ids 1 and 2, so this wait makes sure those ids
		// exist before any test body runs.
		waitFor("notifications", () -> notifications.size() == 2);
	}

	/** Taps notification id: the activity its content intent opens, with its question on screen. */
	private MessageSendActivity open(int id) {
		// The saved intent is the one wrapped in the notification's PendingIntent, so the activity
		// starts the way a real tap would start it.
		Intent saved = shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
		MessageSendActivity a = start(MessageSendActivity.class, saved);
		waitFor("notification cancelled", () -> notifications.getNotification(id) == null);
		return a;
	}

	/** Presses a button of the activity's question and waits until the activity closes. */
	private static void press(MessageSendActivity a, int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor("closed", a::isFinishing);
	}

	@Test
	public void pushedDownloadAdIsNotifiedOpenedCancelledAndDownloaded() throws Exception {
		assertEquals("装修预算表", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("建材团购", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));

		MessageSendActivity a = open(1);
		assertEquals(1, notifications.size());
		press(a, DialogInterface.BUTTON_POSITIVE); // 确认下载
		Intent download = shadowOf(app).getNextStartedService();
		// Robolectric only records that a service was asked for, so the recorded intent is run
		// here by hand with start id 1.
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		waitFor("download", () -> String.valueOf(toast()).startsWith("装修预算表 下载完成"));
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "budget.txt");
		assertEquals("装修预算表\n设计费 5%\n主材 45%\n辅材 20%\n人工 30%\n", Files.readString(f.toPath()));
	}

	@Test
	public void pageAdOrCancelOnlyClosesTheQuestion() {
		MessageSendActivity page = open(2);
		press(page, DialogInterface.BUTTON_POSITIVE);
		MessageSendActivity cancelled = open(1);
		press(cancelled, DialogInterface.BUTTON_NEUTRAL); // 取消
		assertNull(shadowOf(app).getNextStartedService());
	}
}
