/*
 * Shows the userinfor layout in a window without a title bar, calling L.d once with the class tag
 * when created.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.thirdparty.L;

public class UserInforActivity extends Activity {
	
	private static final String tag = "UserInforActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this comes first, even
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		L.d(tag, "UserInforActivity");
		setContentView(R.layout.userinfor);
		
	}

}
