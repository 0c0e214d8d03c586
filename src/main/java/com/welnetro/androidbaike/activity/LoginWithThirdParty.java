/*
 * Logs a user in with a third-party platform account, or binds another platform to a user. setView
 * builds the form in code; the login button disables itself and starts LoginThread with the chosen
 * platform id and account. The thread gets an access token from the platform host, sends it to the
 * api login call and reports back through the handler. Message 0 saves the user id, records the
 * binding in ThirdPartyDBManager and closes the page; message 1 re-enables the button and shows
 * the error.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 第三方微博登录（兼绑定）：平台授权取得token，再到百科服务器登录取得用户id
 * extra platform 预选平台；extra user_id 让该用户的这一平台也记为已绑定（分享页绑定用）
 */
public class LoginWithThirdParty extends Activity {
	// 代码建的控件id
	public static final int ID_ACCOUNT = 1001;
	public static final int ID_PLATFORMS = 1002;
	public static final int ID_LOGIN = 1003;
	public static final int ID_PLATFORM_BASE = 2000;	// 平台单选 = ID_PLATFORM_BASE + 平台id
	/**
	 * Platform ids offered as radio buttons, in display order; each id indexes
	 * ThirdPartyShowObject.NAMES and HOSTS.
	 */
	private static final int[] PLATFORMS = {0, 2, 3, 4};

	private EditText et_account;
	private RadioGroup rg_platform;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView();

		// Created on the main thread, so LoginThread's messages are handled there and may touch
		// views and finish the page.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:	// 登录成功：{uid, 平台id, token, 账号}
					String[] r = (String[]) msg.obj;
					int platform = Integer.parseInt(r[1]);
					CommonTool.setGlobal("User", "userId", r[0], LoginWithThirdParty.this);
					ThirdPartyDBManager db = ThirdPartyDBManager.getInstance(LoginWithThirdParty.this);
					// Stores a basic record for the returned user, then binds the platform, token
					// and account to that user id.
					db.insertBasic(r[0]);
					db.bind(r[0], platform, r[2], r[3]);
					String userId = getIntent().getStringExtra("user_id");
					// When the user_id extra names another user, the same token is also bound to
					// that user; this is skipped when the extra is empty or equals the returned
					// uid, so the same binding is not written twice.
					if (!TextUtils.isEmpty(userId) && !userId.equals(r[0])) {
						db.insertBasic(userId);
						db.bind(userId, platform, r[2], r[3]);
					}
					CommonTool.showToastTip(LoginWithThirdParty.this, "登录成功");
					finish();
					break;
				case 1:	// 登录失败
					// Re-enables the button that onClick disabled, so the user can try again.
					findViewById(ID_LOGIN).setEnabled(true);
					CommonTool.showToastTip(LoginWithThirdParty.this, (String) msg.obj);
					break;
				}
			}
		};
	}

	private void setView() {
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("登录");
		title.setTextSize(20);
		root.addView(title);

		et_account = new EditText(this);
		et_account.setId(ID_ACCOUNT);
		et_account.setHint("账号");
		et_account.setSingleLine(true);
		root.addView(et_account, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		rg_platform = new RadioGroup(this);
		rg_platform.setId(ID_PLATFORMS);
		for (int id : PLATFORMS) {
			RadioButton rb = new RadioButton(this);
			// Radio ids encode the platform: platform 3 gets id 2003, and onClick subtracts
			// ID_PLATFORM_BASE to get 3 back.
			rb.setId(ID_PLATFORM_BASE + id);
			rb.setText(ThirdPartyShowObject.NAMES[id]);
			rg_platform.addView(rb);
		}
		// Preselects the platform extra, which defaults to platform 0.
		rg_platform.check(ID_PLATFORM_BASE + getIntent().getIntExtra("platform", 0));
		root.addView(rg_platform);

		Button btn_login = new Button(this);
		btn_login.setId(ID_LOGIN);
		btn_login.setText("登录");
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = et_account.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					CommonTool.showToastTip(LoginWithThirdParty.this, "请输入账号");
					return;
				}
				// The button stays disabled until the handler reports a failure, so repeated taps
				// do not start several login threads.
				v.setEnabled(false);
				new LoginThread(rg_platform.getCheckedRadioButtonId() - ID_PLATFORM_BASE, account).start();
			}
		});
		root.addView(btn_login, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/** 平台授权 + 百科登录 */
	private class LoginThread extends Thread {
		private int platform;
		private String account;

		LoginThread(int platform, String account) {
			this.platform = platform;
			this.account = account;
		}

		@Override
		public void run() {
			// Default message. It is replaced by a network tip or the server's msg when one
			// exists, and it is sent unchanged when the token response has no access_token or an
			// exception is thrown.
			String fail = "登录失败";
			try {
				// 平台授权（替身：/oauth/token）
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("account", account));
				// The encoded params are appended directly after the path on the selected
				// platform's host.
				String result = CommonTool.getDataFromUrl("http://" + ThirdPartyShowObject.HOSTS[platform] + "/oauth/token"
						+ Tools.encodeUrl(params), LoginWithThirdParty.this);
				L.d("平台授权", "" + result);
				String tip = CommonTool.dealNetworkError(result);
				if (tip != null) {
					fail = tip;
				} else {
					JSONObject json = new JSONObject(result);
					if (json.has("access_token")) {
						String token = json.getString("access_token");
						// 百科登录
						params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "user"));
						params.add(new BasicNameValuePair("a", "login"));
						params.add(new BasicNameValuePair("platform", String.valueOf(platform)));
						params.add(new BasicNameValuePair("token", token));
						params.add(new BasicNameValuePair("account", account));
						// 已登录时只是再绑定一个平台：把该平台账号关联到当前用户
						if (CommonTool.isLogin(LoginWithThirdParty.this)) {
							params.add(new BasicNameValuePair("uid", CommonTool.getGlobal("User", "userId", LoginWithThirdParty.this)));
						}
						result = CommonTool.getDataFromUrl("http://api.example/api.php" + Tools.encodeUrl(params), LoginWithThirdParty.this);
						L.d("百科登录", "" + result);
						tip = CommonTool.dealNetworkError(result);
						if (tip != null) {
							fail = tip;
						} else {
							json = new JSONObject(result);
							// Only status 1 counts as success; the return skips the failure
							// message at the end.
							if (json.getInt("status") == 1) {
								String uid = json.getJSONObject("value").getString("uid");
								handler.sendMessage(handler.obtainMessage(0, new String[] { uid, String.valueOf(platform), token, account }));
								return;
							} else if (json.has("msg")) {
								fail = json.getString("msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on every path except success, so each run sends exactly one message.
			handler.sendMessage(handler.obtainMessage(1, fail));
		}
	}
}
