/*
 * Shows the detail of one "shaiwu" item, chosen by the "msgid" and "uid" intent extras. onCreate
 * works out the login state. It sets isMe by comparing the stored login id with the owner id,
 * wires every button to onClick, and starts DetailAsyncTask. That task fetches and parses the
 * detail off the main thread, then hands it to obj and fills the views in onPostExecute. Like,
 * share and the more dialog act only once obj is set. Failures from the task and from the worker
 * threads it starts are posted to handler as codes and shown as toasts on the main thread. The
 * type popup and the more dialog offer different choices depending on isMe.
 */
package com.welnetro.androidbaike.waterfall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.UserShaiwuListActivity;
import com.welnetro.androidbaike.activity.WebviewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.tool.ImageTool;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.thirdparty.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button on the detail page, dispatching by view id in
 * onClick.
 */
public class UserShaiWuDetailActivity extends Activity implements OnClickListener{
	
	/**
	 * Log tag used when printing the loaded description.
	 */
	private final String tag = "UserShaiWuDetailActivity";
	
	/**
	 * Owner id parsed from the "uid" extra; each login check compares it with userLoginIdLong to
	 * decide isMe.
	 */
	private long mUserId = 0;
	/**
	 * Overwritten by each popup choice and passed on as the "type" extra to the list screens.
	 */
	private String mShaiwuType = "upload";
	
	// 标题
	private TextView title;
	// 箭头
	private ImageView arrow_icon;
	// 弹出框
	private PopupWindow mPopupWindow;
	
	// 详情界面元素
	private ImageView pic;
	private ImageView userImage;
	private TextView text,love_share;
	private ImageButton fav,share,more,newList,camera,hotList;
	
	/**
	 * Created once in onCreate and shown by the more button only after obj has loaded.
	 */
	private MoreDialog moreDialog;
	
	/**
	 * Stays null until DetailAsyncTask finishes successfully, and remains null if the request or
	 * parsing fails; the like, share and more handlers test it first.
	 */
	private UserShaiWuDetailObject obj = null;
	/**
	 * Main-thread handler: code 0 means the request returned nothing, 1 means the reply could not
	 * be parsed, 2 carries a String reply in obj.
	 */
	private Handler handler;
	/**
	 * Kept so the back key can cancel a request still in flight.
	 */
	private DetailAsyncTask task;
	
