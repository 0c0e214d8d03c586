/*
 * Hosts three embedded WaterFallActivity lists, one per radio button, inside one container.
 * Checking a button turns its label white and the others black, empties the container, starts or
 * brings back the list under a fixed id with a type extra, and adds that list's decor view to fill
 * the container. Because onCreate attaches the listeners before checking the first button, the
 * first list appears on start. Back finishes the whole group, and activity results are passed on
 * to CommonTool.cameraActivityResult.
 */
package com.welnetro.androidbaike.waterfall;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.thirdparty.L;

/**
 * 热门晒晒
 *
 */
public class HotShowActivityGroup extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {
	private final static String tag = "HotShowActivityGroup";
	private LinearLayout container;
	private RadioButton radio_mostHotReply;
	private RadioButton radio_mostForwarding;
	private RadioButton radio_mostLove;
	/**
	 * The intents are kept as fields so each tab starts its list from the same Intent object every
	 * time it is chosen.
	 */
	private Intent mostHotReply;			//最热评论
	private Intent mostForwarding;			//最多转发
	private Intent mostLove;				//最多喜欢
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Both calls come before setContentView; Android requires requestWindowFeature before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		super.onCreate(savedInstanceState);
		L.d(tag, "HotShowActivityGroup");
		mostHotReply=new Intent(HotShowActivityGroup.this, WaterFallActivity.class);
		mostForwarding=new Intent(HotShowActivityGroup.this, WaterFallActivity.class);
		mostLove=new Intent(HotShowActivityGroup.this, WaterFallActivity.class);
		setContentView(R.layout.hotshowactivitygroup);
		container=(LinearLayout)findViewById(R.id.ll_hotshow_container);
		radio_mostHotReply=(RadioButton)findViewById(R.id.radio_mosthotreply);
		radio_mostForwarding=(RadioButton)findViewById(R.id.radio_mostforwarding);
		radio_mostLove=(RadioButton)findViewById(R.id.radio_mostlove);
		radio_mostHotReply.setOnCheckedChangeListener(this);
		radio_mostForwarding.setOnCheckedChangeListener(this);
		radio_mostLove.setOnCheckedChangeListener(this);
		// The listeners are already attached, so this call runs onCheckedChanged and loads the
		// first list.
		radio_mostHotReply.setChecked(true);
		
		
		
	
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button also calls this method; that call is ignored, so each
		// switch is handled once, by the newly checked button.
		if(isChecked){
			
			switch (buttonView.getId()) {
			case R.id.radio_mosthotreply:
				//显示范围:最热评论
				radio_mostHotReply.setTextColor(Color.WHITE);
				radio_mostForwarding.setTextColor(Color.BLACK);
				radio_mostLove.setTextColor(Color.BLACK);
				// Clearing first leaves only the chosen list's view in the container.
				container.removeAllViews();
				
				// type tells the embedded list which ranking to load: "new" here, "mostforward"
				// and "hotvote" for the other tabs.
				mostHotReply.putExtra("type", "new");
				// The ids "Module1" to "Module3" give each tab its own embedded activity in the
				// LocalActivityManager.
				View viewHotReply = getLocalActivityManager()
						.startActivity("Module1", mostHotReply)
						.getDecorView();
				container.addView(viewHotReply);
				// Layout params are set after addView so the decor view fills the container in
				// both directions.
				LinearLayout.LayoutParams paramsHotReply=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				viewHotReply.setLayoutParams(paramsHotReply);
				break;
			case R.id.radio_mostforwarding:
				//显示范围:最多转发
				radio_mostForwarding.setTextColor(Color.WHITE);
				radio_mostHotReply.setTextColor(Color.BLACK);
				radio_mostLove.setTextColor(Color.BLACK);
				container.removeAllViews();
				
				mostForwarding.putExtra("type", "mostforward");
				View viewForwarding = getLocalActivityManager()
						.startActivity("Module2", mostForwarding)
						.getDecorView();
				
				container.addView(viewForwarding);
				LinearLayout.LayoutParams paramsForwarding=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				viewForwarding.setLayoutParams(paramsForwarding);
				break;
			case R.id.radio_mostlove:
				//显示范围:最多喜欢
				radio_mostLove.setTextColor(Color.WHITE);
				radio_mostForwarding.setTextColor(Color.BLACK);
				radio_mostHotReply.setTextColor(Color.BLACK);
				container.removeAllViews();
				
				mostLove.putExtra("type", "hotvote");
				View viewLove = getLocalActivityManager()
						.startActivity("Module3", mostLove)
						.getDecorView();
				container.addView(viewLove);
				LinearLayout.LayoutParams paramsLove=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				viewLove.setLayoutParams(paramsLove);
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		
		// Only the key-down of Back is consumed, and it finishes the group itself rather than
		// passing Back to the embedded list.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after the default handling, for every request and result code.
		CommonTool.cameraActivityResult(requestCode, resultCode, data, HotShowActivityGroup.this); 
	}

}
