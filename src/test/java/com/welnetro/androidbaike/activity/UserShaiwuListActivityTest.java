/*
 * Robolectric tests of UserShaiwuListActivity, another user's lists of uploaded, shared and liked
 * items, reusing MyShaiwuListActivityTest's helpers. The first test opens it from the detail
 * screen's type popup and checks each type's rows and titles for user 1002. The second checks that
 * a pull without a network ends, and that a reload still finishes when the activity is destroyed
 * while the reload is held.
 */
package com.welnetro.androidbaike.activity;

import static com.welnetro.androidbaike.activity.MyShaiwuListActivityTest.chooseType;
import static com.welnetro.androidbaike.activity.MyShaiwuListActivityTest.pullUpAtTheEnd;
import static com.welnetro.androidbaike.activity.MyShaiwuListActivityTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.waterfall.ShaiwuTestCase;
import com.welnetro.androidbaike.waterfall.UserShaiWuDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UserShaiwuListActivityTest extends ShaiwuTestCase {

	@Test
	public void theDetailsTypePopupOpensTheOwnersListsForAnotherUser() {
		login(1001);
		Intent i = new Intent().putExtra("uid", "1002").putExtra("msgid", "202").putExtra("type", "upload");
		UserShaiWuDetailActivity detail = start(UserShaiWuDetailActivity.class, i);
		chooseType(detail, R.id.txtTypeShare);
		Intent lists = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserShaiwuListActivity.class.getName(), lists.getComponent().getClassName());
		// The detail screen receives the owner as the string extra uid but passes it on as the
		// long extra user_id.
		assertEquals(1002L, lists.getLongExtra("user_id", 0));

		UserShaiwuListActivity a = start(UserShaiwuListActivity.class, lists);
		// The popup choice carries over, so the list opens on 1002's shared items under the Ta分享的
		// title.
		waitForList(a, 201L);
		assertEquals("Ta分享的", ((TextView) a.findViewById(R.id.txtShaiwuType)).getText().toString());
		chooseType(a, R.id.txtTypeUpload);
		waitForList(a, 205L, 202L);
		chooseType(a, R.id.txtTypeFav);
		waitForList(a, 206L, 201L);
		assertEquals("Ta喜欢的", ((TextView) a.findViewById(R.id.txtShaiwuType)).getText().toString());
	}

	@Test
	public void aPullWithoutNetworkEndsAndLeavingDuringAReloadDropsIt() {
		ActivityController<UserShaiwuListActivity> c = Robolectric.buildActivity(UserShaiwuListActivity.class,
				new Intent().putExtra("user_id", 1002L)).setup();
		UserShaiwuListActivity a = c.get();
		waitForList(a, 205L, 202L);
		PullToRefreshListView ptr = a.findViewById(R.id.listviewShaiwuList);
		withoutNetwork(() -> {
			pullUpAtTheEnd(a, 2);
			// hasPullFromTop is false, so the pull was from the bottom, a load-more.
			assertFalse("the pull was taken", ptr.hasPullFromTop());
			assertFalse("without a network a pull up ends", ptr.isRefreshing());
		});

		Hold hold = new Hold("a=userlist");
		chooseType(a, R.id.txtTypeUpload); // reloads
		waitFor("the reload on its way", () -> hold.held.get() == 1);
		// The activity is torn down while the reload is held; after the release, mTask must still
		// run to FINISHED.
		c.pause().stop().destroy();
		hold.release();
		waitFor("the reload to end", () -> ((AsyncTask<?, ?, ?>) a.mTask).getStatus() == AsyncTask.Status.FINISHED);
	}
}
