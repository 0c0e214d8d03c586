/*
 * Mutable static state shared across screens: the category tree lists, push request parameters and
 * a back-key flag.
 */
package com.welnetro.androidbaike.tool;

import com.welnetro.androidbaike.adapter.SiteCategoryListApater;

import java.util.List;

public class Constant {
	/** 右侧分类：一级分类 */
	public static List<SiteCategoryListApater.TreeNode> right_group;
	/** 右侧分类：每个一级分类的子分类，没有子分类为null */
	public static List<List<SiteCategoryListApater.TreeNode>> right_child;
	/** 推送消息请求参数，由广告SDK给出 */
	public static String URLMESSAGEPUSHPARAMS = "";
	/** 为0时返回键在首页先收起菜单，再询问是否退出 */
	public static int FIRSTPAGEFLAG = 0;
}
