/*
 * Shows one article at a time in a WebView and lets the user step through a list of article ids
 * handed in by the caller. onCreate reads the Article, the id list and the position from the
 * intent extras, then wires up the WebView client, the toolbar buttons and the swipe detector.
 * reloadUI loads the page for the current mArticleId, and the prev/next buttons and horizontal
 * flings all move mArtPosition before calling it. Script in the page calls back through the
 * "artShowAction" bridge to supply the title, summary, domain and image URL used for sharing, to
 * open the image viewer or to go back.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.F;
import com.welnetro.androidbaike.tool.CommonTool;
import com.mobclick.android.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that touches on the WebView can be fed into its own
 * GestureDetector.
 */
public class SiteArticleViewActivity extends Activity implements OnGestureListener,OnTouchListener{
	private static final String TAG="ArticleShowActivity";
	private View pb;
	private View pb_text;
	/**
	 * Set only by the page through the bridge; a null or empty value makes the share screen get
	 * picok=false.
	 */
	private String mimg_url;
	/**
	 * Summary, title and domain are null until the page script reports them, so sharing before
	 * that builds text without them.
	 */
	private String mArticleSummary;
	private String marticleTitle;
	private String mArticleDomain;

	private Handler handler = new Handler();
	private Runnable runnable;
	
