package com.welnetro.androidbaike.activity;

import static com.welnetro.androidbaike.activity.MyShaiwuListActivityTest.chooseType;
import static com.welnetro.androidbaike.activity.MyShaiwuListActivityTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.waterfall.ShaiwuTestCase;
import com.welnetro.androidbaike.waterfall.UserShaiWuDetailActivity;

import org.junit.Test;

public class UserShaiwuListActivityTest extends ShaiwuTestCase {

	@Test
	public void theDetailsTypePopupOpensTheOwnersListsForAnotherUser() {
		login(1001);
		Intent i = new Intent().putExtra("uid", "1002").putExtra("msgid", "202").putExtra("type", "upload");
		UserShaiWuDetailActivity detail = start(UserShaiWuDetailActivity.class, i);
		chooseType(detail, R.id.txtTypeShare);
		Intent lists = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserShaiwuListActivity.class.getName(), lists.getComponent().getClassName());
		assertEquals(1002L, lists.getLongExtra("user_id", 0));

		UserShaiwuListActivity a = start(UserShaiwuListActivity.class, lists);
		waitForList(a, 201L);
		assertEquals("Ta分享的", ((TextView) a.findViewById(R.id.txtShaiwuType)).getText().toString());
		chooseType(a, R.id.txtTypeUpload);
		waitForList(a, 205L, 202L);
		chooseType(a, R.id.txtTypeFav);
		waitForList(a, 206L, 201L);
		assertEquals("Ta喜欢的", ((TextView) a.findViewById(R.id.txtShaiwuType)).getText().toString());
	}
}
