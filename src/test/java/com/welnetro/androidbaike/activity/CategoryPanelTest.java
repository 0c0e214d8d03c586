/*
 * Robolectric tests of the category tree in the article list's right panel, and of the category
 * article list it opens. The first test checks the tree's three groups and their child counts. It
 * then checks that a group with no children, or a child row, starts
 * SiteCategoryArticleListActivity with an artListPara of the form category_id=N. The second test
 * starts that list screen directly and checks several things: failed pulls end, a tap in its own
 * tree swaps the category in place without starting an activity, and an empty category shows the
 * placeholder and a toast. Both tests begin with startListWithCategories, and every tap goes
 * through click, which waits for the row's text before tapping it.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.view.PullToRefreshGridView;

import java.util.Arrays;

import org.junit.Test;

/** The category tree of the right panel and the category article lists. */
public class CategoryPanelTest extends AppTestCase {

	@Test
	public void panelShowsTheServersTreeAndOpensACategorysList() {
		ArticleListActivity a = startListWithCategories();
		ExpandableListView tree = a.findViewById(R.id.article_category_expandableListView);
		ExpandableListAdapter ad = tree.getExpandableListAdapter();
		assertEquals(Arrays.asList("装修设计", "建材选购", "居家生活"), texts(tree));
		// Group 0 has two children, group 1 none and group 2 one, so tapping 建材选购 opens its list
		// at once, while 装修设计 must first bring its children into view before 客厅设计 can be tapped.
		assertEquals(2, ad.getChildrenCount(0));
		assertEquals(0, ad.getChildrenCount(1));
		assertEquals(1, ad.getChildrenCount(2));

		click(tree, "建材选购");
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteCategoryArticleListActivity.class.getName(), open.getComponent().getClassName());
		// For 建材选购 the category arrives as a query-style string, category_id=2, not as a number
		// extra.
		assertEquals("category_id=2", open.getStringExtra("artListPara"));

		click(tree, "装修设计");
		click(tree, "客厅设计");
		assertEquals("category_id=11", shadowOf(a).getNextStartedActivity().getStringExtra("artListPara"));
	}

	@Test
	public void categoryListSwitchesCategoryInPlaceAndShowsThePlaceholderWhenEmpty() {
		startListWithCategories();
		Intent i = new Intent().putExtra("artListPara", "category_id=2").putExtra("artCatName", "建材选购");
		SiteCategoryArticleListActivity c = start(SiteCategoryArticleListActivity.class, i);
		GridView grid = ((PullToRefreshGridView) c.findViewById(R.id.category_article_list_gridview)).getRefreshableView();
		ExpandableListView tree = c.findViewById(R.id.article_category_expandableListView);
		// Both counts are checked, five articles in the grid and three group rows in the tree, so
		// the clicks below find their rows.
		waitFor("建材选购", () -> grid.getCount() == 5 && tree.getChildCount() == 3);
		PullToRefreshGridView pull = c.findViewById(R.id.category_article_list_gridview);
		// Each pull must end with isRefreshing false, so a load that fails for lack of a network
		// does not leave the view refreshing.
		withoutNetwork(() -> {
			ArticleListActivityTest.pullDown(pull);
			assertFalse("without a network a pull down ends", pull.isRefreshing());
			ArticleListActivityTest.pullUp(pull);
			assertFalse("without a network a pull up ends", pull.isRefreshing());
		});

		click(tree, "装修设计");
		click(tree, "客厅设计");
		waitFor("客厅设计", () -> c.articleListAdapter.getCount() == 5 && c.articleListAdapter.getItem(0).art_id == 14);
		// The second text of the head bar is the name of the category now shown, here the child
		// just tapped.
		assertEquals("客厅设计", texts(c.findViewById(R.id.layout_nav)).get(1));
		// The category changed inside this activity, so no new activity was started.
		assertNull(shadowOf(c).getNextStartedActivity());

		click(tree, "居家生活");
		click(tree, "收纳整理");
		View empty = c.findViewById(R.id.layout_no_data);
		// 收纳整理 has no articles, so the list gives way to the layout_no_data view.
		waitFor("the placeholder", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("收纳整理", texts(c.findViewById(R.id.layout_nav)).get(1));
		waitFor("the toast", () -> "分类文章列表为空!".equals(toast()));
	}

	private static ArticleListActivity startListWithCategories() {
		ArticleListActivity a = start(ArticleListActivity.class, null);
		ExpandableListView tree = a.findViewById(R.id.article_category_expandableListView);
		waitFor("the categories", () -> tree.getChildCount() == 3);
		return a;
	}

	/** Clicks the shown row with that name. */
	private static void click(ExpandableListView tree, String name) {
		// Rows appear only after a load or after a group expands, so the text is awaited before
		// its index is read.
		waitFor(name, () -> texts(tree).contains(name));
		int i = texts(tree).indexOf(name);
		// The item position is the flat position in the list: the row's index among the shown
		// children plus the first visible position, e.g. index 3 with first visible 0 gives
		// position 3.
		tree.performItemClick(tree.getChildAt(i), tree.getFirstVisiblePosition() + i, 0);
	}
}
