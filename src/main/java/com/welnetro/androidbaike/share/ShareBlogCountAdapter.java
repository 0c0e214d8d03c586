/*
 * Lists a user's third-party platforms, each with a name, a state label and a checkbox that only
 * shows state. Tapping an unbound platform opens LoginWithThirdParty with that platform
 * preselected and this userId, so its success handler also binds the platform to this user.
 * Tapping a bound platform flips its enabled flag, saves the flag in ThirdPartyDBManager, adjusts
 * the enabled count and redraws the list.
 */
package com.welnetro.androidbaike.share;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享页的微博列表：未绑定的点击去绑定，已绑定的点击启用/停用
 */
public class ShareBlogCountAdapter extends BaseAdapter {
	private Activity activity;
	private String userId;
	private List<ThirdPartyShowObject> list = new ArrayList<ThirdPartyShowObject>();
	// 启用的微博个数
	private int be_Used_PartyCount = 0;

	public ShareBlogCountAdapter(Activity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<ThirdPartyShowObject> getList() {
		return list;
	}

	public void setList(List<ThirdPartyShowObject> list) {
		this.list = list;
	}

	public int getBe_Used_PartyCount() {
		return be_Used_PartyCount;
	}

	public void setBe_Used_PartyCount(int be_Used_PartyCount) {
		this.be_Used_PartyCount = be_Used_PartyCount;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ThirdPartyShowObject obj = list.get(position);
		// 10dp in pixels; at density 1.5 this is 15px.
		int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
		// A new row is built on every call; convertView is not reused.
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView name = new TextView(activity);
		name.setText(obj.getName());
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView state = new TextView(activity);
		// binding_state 1 means bound and be_used 1 means enabled; any other value counts as not.
		if (obj.getBinding_state() != 1) {
			state.setText("未绑定");
		} else {
			state.setText(obj.getBe_used() == 1 ? "已启用" : "未启用");
		}
		row.addView(state);

		// 勾选框只显示状态，点击由整行处理
		CheckBox check = new CheckBox(activity);
		check.setChecked(obj.getBinding_state() == 1 && obj.getBe_used() == 1);
		check.setClickable(false);
		check.setFocusable(false);
		row.addView(check);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj.getBinding_state() != 1) {
					// 去绑定该平台
					Intent intent = new Intent(activity, LoginWithThirdParty.class);
					intent.putExtra("platform", obj.getId());
					intent.putExtra("user_id", userId);
					activity.startActivity(intent);
				} else {
					int used = obj.getBe_used() == 1 ? 0 : 1;
					obj.setBe_used(used);
					ThirdPartyDBManager.getInstance(activity).setBeUsed(userId, obj.getId(), used);
					// Example: with 2 platforms enabled, turning one off sets the count to 1, and
					// turning it back on gives 2.
					be_Used_PartyCount += used == 1 ? 1 : -1;
					// Redraws so the label and the checkbox show the new flag.
					notifyDataSetChanged();
				}
			}
		});
		return row;
	}
}