	/**
	 * Logged-in user id, or 0 when no id is stored.
	 */
	private long userLoginIdLong;
	private String msgid;
	// 分享的图片是否加载成功
	private boolean isPicOK;
	// 是否是用户自己进入的详情
	private boolean isMe = false;
	// 是否登陆了
	private boolean isLogin = false;
	/**
	 * Raw "type" extra from the starting intent, handed unchanged to DeleteShaiWuThread.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds the content, or the
		// platform rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Foo);
		setContentView(R.layout.shaiwu_detail);
		
		msgid = getIntent().getStringExtra("msgid");
		
		String uid = getIntent().getStringExtra("uid");
		type = getIntent().getStringExtra("type");
		
		mUserId = Long.parseLong(uid);
		// 初始化元素
		if(TextUtils.isEmpty(msgid)){
			// With no msgid there is nothing to load, so the screen closes at once; handler, task,
			// the popup and moreDialog are then never created.
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
			finish();
		}else{
			// An empty stored id counts as logged out and maps to 0, so parseLong always gets
			// digits from this branch.
			String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
			if (TextUtils.isEmpty(userLoginId)) {
				userLoginId = "0";
				isLogin = false;
			}else{
				isLogin = true;
			}
			userLoginIdLong = Long.parseLong(userLoginId);
			if(userLoginIdLong == mUserId){
					isMe = true;
			}else{
				isMe = false;
			}
			title = (TextView) findViewById(R.id.txtShaiwuType);
			arrow_icon = (ImageView) findViewById(R.id.ivShaiwuArrow);
			pic = (ImageView) findViewById(R.id.imageShaiwuShow_detail);
			text = (TextView) findViewById(R.id.txtShaiwuDesc_detail);
			love_share = (TextView) findViewById(R.id.txtShaiwuStat_detail);
			userImage = (ImageView) findViewById(R.id.imgbtnUserImage_detail);
			fav = (ImageButton) findViewById(R.id.imgbtnFav_detail);
			share = (ImageButton) findViewById(R.id.imgbtnShare_detail);
			more = (ImageButton) findViewById(R.id.imgbtnMore_detail);
			newList = (ImageButton) findViewById(R.id.imgbtnNewList_detail);
			camera = (ImageButton) findViewById(R.id.imgbtnCamera_detail);
			hotList = (ImageButton) findViewById(R.id.imgbtnHotList_detail);
			
			title.setOnClickListener(this);
			arrow_icon.setOnClickListener(this);
			userImage.setOnClickListener(this);
			fav.setOnClickListener(this);
			share.setOnClickListener(this);
			more.setOnClickListener(this);
			newList.setOnClickListener(this);
			camera.setOnClickListener(this);
			hotList.setOnClickListener(this);
			
			// Created on the UI thread, so messages sent from background threads run here and may
			// touch views and start activities.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						CommonTool.showToastTip(getBaseContext(), "联网失败!");
						break;
					case 1:
						CommonTool.showToastTip(getBaseContext(), "数据解析失败!");
						break;
					case 2:
						String result = (String) msg.obj;
						// "1" reports a successful delete and returns to WaterFallActivity with
						// delete=1, then closes. "0" reports failure. Any other text is shown as
						// it arrived.
						if(result.equals("1")){
							CommonTool.showToastTip(getBaseContext(), "删除成功");
							Intent intent = new Intent(UserShaiWuDetailActivity.this,WaterFallActivity.class);
							intent.putExtra("delete", 1);
							startActivity(intent);
							finish();
						}else if(result.equals("0")){
							CommonTool.showToastTip(getBaseContext(), "删除失败");
						}else {
							CommonTool.showToastTip(getBaseContext(), result);
						}
						break;
					default:
						break;
					}
				}
			};
			
			// doInBackground ignores its parameters, so an empty array is enough.
			task = new DetailAsyncTask();
			task.execute(new String[]{});
			
			// 初始化PopupWindow窗口
			initPopupWindow();
			
			moreDialog = new MoreDialog(this);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Login may have changed while away, for example after the login screen opened from this
		// page. So the login state and isMe are recomputed on every resume, and the type popup
		// is rebuilt for a changed isMe.
		boolean wasMe = isMe;
		String userLoginId = CommonTool.getGlobal("User", "userId", getApplicationContext());
		if(TextUtils.isEmpty(userLoginId)){
			userLoginId = "0";
			isLogin = false;
		}else{
			isLogin = true;
		}
		userLoginIdLong = Long.parseLong(userLoginId);
		if(userLoginIdLong == mUserId){
			isMe = true;
		}else{
			isMe = false;
		}
		// title is null only when onCreate finished early for a missing msgid; then there is no
		// popup to rebuild. Rebuilding happens only when ownership flipped.
		if(title != null && wasMe != isMe){
			initPopupWindow();
		}
	}
	
	/**
	 * Builds a new PopupWindow on each call, replacing mPopupWindow, and resets the title to match
	 * isMe. For the owner, the three entries open MyShaiwuListActivity with a "type" extra. For
	 * anyone else, they open UserShaiwuListActivity with "type" and "user_id". Every entry
	 * dismisses the popup and closes this screen.
	 */
	private void initPopupWindow(){
		View popupView = View.inflate(this, R.layout.popup_shaiwu_type_window, null);
		TextView tvTypeUpload = (TextView)popupView.findViewById(R.id.txtTypeUpload);
		TextView tvTypeShare = (TextView)popupView.findViewById(R.id.txtTypeShare);
		TextView tvTypeFav = (TextView)popupView.findViewById(R.id.txtTypeFav);
		
		if(isMe){
			title.setText("我上传的");
		}
		else {
			title.setText("TA上传的");
		}
		
		if (isMe) {
			tvTypeUpload.setText("我上传的");
			tvTypeShare.setText("我分享的");
			tvTypeFav.setText("我喜欢的");
			
			tvTypeUpload.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					title.setText("我上传的");
					mShaiwuType = "upload";
					
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					intent.setClass(UserShaiWuDetailActivity.this, MyShaiwuListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			tvTypeShare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					title.setText("我分享的");
					mShaiwuType = "share";
					
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					intent.setClass(UserShaiWuDetailActivity.this, MyShaiwuListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			tvTypeFav.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					title.setText("我喜欢的");
					mShaiwuType = "fav";
					
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					intent.setClass(UserShaiWuDetailActivity.this, MyShaiwuListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			
		}else {
			tvTypeUpload.setText("Ta上传的");
			tvTypeShare.setText("Ta分享的");
			tvTypeFav.setText("Ta喜欢的");
			
			tvTypeUpload.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					title.setText("Ta上传的");
					mShaiwuType = "upload";
					
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					intent.putExtra("user_id", mUserId);
					intent.setClass(UserShaiWuDetailActivity.this, UserShaiwuListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			tvTypeShare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					title.setText("Ta分享的");
					mShaiwuType = "share";
					
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					intent.putExtra("user_id", mUserId);
					intent.setClass(UserShaiWuDetailActivity.this, UserShaiwuListActivity.class);
					startActivity(intent);
					finish();
				}
			});
			tvTypeFav.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					title.setText("Ta喜欢的");
					mShaiwuType = "fav";
					
					Intent intent = new Intent();
					intent.putExtra("type", mShaiwuType);
					intent.putExtra("user_id", mUserId);
					intent.setClass(UserShaiWuDetailActivity.this, UserShaiwuListActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		
		Display display = this.getWindowManager().getDefaultDisplay();
		// Half the display width, wrapped height, and focusable so it takes input while shown.
		mPopupWindow = new PopupWindow(popupView,display.getWidth()/2,LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.Animations_PopUpMenu);
		// A background drawable must be set for touches outside the popup to dismiss it; a
		// transparent one keeps the layout's own look.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Resets the arrow however the popup closes, including outside touches that skip onClick.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_down);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtShaiwuType:
			if(mPopupWindow != null){
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_down);
				}
				else{
					// Shifts the popup left so it centres on the title plus arrow. For example, a
					// popup 360 wide, title 200 and arrow 40 gives -(360-200-40)/2 = -60.
					mPopupWindow.showAsDropDown(title, -(mPopupWindow.getWidth()-title.getWidth() - arrow_icon.getWidth())/2, 0);
					arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_up);
				}
			}
			break;
		// The arrow toggles the popup exactly as the title does.
		case R.id.ivShaiwuArrow:
			if(mPopupWindow != null){
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
					arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_down);
				}
				else{
					mPopupWindow.showAsDropDown(title, -(mPopupWindow.getWidth()-title.getWidth() - arrow_icon.getWidth())/2, 0);
					arrow_icon.setImageResource(R.drawable.shaiwu_type_arrow_up);
				}
			}
			break;
		case R.id.imgbtnFav_detail:
			// Liking needs a login. Logged-out users are sent to the login screen instead. Like,
			// share and more wait for the detail to load.
			if(obj == null){
				break;
			}
			if(isLogin){
				// 喜欢
				new ChooseLoveThread(this, obj.getMsgid(), String.valueOf(userLoginIdLong), handler).start();
			}else{
				CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
				Intent intent = new Intent(this,LoginWithThirdParty.class);
				startActivity(intent);
			}
			break;
		case R.id.imgbtnShare_detail:
			if(obj == null){
				break;
			}
			if(isLogin){
				// Passes the text, image URL, msgid and whether the picture displayed; type 1 is a
				// fixed value for this screen.
				Intent intent_share = new Intent(this,SiteArticleShareActivity.class);
				Bundle bundle_share = new Bundle();
				bundle_share.putInt("type", 1);
				bundle_share.putString("content", obj.getDescription());
				bundle_share.putString("imgurl", obj.getPic_url());
				bundle_share.putString("msgid", msgid);
				bundle_share.putBoolean("picok", isPicOK);
				intent_share.putExtras(bundle_share);
				startActivity(intent_share);
			}else{
				CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
				Intent intent = new Intent(this,LoginWithThirdParty.class);
				startActivity(intent);
			}
			break;
		case R.id.imgbtnMore_detail:
			if(obj != null){
				moreDialog.show();
			}
			break;
		// Opens MyShaiwuListActivity without a "type" extra and closes this screen.
		case R.id.imgbtnNewList_detail:
			Intent intent_newlist = new Intent(this,MyShaiwuListActivity.class);
			startActivity(intent_newlist);
			finish();
			break;
		case R.id.imgbtnCamera_detail:
			// Its results come back through onActivityResult.
			final CameraDialog dialog = new CameraDialog(this);
			dialog.show();
			break;
		case R.id.imgbtnHotList_detail:
			// Simply closes this screen, returning to whatever started it.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the detail request.
		if(keyCode == KeyEvent.KEYCODE_BACK && task != null){
			task.cancel(true);
		}
		// super still runs, so back closes the activity as usual after cancelling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * "点击更多"操作的对话框
	 * */
	private class MoreDialog extends AlertDialog implements android.view.View.OnClickListener{
		protected MoreDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.moredialog);

			Button save = (Button) findViewById(R.id.ib_dialog_save);
			Button open = (Button) findViewById(R.id.ib_dialog_open);
			Button delete = (Button) findViewById(R.id.ib_dialog_delete);
			Button cancle = (Button) findViewById(R.id.ib_dialog_cancle);
			
			// A dialog runs onCreate on its first show only, so the delete button reflects isMe as
			// it was at that moment.
			if(isMe){
				delete.setVisibility(View.VISIBLE);
			}else{
				delete.setVisibility(View.GONE);
			}
			
			save.setOnClickListener(this);
			open.setOnClickListener(this);
			delete.setOnClickListener(this);
			cancle.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_dialog_cancle:// 取消
				moreDialog.dismiss();
				break;
			case R.id.ib_dialog_save:// 保存
				moreDialog.dismiss();
				
				// Saving works only when external storage is mounted; otherwise a separate toast
				// explains the failure.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
					// A null bitmap here skips the write and ends with the generic error toast
					// below.
					Bitmap b = (Bitmap) FileTool.getUpdatedFileCache(obj.getPic_url(), 30, 1, UserShaiWuDetailActivity.this, 1, 1);				 				
					// Builds the path appSDPicSaveDir + package name + "/img/" + MD5 of the
					// picture URL + "." + extension, relative to external storage. The directory
					// is created first if absent.
					StringBuffer sbFilePath = new StringBuffer("");
					sbFilePath.append(getString(R.string.appSDPicSaveDir));
					sbFilePath.append(getPackageName());
					sbFilePath.append("/img/");
					File dirImg = new File(Environment
							.getExternalStorageDirectory() + sbFilePath.toString());
					if (dirImg != null && !dirImg.exists()) {
						dirImg.mkdirs();
					}
					sbFilePath.append(CommonTool.getMD5Str(obj.getPic_url()));
					// The extension is the text after the last dot of the file name; a name without
					// a dot, or ending with one, falls back to "jpg".
					String picName = obj.getPic_url().substring(obj.getPic_url().lastIndexOf("/") + 1);
					String extName = picName.indexOf(".") < 0 ? "" : picName.substring(picName.lastIndexOf(".") + 1);
					if (TextUtils.isEmpty(extName)) {
						extName = "jpg";
					}
					sbFilePath.append(".");
					sbFilePath.append(extName);
					File f = new File(Environment.getExternalStorageDirectory(),
							sbFilePath.toString());
					if (b != null && f != null) {
						try {						
							String filePath = f.getAbsolutePath().toLowerCase();
							FileOutputStream out = new FileOutputStream(f);
							// Chooses PNG only when the lowercased path ends in "png", such as
							// "x.PNG"; everything else is written as JPEG at quality 100.
							if (filePath.lastIndexOf("png") == filePath.length() - 3) {
								b.compress(Bitmap.CompressFormat.PNG, 100,
										out);
							}
							else {
								b.compress(Bitmap.CompressFormat.JPEG, 100,
										out);
							}
							out.close();
							CommonTool.showToastTip(UserShaiWuDetailActivity.this, "图片成功保存到: " + f.getAbsolutePath());
							// Returning here skips the error toast below; an IOException falls
							// through to it.
							return;
						} catch (IOException e) {
							Log.e(CommonTool.class.getName(), e.getMessage(), e);
						}
					}
					CommonTool.showToastTip(UserShaiWuDetailActivity.this, "保存图片出错:(");			
				}
				else{
					CommonTool.showToastTip(UserShaiWuDetailActivity.this, "图片保存失败,SD卡没有装载:(");
				}
				
				break;
			
			case R.id.ib_dialog_open:// 查看原文
				moreDialog.dismiss();
				if(!TextUtils.isEmpty(obj.getSource_url()) && obj.getSource_url().matches("https?://.*")){
					if(obj.getSource_url().indexOf("article-") > 0){
						// Site article links open in SiteArticleViewActivity with an Article whose
						// only field set is art_id, wrapped in AppParcelable under
						// "ART_PARCELABLE".
						Intent intent = new Intent();
						intent.setClass(UserShaiWuDetailActivity.this, SiteArticleViewActivity.class);
    					Bundle bundle = new Bundle();
						int idx = obj.getSource_url().indexOf("article-");
						if(idx > 0){
							// For example, ".../article-123.html?from=app" yields "123": the digits
							// right after "article-".
							String artId = obj.getSource_url().substring(idx).replace("article-", "").replaceAll("\\D.*", "");
							Article art = new Article();
							art.art_id = Integer.parseInt(artId);
							AppParcelable parcelable = new AppParcelable(art);
							bundle.putParcelable("ART_PARCELABLE", parcelable);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
					}else{
						// Any other web address opens in WebviewActivity through the "url" extra.
						Intent i = new Intent();
						i.putExtra("url", obj.getSource_url());
						i.setClass(UserShaiWuDetailActivity.this, WebviewActivity.class);
						startActivity(i);
					}
				}else{
					CommonTool.showToastTip(UserShaiWuDetailActivity.this, "源地址错误");
				}
				break;
			case R.id.ib_dialog_delete:// 删除
				// Logged-in users start DeleteShaiWuThread with the item's msgid, owner uid, the
				// handler and the raw type. The handler's code 2 branch turns a String reply into
				// the outcome.
				if(isLogin){
					moreDialog.dismiss();
					new DeleteShaiWuThread(UserShaiWuDetailActivity.this, obj.getMsgid(),obj.getUid(), handler,type).start();
				}else{
					CommonTool.showToastTip(getBaseContext(), "请先登录再进行此操作");
					Intent intent = new Intent(UserShaiWuDetailActivity.this,LoginWithThirdParty.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded without checking the request code.
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}
	
	/**
	 * Fetches one item's detail by msgid on a background thread and delivers it to the main
	 * thread. The result is null whenever anything fails, and the reason has already been posted
	 * to handler.
	 */
	private class DetailAsyncTask extends AsyncTask<String, Void, UserShaiWuDetailObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected UserShaiWuDetailObject doInBackground(String... params) {
			UserShaiWuDetailObject obj = null;
			// Query parameters: m=shaiwu, a=view, baike_id from resources and the msgid extra.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("m", "shaiwu"));
			pairs.add(new BasicNameValuePair("a", "view"));
			pairs.add(new BasicNameValuePair("baike_id", getString(R.string.app_baike_id)));
			pairs.add(new BasicNameValuePair("msgid", msgid));
			String result = Http.http_get(UserShaiWuDetailActivity.this, "http://www1.wiki-host.example/api.php", pairs);
			L.d("详情返回信息", result);
			// An empty or null reply means the request failed and sends code 0; every other
			// failure below sends code 1.
			if(!TextUtils.isEmpty(result)){
				JSONObject json;
				try {
					// Any text before the first '{' in the reply is dropped before JSON parsing;
					// a reply without one is parsed whole and fails as JSON.
					String jsonString = result.substring(Math.max(result.indexOf("{"), 0));
					json = new JSONObject(jsonString);
					// Only status "1" counts as success. getString and getInt throw JSONException
					// for a missing key, which lands in the catch and sends code 1.
					if(json != null && json.getString("status").equals("1")){
						JSONObject value = json.getJSONObject("value");
						if(value != null){
							// Built here and handed to the field in onPostExecute, so the click
							// handlers see it only once the whole reply has been parsed.
							obj = new UserShaiWuDetailObject();
							obj.setDescription(value.getString("description"));
							obj.setFav_count(value.getInt("fav_count"));
							obj.setMsgid(value.getString("msgid"));
							obj.setPic_url(value.getString("pic_url"));
							obj.setShare_count(value.getInt("share_count"));
							obj.setTime(value.getString("time"));
							obj.setUid(value.getString("uid"));
							obj.setUser_pic(value.getString("user_pic"));
							obj.setSource_url(value.getString("source_url"));
						}else {
							handler.sendEmptyMessage(1);
						}
					}else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					obj = null;
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
			// null whenever the request or parsing failed.
			return obj;
		}
		
		@Override
		protected void onPostExecute(UserShaiWuDetailObject result) {
			super.onPostExecute(result);
			// Assigned even when null, so after a failure the like, share and more buttons stay
			// inert.
			obj = result;
			if(result!=null){
				L.d(tag,result.getDescription());
				text.setText(result.getDescription());
				// Shows the counts, for example fav_count 3 and share_count 5 become "3 喜欢  5 分享".
				love_share.setText(result.getFav_count() + " 喜欢  " + result.getShare_count() + " 分享");
				L.d("图片地址", result.getPic_url());
				if(TextUtils.isEmpty(result.getPic_url())){
					pic.setImageResource(R.drawable.shaiwu_list_nopic);
					isPicOK = false;
				}else{
					ImageLoader imageLoader = new ImageLoader();
					// A null bitmap falls back to the placeholder. isPicOK tracks whether a real
					// picture showed, and share passes it as "picok".
					Bitmap bitmap = imageLoader.loadImg(result.getPic_url(), pic);
					if(bitmap != null){
						pic.setImageBitmap(bitmap);
						isPicOK = true;
					}else {
						pic.setImageResource(R.drawable.shaiwu_list_nopic);
						isPicOK = false;
					}
				}
				if(!TextUtils.isEmpty(result.getUser_pic())){
					ImageLoader imageLoader = new ImageLoader();
					Bitmap user = imageLoader.loadImg(result.getUser_pic(), userImage);
					if(user != null){
						// Avatars get corners of radius 5, including the default one below.
						user = ImageTool.getRoundedCornerBitmap(user, 5);
						userImage.setImageBitmap(user);
					} else {
						// The default avatar drawable is cast to BitmapDrawable so its bitmap can
						// be rounded like a loaded one.
						Drawable d = getResources().getDrawable(R.drawable.default_avatar);
						Bitmap b = ((BitmapDrawable)d).getBitmap();
						b = ImageTool.getRoundedCornerBitmap(b, 5);
						userImage.setImageBitmap(b);
					}
				}else{
					// With no avatar URL the default is shown without rounding.
					userImage.setImageResource(R.drawable.default_avatar);
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
