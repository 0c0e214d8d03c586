/*
 * Shows a splash layout for one second, then opens ArticleListActivity and finishes. onCreate
 * posts a Runnable to a main-thread Handler with a 1000 ms delay, and onDestroy removes that same
 * Runnable. Leaving the screen early therefore cancels the jump.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.vallavex.gzzsz.R;
import com.mobclick.android.MobclickAgent;

/**
 * my附带的启动图片的loading页面
 * 
 * 
 */
public class LoadImage extends Activity {
    private Handler handler;
    private Thread t;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 去掉头部标题栏
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.load_image);
	
	MobclickAgent.updateOnlineConfig(this);
	MobclickAgent.onError(this);

	// 延迟执行跳转
	handler = new Handler();
	// Only its Runnable role is used: postDelayed calls run() on the main thread, which is why
	// run() can call startActivity and finish directly.
	t = new Thread(new Runnable() {
	    public void run() {
		// 跳转到参数目标Activity中
		Intent intent = new Intent();
		intent.setClass(LoadImage.this, ArticleListActivity.class);
		
		startActivity(intent);
		finish();
	    }
	});
	// 延迟显示启动画面
	handler.postDelayed(t, 1000);

    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
	// Leaving during the splash (Back) drops the pending jump to the list
	handler.removeCallbacks(t);
	super.onDestroy();
    }

}