	String artPara=null;
	String app_baike_id=null;
	/**
	 * Stays -1 until it is resolved from the Article parcel or the "artID" extra.
	 */
	int mArticleId=-1;
	WebView wvArtShow=null;WebSettings ws=null;
	String urlArtShow=null;
	int  cacheArtHours=-1;
	Article mArt=null;
	/**
	 * Index into mArtListIdData; after an out-of-range step it is put back to 0 or size-1, which
	 * is -1 for an empty list.
	 */
	int mArtPosition=0;
	private GestureDetector mGestureDetector;
	/**
	 * Empty by default, so without "ART_ID_LIST" every prev/next step only shows the boundary
	 * toast.
	 */
	List<ArticleId> mArtListIdData= new ArrayList<ArticleId>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.Theme_Foo);
		setContentView(R.layout.art_show);
		mGestureDetector= new GestureDetector(this);
		
		final Bundle bundle = this.getIntent().getExtras();
		// With no extras only a toast is shown; wvArtShow stays null, so reloadUI returns at once
		// if reached later.
		if(bundle==null){
			CommonTool.showToastTip(SiteArticleViewActivity.this, "系统忙，请稍后访问!");
		}else{		
			AppParcelable p=bundle.getParcelable("ART_PARCELABLE");
			if(p!=null){
				mArt=(Article)p.getInfo();
				// p is reused here, so the id list is read only when an Article parcel was present
				// too.
				p=bundle.getParcelable("ART_ID_LIST");
				if(p!=null){
					mArtListIdData=(List<ArticleId>)p.getInfo();
					F.out("文章列表长度=="+mArtListIdData);
				}
			}
			// getInt gives 0 when the key is absent, so a missing position starts at the first
			// list entry.
			mArtPosition = bundle.getInt("ART_POSITION");
			if(mArt!=null){
				mArticleId=mArt.getArt_id();
			}else{
				mArticleId=bundle.getInt("artID");
			}
			app_baike_id=this.getString(R.string.app_baike_id);
			Map<String,String> article =new HashMap<String,String>();
			article.put("app_baike_id", app_baike_id);
			article.put("artID", String.valueOf(mArticleId));
			MobclickAgent.onEvent(this, "ad_article_in", article);
			cacheArtHours=1;
			// A non-numeric resource value leaves the one-hour default.
			try{cacheArtHours=Integer.parseInt(this.getString(R.string.cache_time_art));}catch(NumberFormatException ne){}
			// The WebView, toolbar and share handlers are set up only when this check passes;
			// otherwise the screen stays empty.
			if (CommonTool.checkCacheAndNetWorkWithNetSetting(SiteArticleViewActivity.this, urlArtShow,
					cacheArtHours, 1, 0, 1) ) {
				wvArtShow = (WebView) SiteArticleViewActivity.this.findViewById(R.id.wv_art_show);
				// p now holds the id-list parcel, so swipe paging is attached only when both
				// parcels were supplied.
				if(p!=null){
					wvArtShow.setOnTouchListener(this);
				}
				pb = SiteArticleViewActivity.this.findViewById(R.id.art_show_loading_pb);
				pb_text= SiteArticleViewActivity.this.findViewById(R.id.art_show_loading_tip);
				
				// pb and pb_text must be looked up before this call because reloadUI toggles their
				// visibility.
				reloadUI(1);
				wvArtShow.setWebViewClient(new WebViewClient() {
					public void onReceivedError(WebView view, int errorCode, String description,
							String failingUrl) {
						CommonTool.showToastTip(SiteArticleViewActivity.this, "系统忙，请稍后访问!");
						Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);
					}

					// every link is consumed here, so the article view never navigates away
					public boolean shouldOverrideUrlLoading(WebView view, String urlLink) {
						if(TextUtils.indexOf(urlLink, "att.welnetro.com")>0){
							
						}else if(TextUtils.indexOf(urlLink, "vallavex.com")>=0){
						}
						return true;
					}
					// Undoes what reloadUI did: hides the progress views and shows the loaded
					// page.
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						wvArtShow.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						pb_text.setVisibility(View.GONE);
					}
				});
				//初始化按钮，工具栏
				ImageButton imgbtnArtBack=(ImageButton)this.findViewById(R.id.art_toolbar_back_button);
				ImageButton imgbtnArtPrev=(ImageButton)this.findViewById(R.id.art_toolbar_prev_button);
				ImageButton imgbtnArtNext=(ImageButton)this.findViewById(R.id.art_toolbar_next_button);
				ImageButton imgbtnArtShare=(ImageButton)this.findViewById(R.id.art_toolbar_share_button);
				imgbtnArtPrev.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Map<String,String> article =new HashMap<String,String>();
						article.put("app_baike_id", app_baike_id);
						article.put("artID", String.valueOf(mArticleId));
						MobclickAgent.onEvent(v.getContext(), "ad_article_click_pre", article);
						
						// The analytics event records the id being left; the index then moves and
						// is range-checked. At position 0 it becomes -1, fails the check, shows
						// the first-article toast and is reset to 0.
						mArtPosition--;
						if(mArtPosition<mArtListIdData.size() && mArtPosition >= 0 ) {
							ArticleId artid= mArtListIdData.get(mArtPosition);
							mArticleId = artid.getArt_id();
							reloadUI(1);
						}
						else{
							
							CommonTool.showToastTip(v.getContext(), "已经到第一篇文章！");
							mArtPosition=0;
						}
					}
				});
				imgbtnArtNext.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Map<String,String> article =new HashMap<String,String>();
						article.put("app_baike_id", app_baike_id);
						article.put("artID", String.valueOf(mArticleId));
						MobclickAgent.onEvent(v.getContext(), "ad_article_click_next", article);
						
						// With a 5-item list at position 4 the index becomes 5, fails the check
						// and is reset to 4 with the last-article toast.
						mArtPosition++;
						if(mArtPosition<mArtListIdData.size() && mArtPosition >= 0  ) {
							ArticleId artid= mArtListIdData.get(mArtPosition);
							mArticleId = artid.getArt_id();
							reloadUI(1);
						}
						else {						
							CommonTool.showToastTip(v.getContext(), "已经到当前分页的最后一篇文章！");
							mArtPosition=mArtListIdData.size()-1;
					    }
					}
				});
				imgbtnArtBack.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				imgbtnArtShare.setOnClickListener(new OnClickListener() {
					private Button mbtn_art_shareto_cancle ;
					private ImageButton mbtn_art_shareto_emai;
					private ImageButton mbtn_art_shareto_sns;
					private ImageButton mbtn_art_shareto_sms;
					private PopupWindow mPopupWindow;
					private String appName;
					private String subject;
					private String uri;
					private StringBuffer sbImgUrlNew;
					@Override
					public void onClick(View v) {
						// With no stored user id the login screen opens instead of the share
						// screen.
						if (TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", SiteArticleViewActivity.this)))
						{
							CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
							Intent intent=new Intent(SiteArticleViewActivity.this,LoginWithThirdParty.class);
							SiteArticleViewActivity.this.startActivity(intent);
						}
						else
						{
							Bundle bundle=new Bundle();
							bundle.putInt("type", 0);
							bundle.putString("content",getShareContent());
							bundle.putString("imgurl", mimg_url);
							bundle.putBoolean("picok",!TextUtils.isEmpty(mimg_url));
							Runnable r=new Runnable() {
								
								@Override
								public void run() {
									SiteArticleViewActivity.this.startActivity(new Intent(SiteArticleViewActivity.this,SiteArticleShareActivity.class).putExtras(bundle));									
								}
							};
							// Posting defers starting the share activity to the view's message
							// queue rather than starting it inside the click.
							v.post(r);
						}
					}

					// Builds "@" plus the app name and a colon, then the title in 【】 brackets,
					// then the summary when one is set, then an article link made from
					// mArticleDomain and mArticleId.
					public String getShareContent() {
						final String LEFT_BRACKET="【";
						final String RIGHT_BRACKET="】";
						appName = (String) getText(R.string.app_name);
						StringBuilder content = new StringBuilder();
						content.append("@")
							.append(appName)
							.append("：")
							.append(LEFT_BRACKET)
							.append(marticleTitle)
							.append(RIGHT_BRACKET);
						if(mArticleSummary == null){
							content.append("");
						}else{
							content.append(mArticleSummary);
						}
						content.append("http://")
							.append(mArticleDomain)
							.append(".vallavex.com/article-")
							.append(mArticleId)
							.append(".html");
						return content.toString();
					}
				});
			}
		}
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
		
		super.onDestroy();
		// Removes any pending callback and drops the handler so nothing queued runs after
		// destruction.
		if(handler!=null){
			handler.removeCallbacks(runnable);
			runnable = null;
			handler = null;
		}
	} 
	
	/**
	 * Called on every reload, so the settings and the bridge object are re-applied before each
	 * load.
	 */
	protected void setArtShowWV(String url) {
		wvArtShow.setInitialScale(1);
		ws = wvArtShow.getSettings();
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setUseWideViewPort(false);
		ws.setSupportZoom(true);
		// Script in the page reaches the ArtShowPlugin methods under this name.
		wvArtShow.addJavascriptInterface(new ArtShowPlugin(), "artShowAction");
		Log.d(TAG,"url="+url);
		wvArtShow.loadUrl(url);
	}
	/**
	 * Back first walks the WebView history and only finishes the activity when there is none. Only
	 * keyCode is read on the back path, which lets backLast pass a null event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && wvArtShow != null && wvArtShow.canGoBack()) {
			wvArtShow.goBack();
			flag=true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK){//finish activity
			this.finish();
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("全屏模式").setIcon(R.drawable.menu_fullscreen);
		menu.add("刷新").setIcon(R.drawable.menu_refresh);
		return true;
	}
	/**
	 * The item title doubles as the toggle state: each branch rewrites it so the next selection
	 * takes the other branch.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (TextUtils.equals(item.getTitle(), "全屏模式")) {
			View linearArtToolbarLayout=this.findViewById(R.id.art_toolbar_layout);
			linearArtToolbarLayout.setVisibility(View.GONE);
			item.setTitle("正常模式").setIcon(R.drawable.menu_nofullscreen);
		}else if(TextUtils.equals(item.getTitle(),"正常模式")){
			View linearArtToolbarLayout=this.findViewById(R.id.art_toolbar_layout);
			linearArtToolbarLayout.setVisibility(View.VISIBLE);
			item.setTitle("全屏模式");
		}else if (TextUtils.equals(item.getTitle(), "刷新")) {
			reloadUI(0);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 2 reloads the current article.
		if (requestCode == 2) {
			reloadUI(1);
		}
	}
	/**
	 * Shows the progress views, hides the WebView, asks CommonTool for interface URL type 3 with
	 * the query "baike_id=<app id>&article_id=<id>" (e.g. article 42 gives "...&article_id=42"),
	 * loads it and logs an article-view event.
	 */
	private void reloadUI(int isReadCache) {
		if (wvArtShow == null) {
			return;
		}
		pb.setVisibility(View.VISIBLE);
		pb_text.setVisibility(View.VISIBLE);
		wvArtShow.setVisibility(View.GONE);
		artPara="baike_id="+app_baike_id+"&article_id="+mArticleId;
		String urlArtShow=CommonTool.getIntefaceURL(3,artPara);
		setArtShowWV(urlArtShow);
		
		Map<String,String> article =new HashMap<String,String>();
		article.put("app_baike_id", app_baike_id);
		article.put("artID", String.valueOf(mArticleId));
		MobclickAgent.onEvent(this, "ad_article_in", article);
	}

	/**
	 * Swipe thresholds: a horizontal travel of more than 100 px and a horizontal speed of more
	 * than 1000 px/s.
	 */
	private int horizontalMinDistance = 100;
	private int minVelocity         = 1000;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is passed back; since onDown returns false, the WebView still gets
		// the events to scroll and zoom.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe (start x greater than end x) pages forward: e1.x=400 and e2.x=250 give
		// 150 > 100, and with enough speed this goes to the next article. The mirror case goes
		// back one.
		if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
			Map<String,String> article =new HashMap<String,String>();
			article.put("app_baike_id", app_baike_id);
			article.put("artID", String.valueOf(mArticleId));
			MobclickAgent.onEvent(this, "ad_article_click_next", article);
			
			mArtPosition++;
			if(mArtPosition<mArtListIdData.size() && mArtPosition >= 0 ) {
				ArticleId artid= mArtListIdData.get(mArtPosition);
				mArticleId = artid.getArt_id();
				reloadUI(1);
			}
			else{
				CommonTool.showToastTip(this, "已经到当前分页的最后一篇文章！");
				mArtPosition=mArtListIdData.size()-1;
		    }
		} else if(e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity){
			Map<String,String> article =new HashMap<String,String>();
			article.put("app_baike_id", app_baike_id);
			article.put("artID", String.valueOf(mArticleId));
			MobclickAgent.onEvent(this, "ad_article_click_pre", article);
			
			mArtPosition--;
			if(mArtPosition<mArtListIdData.size() && mArtPosition >= 0 ) {
				ArticleId artid= mArtListIdData.get(mArtPosition);
				mArticleId = artid.getArt_id();
				reloadUI(1);
			}
			else{
				CommonTool.showToastTip(SiteArticleViewActivity.this, "已经到第一篇文章！");
				mArtPosition=0;
			}
		}		
		// Returns false even after paging, so the event is not reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private class ArtShowPlugin {

		public ArtShowPlugin() {
			Log.d(TAG, "构造器");
		}

		@JavascriptInterface
		public void showImg(final String imgsrc) {
			// Opens the image list only when the network is up and the URL contains the image host
			// after its first character.
			if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this)&&TextUtils.indexOf(imgsrc, "att.welnetro.com")>0) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
							Intent intent=new Intent();
							intent.setClass(SiteArticleViewActivity.this, ArticleImageListActivity.class);
							intent.putExtra("article_id", mArticleId);
							intent.putExtra("cur_pic_url", imgsrc);
							startActivity(intent);
					}
				}).start();
			}
		}
		@JavascriptInterface
		public void getArticleTitle(String title) {		
			// The title and summary arrive URL-encoded from the page and are decoded before they
			// are stored.
			marticleTitle=URLDecoder.decode(title);
		}
		@JavascriptInterface
		public void getArticleSummary(String summary){
		    mArticleSummary=URLDecoder.decode(summary);
		}
		@JavascriptInterface
		public void getArticleDomain(String domain){
			   mArticleDomain=domain;
		}
		@JavascriptInterface
		public void getArticleImageUrl(String imageUrl)
		{
			mimg_url=imageUrl;
		}
		@JavascriptInterface
		public void loadPage() {
		    String url="http://www.vallavex.com/api.php?m=article&a=view2&baike_id="
                +app_baike_id+"&article_id="+mArticleId;
		    runOnUiThread(new Runnable() {
				public void run() {
					// Reloads the bundled article.html asset in place of the current page.
					wvArtShow.loadUrl("file:///android_asset/article.html");
				}
			});
		}
		@JavascriptInterface
		public void backLast(){
		    runOnUiThread(new Runnable() {
				public void run() {
					// Reuses the activity's back handling so the page's back action behaves like
					// the hardware key.
					SiteArticleViewActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}
	}
}
