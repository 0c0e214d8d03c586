package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class LoginWithThirdPartyTest extends AppTestCase {

	/** Fills in the login screen as a user would (account, platform radio) and presses 登录. */
	static LoginWithThirdParty submit(Intent intent, int platform, String account) {
		LoginWithThirdParty a = start(LoginWithThirdParty.class, intent);
		((EditText) a.findViewById(LoginWithThirdParty.ID_ACCOUNT)).setText(account);
		a.findViewById(LoginWithThirdParty.ID_PLATFORM_BASE + platform).performClick();
		a.findViewById(LoginWithThirdParty.ID_LOGIN).performClick();
		return a;
	}

	/** Signs in (or, when logged in, binds) platform with account and waits until the screen closes. */
	public static void signIn(int platform, String account) {
		waitFor("login", submit(new Intent(), platform, account)::isFinishing);
	}

	/** "binding_state/be_used" of a platform's row for user. */
	public static String row(String user, int platform) {
		for (ThirdPartyShowObject o : ThirdPartyDBManager.getInstance(RuntimeEnvironment.getApplication()).getInforDBList(user)) {
			if (o.getId() == platform) {
				return o.getBinding_state() + "/" + o.getBe_used();
			}
		}
		return "none";
	}

	private static String userId() {
		return CommonTool.getGlobal("User", "userId", RuntimeEnvironment.getApplication());
	}

	@Test
	public void signingInStoresTheServersUidAndBindsThePlatform() {
		signIn(0, "alice");
		assertEquals("1001", userId());
		assertEquals("1/1", row("1001", 0));
		assertEquals("0/0", row("1001", 3));
	}

	@Test
	public void emptyAccountIsRefused() {
		LoginWithThirdParty a = submit(new Intent(), 2, " ");
		waitFor("tip", () -> "请输入账号".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals("", userId());
		assertEquals(0, StubServer.requests().size());
	}

	@Test
	public void bindingFromTheShareScreenMarksItsUserAndALoggedInUserKeepsHisUid() {
		// nobody logged in: the share screen's device user gets the binding too
		SiteArticleShareActivity share = start(SiteArticleShareActivity.class, new Intent().putExtra("content", "x"));
		ListView lv = share.findViewById(R.id.lv_mblog_count);
		lv.getAdapter().getView(2, null, lv).performClick(); // rows 0, 2, 3, 4: 腾讯微博
		Intent bind = shadowOf(share).getNextStartedActivity();
		waitFor("login", submit(bind, 3, "carol")::isFinishing);
		assertEquals("1003", userId());
		assertEquals("1/1", row("1003", 3));
		assertEquals("1/1", row(CommonTool.getUUID(share), 3));

		// logged in: binding another platform links that account to the same user
		signIn(4, "dora");
		assertEquals("1003", userId());
		assertEquals(Long.valueOf(1003), StubServer.uid(4, "dora"));
		assertEquals("1/1", row("1003", 4));
	}
}
