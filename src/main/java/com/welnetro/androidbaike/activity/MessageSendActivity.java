/*
 * Handles a tap on a pushed advertisement notification. It reads a notification ID and an
 * Advertising object from the launching Intent, broadcasts a request to clear that notification,
 * logs a click event and shows a confirm/cancel dialog. Confirming an ad of type 1 starts
 * DownLoadService with the same Advertising extra. Any other choice just finishes the activity.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.service.DownLoadService;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MessageSendActivity extends Activity {

    private int notificationID;
    private Advertising advertising;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setTheme(R.style.Theme_Foo);
	setContentView(R.layout.advitise_down);

	// A missing extra defaults to 0, and that 0 is still broadcast for cancellation.
	notificationID = getIntent().getIntExtra("notificationID", 0);
	cancelNotification(notificationID);
	// The launching Intent must carry a serializable "advertising" extra, because its title is
	// read on the next lines without a null check.
	advertising = (Advertising) getIntent().getSerializableExtra(
		"advertising");
	
	Map<String, String> mapApp = new HashMap<String, String>();
	mapApp.put("appname", advertising.title);
	MobclickAgent.onEvent(MessageSendActivity.this, "ad_push_app_click", mapApp);
	
	showDownLoadDialog(advertising);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onStart() {
	super.onStart();
	MobclickAgent.onPause(this);

    }
    
    
    
    public void showDownLoadDialog(final Advertising advertising) {

	AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(advertising.title)
		.setMessage(advertising.message);

	// 设置参数
	b.setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
		// 点击"确认"后的操作
		switch (advertising.type) {
		// Only type 1 starts the download, and the service gets the whole Advertising through the
		// "advertising" extra. finish() only schedules teardown, so the install event after it is
		// still logged.
		case 1:
		    Intent intent = new Intent(MessageSendActivity.this,
			    DownLoadService.class);
		    intent.putExtra("advertising", advertising);
		    MessageSendActivity.this.startService(intent);
		    MessageSendActivity.this.finish();
		    
		    Map<String, String> mapInstallApp = new HashMap<String, String>();
		    mapInstallApp.put("appInstallname", advertising.title);
		    MobclickAgent.onEvent(MessageSendActivity.this, "ad_push_app_install_click", mapInstallApp);

		    break;

		default:
		    MessageSendActivity.this.finish();
		    break;
		}
	    }
	}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
		// 点击"取消"后的操作
		MessageSendActivity.this.finish();
	    }
	}).show();
    }

    /**
     * 该方法用于取消状态栏的消息.
     * 
     * @param notificationID
     */
    public void cancelNotification(int notificationID) {
	// Nothing is cancelled here directly: the ID is broadcast under this action for a receiver
	// registered for it to act on.
	Intent intent = new Intent();
	intent.putExtra("notificationID", notificationID);
	intent.setAction("com.vallavex.hangjia.RECEIVE_MSG");
	sendBroadcast(intent);
    }
}
