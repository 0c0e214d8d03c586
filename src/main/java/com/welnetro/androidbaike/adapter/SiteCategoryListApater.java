/*
 * Feeds an ExpandableListView with a two-level category tree. groups holds the top-level
 * TreeNodes, and children holds the sublist for the group at the same index. Both levels are plain
 * TextViews that show catname, with children indented further, and each node's id serves as its
 * row id.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welnetro.androidbaike.tool.CommonTool;

import java.util.List;

/**
 * 右侧分类树：一级分类及其子分类(没有子分类时为null)
 */
public class SiteCategoryListApater extends BaseExpandableListAdapter {
	/** 分类节点 */
	public static class TreeNode {
		public String catname;
		public int baikeId;
		public int id;
		public int parentId;
		public int status;
	}

	private Activity activity;
	private Context context;
	private List<TreeNode> groups;
	private List<List<TreeNode>> children;

	public SiteCategoryListApater(Activity activity, Context context, List<TreeNode> groups, List<List<TreeNode>> children) {
		this.activity = activity;
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Handles a children list shorter than groups, or a null entry: either one gives the group
		// 0 children, so it expands to no rows.
		List<TreeNode> child = groupPosition < children.size() ? children.get(groupPosition) : null;
		return child == null ? 0 : child.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// No guard here: callers ask only for positions below getChildrenCount, which is 0 for
		// groups without a sublist.
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groups.get(groupPosition).id;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition).id;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = textView(convertView, 48);
		tv.setTextSize(17);
		tv.setText(groups.get(groupPosition).catname);
		return tv;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tv = textView(convertView, 64);
		tv.setTextSize(15);
		tv.setText(children.get(groupPosition).get(childPosition).catname);
		return tv;
	}

	private TextView textView(View convertView, int leftDip) {
		// A recycled TextView is returned as it is, keeping the padding it was built with; only a
		// new view gets the leftDip indent and 12dp on the other sides.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.BLACK);
		int pad = CommonTool.dip2px(context, 12);
		tv.setPadding(CommonTool.dip2px(context, leftDip), pad, pad, pad);
		return tv;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
