/*
 * A screen that lets the user edit a share text, show an optional picture, and post the text to
 * each third-party account that is both bound and enabled, and for some sources also to the site's
 * own picture feed. onCreate calls initData, which reads the intent extras and builds the Handler
 * that every background thread reports to, and then setView. setView trims the text to 140
 * characters, starts LoadLocalPicThread to read and sample the picture, and counts the enabled
 * accounts. The send button starts SendThread, which builds one message per platform with
 * platformMsg and starts one posting thread per account. The handler counts message 6 and closes
 * the screen once that count equals the enabled accounts plus addXinzhishe; onResume recounts the
 * accounts, and onActivityResult swaps in a camera or gallery picture.
 */
package com.welnetro.androidbaike.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.thirdparty.F;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.waterfall.ShaiShaiTiJiaoThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SiteArticleShareActivity extends Activity {

	private EditText ui_forward_input;
	private TextView forwardcount;
	private Button fl_title_right;
	private Button btn_back;
	private TextView title;
	private Bundle bundle;
	/**
	 * Source of the share as read from the extras: 0 article, 1 picture set, 2 local picture;
	 * onActivityResult sets it to 2 after a photo is taken or picked.
	 */
	private int type;
	/**
	 * Network address of the picture; it is null when the extras say the picture is not ready, and
	 * for source 2 SendThread fills it with the address returned by the upload.
	 */
	private String imgurl;
	private String content;
	/**
	 * Local picture file; for sources 0 and 1, LoadLocalPicThread fills it with the image-cache
	 * path derived from imgurl.
	 */
	private String filepath;
	private String platform;

	private Boolean isPicOK;
	// 控制要不要往小新社提交
	private int addXinzhishe = 0;
	
	private ListView sharetoList;
	private ShareBlogCountAdapter mblogCountAdapter;
	private List<ThirdPartyShowObject> list;
	// 可用的微博个数
	private static int be_Used_PartyCount = 0;

	
	// 相减之前的字符串
	private String mMessage;
	/**
	 * Message for the platform being handled in SendThread's loop; each enabled account overwrites
	 * it before its posting thread starts.
	 */
	private String mPlatformMessage;
	private String mPlatformSummary; // 截取的分享文字
	private String mhttp; // 相减之后的字符串
	private String mtext;
	/**
	 * Length limit passed to platformMsg; every platform branch in SendThread sets it to 136.
	 */
	private int mPlatformMsgMaxlen;
	//当前字数
	private int textNum;
	/**
	 * Progress dialog: message 13 shows it, and a full count of message 6 or message 12 hides it.
	 */
	private ProgressDialog dialog;
	private SendThread sendTask;
	private int sendSuccessCount = 0;
	private String user_id;
	private Handler handler;
	/**
	 * Only read for source 1, where it is passed to XinzhisheShareThread.
	 */
	private String msgid;
	private ImageView iv_send_pic;//跟图片相关的
	/**
	 * Picture decoded by message 7 for the preview; onDestroy recycles it.
	 */
	private Bitmap current_bmp;
	/**
	 * Set by LoadLocalPicThread for files over 1024 KB; it makes the send button ask for
	 * confirmation through message 15 first.
	 */
	private boolean isBigPic = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Theme_Foo);
		// requestWindowFeature has to run before setContentView, or Android rejects the request
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.baike_site_article_share_view);
		
		// initData must come first, because setView reads content, type and imgurl and posts to
		// handler.
		initData();
		setView();

	}


	private void initData() {
		bundle = getIntent().getExtras();
		// With no extras only a toast is shown, and the fields and the handler stay unset.
		if(bundle == null){
			CommonTool.showToastTip(SiteArticleShareActivity.this, "界面跳转失败");
		}else{
			type = bundle.getInt("type");
			content = bundle.getString("content");
			if(0 == type){ // 文章页面
				imgurl = bundle.getString("imgurl");
				isPicOK = bundle.getBoolean("picok");
				// When the picture is not ready the address is dropped, so setView hides the
				// picture and nothing is uploaded.
				if(!isPicOK){
					imgurl = null;
				}
			}else if(1 == type){ //来自图册
				isPicOK = bundle.getBoolean("picok");
				imgurl = bundle.getString("imgurl");
				msgid = bundle.getString("msgid");
				if(!isPicOK){
					imgurl = null;
				}
			}else if(2 == type){ //来自相册
				filepath = bundle.getString("filepath");
				// An empty path or a .bmp file ends the screen, because the share can't use it.
				if(TextUtils.isEmpty(filepath)){
					CommonTool.showToastTip(this, "图片获取失败");
					finish();
				}else if(filepath.endsWith("bmp")){
					CommonTool.showToastTip(this, "分享不支持bmp格式图片");
					finish();
				}
			}
			L.d("图片网络地址", ""+imgurl);
			L.d("图片本地路径", ""+filepath);

			// The id is the logged-in user's id or, without a login, the device UUID; it keys the
			// account rows that getInforDBList reads.
			if(CommonTool.isLogin(this)){
				user_id = CommonTool.getGlobal("User", "userId", this);
			}else{
				user_id = CommonTool.getUUID(this);
			}
			ThirdPartyDBManager.getInstance(this).insertBasic(user_id);
			
			
			// The handler is created on the main thread, so each case below runs on the UI thread
			// even though the senders are background threads.
			handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:	//分享成功
						Toast.makeText(SiteArticleShareActivity.this, "分享"+(String)msg.obj+"成功",Toast.LENGTH_SHORT).show();
						break;
					case 1://分享失败
						Toast.makeText(SiteArticleShareActivity.this, "分享"+(String)msg.obj+"失败",Toast.LENGTH_SHORT).show();
						break;
					case 2://无微博启用，请开启微博
						Toast.makeText(SiteArticleShareActivity.this, "无微博启用，请开启微博！",Toast.LENGTH_SHORT).show();
						break;
					case 3://未绑定微博,请绑定后再操作
						Toast.makeText(SiteArticleShareActivity.this, "未绑定微博,请绑定后再操作",Toast.LENGTH_SHORT).show();
						break;
					case 4://请先绑定微博后再分享
						BindTipDialog();
						break;
					case 5:	//字数超出限制
						Toast.makeText(SiteArticleShareActivity.this,"当前字数超出限制，当前字数为"+msg.obj, Toast.LENGTH_SHORT).show();
	
						break;
					case 6://上传完一张图片的时候进行检查
						// sendSuccessCount belongs to this screen, so completions of a share left
						// on another one are not counted; it goes back to zero on a full match.
						sendSuccessCount++;
						// Example: with two enabled accounts and addXinzhishe 1, the screen closes
						// on the third message 6.
						if(sendSuccessCount == (mblogCountAdapter.getBe_Used_PartyCount() + addXinzhishe)){
							dialog.hide();
							sendSuccessCount = 0;
							//分享成功隐藏软键盘代码
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.hideSoftInputFromWindow(ui_forward_input.getWindowToken(), 0);
					        if(type == 2){//相册分享需要回到晒物列表并刷新
					        	Intent intent = new Intent(SiteArticleShareActivity.this, MyShaiwuListActivity.class);
					        	intent.putExtra("is_refresh", 1);
					        	SiteArticleShareActivity.this.startActivity(intent);
					        }
							finish();
						}
						 break;
					case 7://图片显示到控件上
						// arg1 is the sample size chosen by LoadLocalPicThread (1, 5 or 10); the
						// bounds-only decode of filepath is replaced by the decode of the bytes.
						// Android rounds inSampleSize down to a power of 2, so 10 decodes at 1/8
						// width and height.
						byte[] pic_bytes = (byte[]) msg.obj;
						if(pic_bytes.length != 0){
							BitmapFactory.Options opts  = new BitmapFactory.Options();  
							opts.inJustDecodeBounds = true;
							current_bmp =BitmapFactory.decodeFile(filepath, opts);
							opts.inJustDecodeBounds = false;
							opts.inSampleSize = msg.arg1;
							current_bmp = BitmapFactory.decodeByteArray(pic_bytes, 0, pic_bytes.length, opts);
							iv_send_pic.setImageBitmap(current_bmp);
						}
						break;
					case 10://分享文本提示
						CommonTool.showToastTip(SiteArticleShareActivity.this, "分享成功");
						break;
					case 11://分享文本提示
						if(msg.obj != null){
							CommonTool.showToastTip(SiteArticleShareActivity.this, String.valueOf(msg.obj));
						}else{
							CommonTool.showToastTip(SiteArticleShareActivity.this, "分享失败");
						}
						break;
					case 12://分享文本提示
						// Sent by SendThread when the picture upload returns no address, so no
						// account post has started.
						dialog.hide();
						CommonTool.showToastTip(SiteArticleShareActivity.this, "分享失败");
						break;
					case 13: //分享提示
						dialog.show();
						break;
					case 14: //分享提示
						CommonTool.showToastTip(SiteArticleShareActivity.this, "请添加文本信息再分享");
						break;
					case 15:	// 图片较大，弹出提示框
						// Choosing 确定 starts the same SendThread as the send button; 取消 only
						// closes the dialog.
						AlertDialog alertDialog = new AlertDialog.Builder(SiteArticleShareActivity.this)
							.setTitle("提示")
							.setMessage("上传图片大小超过1M，是否执行上传")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//分享操作
									sendTask = new SendThread();
									sendTask.start();
								}
							})
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							})
							.create();
						alertDialog.show();
						break;
					// The 5000 KB limit in LoadLocalPicThread leads here and ends the screen.
					case 16://图片大于5M，无法分享
						CommonTool.showToastTip(SiteArticleShareActivity.this, "图片超过5M,无法上传");
						finish();
						break;
					case 17: //图片获取失败
						CommonTool.showToastTip(SiteArticleShareActivity.this, "图片获取失败");
						break;
					case 18: //不支持bmp格式图片
						CommonTool.showToastTip(SiteArticleShareActivity.this, "分享不支持bmp格式图片");
						break;
					}
				}
			};
		}	
	}
	
	
	
	private void setView(){
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("分享");
		
		btn_back = (Button) findViewById(R.id.title_btn_back);
		
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		fl_title_right = (Button) findViewById(R.id.fl_title_right);
		
		ui_forward_input = (EditText) findViewById(R.id.ui_forward_input);
		forwardcount = (TextView)findViewById(R.id.ui_forward_words_count);
		sharetoList = (ListView) findViewById(R.id.lv_mblog_count);
		//自动添加相关文本"标题+简介+超链接"
		
		if(content.length() > 136){
			int index = content.indexOf("http"); 
			if(index == -1){
				ui_forward_input.setText(content.substring(0, Math.min(140, content.length())));
			}else{
				mtext = content.substring(0, index);
				mhttp = content.substring(index, content.length());
				ui_forward_input.setText(content.substring(0, 136-(mhttp.length())) + "..." + mhttp);
			}
		}else{
			ui_forward_input.setText(content);
		}
		
		mMessage = ui_forward_input.getText().toString();// 获取编辑框中的文本
		// The counter shows the characters left out of 140, e.g. "1/140" for 139 characters.
		forwardcount.setText((140 - mMessage.length()) + "/" + 140);
		ui_forward_input.addTextChangedListener(new TextWatcher() {
			// Length and caret position before the edit, saved by beforeTextChanged and used by
			// afterTextChanged.
			int previousLength = 0;// 文字改变之前的长度
			int location = 0;
			// 文字改变时触发
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			// 文字改变之前触发
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousLength = s.length();
				location = ui_forward_input.getSelectionStart();
			}
						
			// 文字改变之后触发
			public void afterTextChanged(Editable s) {
				// setText below re-enters this watcher. A nested call that finds the same length
				// before and after the change does nothing, which ends the recursion once the text
				// stops changing.
				if (previousLength != s.toString().length()) {
					textNum = (s.toString().length() - 140);
					if (textNum > 0) {
						int index = s.toString().indexOf("http"); 
						if(index == -1){
							// A long text without a link is cut to its first 140 characters; with
							// a link, the same 136-character rule as in the setup above is
							// applied.
							ui_forward_input.setText(s.toString().substring(0, 140));
						}else{
							mtext = s.toString().substring(0, index);
							mhttp = s.toString().substring(index, s.toString().length());
							ui_forward_input.setText(
									s.toString().substring(0, 136-(mhttp.length())) + "..." + mhttp);
						}
					}else {
						ui_forward_input.setText(s.toString());
					}
					// 获取编辑框中改变字数以后的字符串
					mMessage = ui_forward_input.getText().toString();
					F.out("修改后的字符长度：" + mMessage.length());
					// 判断输入是否大于140字
					if (mMessage.length() > 140) {
						// 发送消息-字数超出140
						Message msg = Message.obtain(handler, 5, mMessage.length());
						handler.sendMessage(msg);
					} else {
						// 更新剩余字数的显示
						ui_forward_input.setSelection(location);
						forwardcount.setText((140 - mMessage.length()) + "/" + 140);
					}
				}
				// After every change the caret ends at the end of the text.
				ui_forward_input.setSelection(ui_forward_input.getText().toString().length());
			}
		});
		
		
		iv_send_pic = (ImageView) findViewById(R.id.iv_send_pic);
		iv_send_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CameraDialog dia = new CameraDialog(SiteArticleShareActivity.this);
				dia.show();
			}
		});
		// Sources 0 and 1 without an address hide the picture, and addXinzhishe stays 0. Otherwise
		// one extra completion is expected for the site post, and the picture is read in the
		// background.
		if((type == 0 || type ==1) && TextUtils.isEmpty(imgurl)){
			iv_send_pic.setVisibility(View.GONE);
		}else{ //本地和网络图片都在这获取
			addXinzhishe = 1;
			new LoadLocalPicThread().start();
		}
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在发送。。。");
		
		btn_back.setOnClickListener(listener);
		fl_title_right.setOnClickListener(listener);
		
		// Accounts with id 1 are dropped from the list, and each remaining one with be_used 1 is
		// counted; the adapter gets both the list and the count.
		be_Used_PartyCount = 0;
		list = ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getId() == 1){
				list.remove(i);
			}
			ThirdPartyShowObject obj = list.get(i);
			if(obj.getBe_used() == 1){
				be_Used_PartyCount++;
			}
		}
		mblogCountAdapter = new ShareBlogCountAdapter(SiteArticleShareActivity.this,user_id);
		mblogCountAdapter.setBe_Used_PartyCount(be_Used_PartyCount);
		mblogCountAdapter.setList(list);
		sharetoList.setAdapter(mblogCountAdapter);
		// Fixes the list height to the sum of its rows so every account row is shown.
		setListViewHeightBasedOnChildren(sharetoList);
		// With no enabled account, the bind dialog appears as soon as the screen opens.
		if(be_Used_PartyCount == 0){
			handler.sendEmptyMessage(4);  //"请先绑定微博"
		}
	}
	
	 /**
	  * Runs off the UI thread and reports through handler. It posts to the site feed first,
	  * depending on the source, then starts one posting thread per bound and enabled account.
	  */
	 private class SendThread extends Thread {

			@Override
			public void run() {
				final String curSendInfo = ui_forward_input.getText().toString().trim();	
			
				if(TextUtils.isEmpty(curSendInfo)){
					handler.sendEmptyMessage(14);	//请添加文本信息再分享
				}else{
					// An article share never posts to the site feed, so the expected completions
					// are the accounts alone.
					if(TextUtils.isEmpty(curSendInfo) || type==0){
						addXinzhishe = 0;
					}
					if(mblogCountAdapter.getBe_Used_PartyCount()==0){
						handler.sendEmptyMessage(4);  //"请先绑定微博"
					}else{
						handler.sendEmptyMessage(13); //弹出分享提示
						// Source 1 posts the text with the picture address and msgid to the site
						// feed on its own thread.
						if(type == 1 && addXinzhishe!=0){
							L.d("上传", "来自晒晒");
							new XinzhisheShareThread(SiteArticleShareActivity.this, curSendInfo, imgurl, msgid, user_id, handler).start();
						}else if(type == 0 && !TextUtils.isEmpty(imgurl) && addXinzhishe!=0){
							L.d("上传", "来自文章");
						}else if(type == 2 && addXinzhishe!=0){
							// 处理相册图片上传
							L.d("上传", "来自相册");
							// A local picture is uploaded on this thread first; an empty address
							// sends message 12 and stops before any account post, and otherwise
							// the address goes to the site-feed thread.
							imgurl = ImageUploadTool.upLoadImage(SiteArticleShareActivity.this, filepath, user_id);
							L.d("图片地址", ""+imgurl);
							if(TextUtils.isEmpty(imgurl)){
								handler.sendEmptyMessage(12);
								return;
							}
							new ShaiShaiTiJiaoThread(SiteArticleShareActivity.this, curSendInfo, imgurl, filepath, user_id, type, handler).start();
						}
						
						
						// Each account that is both bound (binding_state 1) and enabled (be_used
						// 1) gets a message built from its own name. Sina and WangYi are given the
						// local file, RenRen and Tencent the picture address.
						for (int i=0;i<mblogCountAdapter.getList().size();i++) {
						      ThirdPartyShowObject obj=mblogCountAdapter.getList().get(i);
						      if(obj.getBinding_state()==1 && obj.getBe_used()==1){
						    	//新浪微博 
						    	  if(obj.getId()==0){ 
						    		  platform="@百科网官方微博";
						    		  mPlatformMsgMaxlen = 136;
						    		  
						    		  // platformMsg reads mMessage, the input's text as the
						    		  // watcher last saw it.
						    		  mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
						    		  new SinaAddThread(mPlatformMessage, SiteArticleShareActivity.this,obj,filepath, handler).start();
						    	  }
						    	//人人网 
						    	  if(2 ==(obj.getId())){
						    		  platform="@互动百科(600002743) ";
						    		  mPlatformMsgMaxlen = 136;
						    		  
						    		  mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
						    		  F.out("mPlatformMessage" + mPlatformMessage);
						    		  new RenRenAddThread(mPlatformMessage, SiteArticleShareActivity.this, obj, imgurl, handler).start();
						    	  }
						    	//腾讯微博
						    	  if(3 ==(obj.getId())){
						    		  platform="@xbaike123";
						    		  mPlatformMsgMaxlen = 136;
						    		  
						    		  mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
						    		  new TencentAddThread(mPlatformMessage, SiteArticleShareActivity.this,obj, imgurl,handler).start();
						    	  }
						    	//网易微博
						    	  if(4 ==(obj.getId())){
									platform="@互动百科";
						    		  mPlatformMsgMaxlen = 136;
						    		  
						    		  mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
						    		  new WangYiAddThread(mPlatformMessage, SiteArticleShareActivity.this,obj, filepath, handler).start();
						    	  }
						      }
						}
					}		
				}
			}
	 }
	 
	 // 加载本地图片
	 private class LoadLocalPicThread extends Thread{
		 @Override
		 public void run() {
			 // For sources 0 and 1 the local file is the cached download, named by the MD5 of the
			 // address plus ".png" when the address ends in "png" in any case, or ".jpg"
			 // otherwise.
			 if(type != 2 && !TextUtils.isEmpty(imgurl)){
				String fileName = CommonTool.getMD5Str(imgurl);
				if(imgurl.toLowerCase().lastIndexOf("png") == imgurl.length() - 3){
					fileName += ".png";
				}else{
					fileName += ".jpg";
				}
				StringBuffer sbFilePath=new StringBuffer("");
				sbFilePath.append(Environment
						.getExternalStorageDirectory().getAbsolutePath());
				sbFilePath.append(getString(R.string.appSDDataRootDir));
				sbFilePath.append(getPackageName());
				sbFilePath.append("/cache");
				sbFilePath.append(getString(R.string.appSDDataImageCacheDir));
				sbFilePath.append("/");
				sbFilePath.append(fileName);
				filepath = sbFilePath.toString();
				
				if(filepath.endsWith("bmp")){
					handler.sendEmptyMessage(18);
				}
			 }
			if(TextUtils.isEmpty(filepath)){
				handler.sendEmptyMessage(17);
			}else if(filepath.endsWith("bmp")){
				handler.sendEmptyMessage(18);
			}else{
				byte[] bt = null;
				int options_size = 10;	//采样比,options_size =1 为原图， 越大压缩得越厉害
				// Bytes shifted right by 10 give KB, e.g. 3,500,000 bytes gives 3417. A file that
				// doesn't exist has length 0, so it takes the smallest branch, and readStream then
				// fails, which leaves bt null.
				long file_size = new File(filepath).length()>>10;	// 图片大小
				L.d("图片大小", ""+file_size);
				
				// Example: 5100 KB sends 16 and stops; 3000 KB marks a big picture with sample
				// size 10; 500 KB uses 5; 150 KB uses 1.
				if(file_size>5*1000){	//文件大小大于5M 不做分享操作
					handler.sendEmptyMessage(16);
					return;
				}else if(file_size>1024){	//在1-5M之间，进行10%压缩
					isBigPic = true;
					options_size = 10;
					try {
						bt = readStream(filepath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(file_size>200){	// 在200K-1M，进行20%压缩
					options_size = 5;
					try {
						bt = readStream(filepath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{	// 在200K以内，100%压缩
					options_size = 1;
					try {
						bt = readStream(filepath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// After a failed read nothing is posted, and the preview stays as it was.
				if(bt!=null){
					Message m = handler.obtainMessage(7, options_size, 0, bt);
					handler.sendMessage(m);
				}
			}
		 }
	 }


	 
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the recount from setView, because the login, enable or bind settings may change
		// while another screen is open.
		if(CommonTool.isLogin(this)){
			user_id = CommonTool.getGlobal("User", "userId", this);
			ThirdPartyDBManager.getInstance(this).insertBasic(user_id);
			// The adapter is given the logged-in id so that it works on the same account rows as
			// this screen.
			mblogCountAdapter.setUserId(user_id);
		}
		be_Used_PartyCount = 0;
		list = ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getId() == 1){
				list.remove(i);
			}
			ThirdPartyShowObject obj = list.get(i);
			if(obj.getBe_used() == 1){
				be_Used_PartyCount++;
			}
		}
		mblogCountAdapter.setBe_Used_PartyCount(be_Used_PartyCount);
		// The adapter's old list is emptied before the list just read from the database replaces
		// it, then the rows are redrawn.
		mblogCountAdapter.getList().clear();
		mblogCountAdapter.setList(list);
		mblogCountAdapter.notifyDataSetChanged();
		
		if(be_Used_PartyCount > 0){
			fl_title_right.setClickable(true);
		}
	}
	
	
	
	
	

	/**
	 * 若无可用的微博账户，提示：请先绑定微博后再分享
	 */
	private void BindTipDialog() {
		// The single button only closes the dialog; binding is left to the user.
		new AlertDialog.Builder(SiteArticleShareActivity.this).setTitle("提示")
				.setMessage("请先绑定微博后再分享")
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	

	
	/**
	 * 四个平台分享的字数限制
	 * 
	 * @param mPlatformMsgMaxlen
	 *            该平台最大限制字数
	 * @param platform
	 *            该平台name
	 * @return
	 */
	private String platformMsg(int mPlatformMsgMaxlen, String platform) {
		// Everything from the first "http" to the end is kept as the link; the summary starts at
		// the first "【", or at 0 if there is none or it lies past the cut below.
		int httpIndex = mMessage.indexOf("http");
		String http = "";
		if (httpIndex != -1) {
			 http = mMessage.substring(httpIndex);
		}
		F.out("MESSAGE" + mMessage.length());
		int summaryStart = mMessage.indexOf("【");
		if (summaryStart == -1) {
			summaryStart = 0;
		}
		// Long messages get a summary that ends at maxlen minus the lengths of the name and the
		// link, but not below 0. Example: maxlen 136, name 10, link 30 ends the summary at index
		// 96, then "name：summary...link" is built.
		if (mMessage.length() >= 136) {
			int end = Math.max(0, mPlatformMsgMaxlen - (platform.length() + http.length()));
			mPlatformSummary = mMessage.substring(summaryStart > end ? 0 : summaryStart, end);
			mPlatformMessage = platform + "："
					+ mPlatformSummary + "..." + http;
			F.out("mPlatformMessage" + mPlatformMessage);
			return mPlatformMessage;
		} else {
			// Shorter messages keep everything from the first "【" (or from 0) and add no "...": an
			// 80-character text starting with "【" becomes the name, "：" and those 80 characters.
			mPlatformSummary = mMessage.substring(summaryStart, mMessage
					.length());
			mPlatformMessage = platform
					+ "：" + mPlatformSummary;
			F.out("mPlatformMessage" + mPlatformMessage);
			return mPlatformMessage;
		}
	}

	/**
	 * Measures each row without constraints and sums the heights plus one divider between rows: 3
	 * rows of 60 px with 1 px dividers give 182 px. The cast needs the ListView's layout params to
	 * be margin params, and it sets a margin of 10 on each side.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
		+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10); // 这里可以调整
		listView.setLayoutParams(params);
	}
//==================================处理图片============================================
	/**
	  * 读取路径中的图片,将图片转化为字节数组返回
	  */
	 public byte[] readStream(String inputPath) throws Exception {		
		// Reads the whole file into memory in 1 KB chunks; a failure to open or read is thrown to
		// the caller, which here is LoadLocalPicThread.
		InputStream inStream = new FileInputStream(inputPath);
		// 创建一个Buffer字符串
		byte[] buffer = new byte[1024];
		// 每次读取的字符串长度，如果为-1，代表全部读取完毕
		int len = 0;
		// 使用一个输入流从buffer里把数据读取出来
		// 使用一个输出流 把读到的buffer数据写入到outStream中
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();// 把outStream里的数据写入到内存
		// 关闭流
		outStream.close();
		inStream.close();
		return data;
	}
	
	
	
	   /**
	    * Only RESULT_OK is handled. A new file named by the current time in milliseconds is
	    * created under DCIM/Camera before the request code is checked.
	    */
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			String fpath = root + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
			// 设置系统相机拍摄照片完成后图片文件的存放地址
			File floder = new File(root + "/DCIM");
			if (!floder.exists()) {
				floder.mkdirs();
			}
			floder = new File(root + "/DCIM/Camera");
			if (!floder.exists()) {
				floder.mkdirs();
			}
			File f = new File(fpath);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fOut;
			Uri originalUri;

			switch (requestCode) {
			case 10001: // 拍照
				// A camera result is copied from its URI when one is given; otherwise the "data"
				// thumbnail from the extras is written as JPEG at quality 100.
				originalUri = data.getData();
				L.d("拍照", "uri====" + originalUri);
				// 将bitmap文件存储到设置的调整之后返回的路径下
				fOut = null;
				try {
					fOut = new FileOutputStream(fpath);
					if (originalUri != null) {
						InputStream in = resolver.openInputStream(Uri.parse(originalUri.toString()));
						byte[] bs = new byte[1024];
						int count = -1;
						try {
							while ((count = in.read(bs)) != -1) {
								fOut.write(bs, 0, count);
							}
						} catch (IOException e3) {
							e3.printStackTrace();
						} finally {
							try {
								fOut.close();
								in.close();
							} catch (IOException e3) {
								e3.printStackTrace();
							}
						}
					} else {
						Bundle bundle2 = data.getExtras();
						L.d("CommonTool", "bundle_t===" + bundle2);
						// With neither a URI nor extras, the file is deleted and the path emptied,
						// so LoadLocalPicThread then reports message 17.
						if (bundle2 == null) {
							f.delete();
							fpath = "";
						} else {
							Bitmap bitmap = (Bitmap) bundle2.get("data");// 这里的data是默认的
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							} finally {
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
						}
					}
				} catch (FileNotFoundException e3) {
					e3.printStackTrace();
				} finally {
					if (fOut != null) {
						try {
							fOut.flush();
							fOut.close();
						} catch (IOException e3) {
							e3.printStackTrace();
						}
					}
				}
				filepath = fpath;
				// Either picture source turns the share into a local-picture share, so SendThread
				// uploads filepath.
				type = 2;
				new LoadLocalPicThread().start();
				break;
			case 10000: // 相册
				f.delete(); // the album picture is shared from where it is
				originalUri = data.getData();
				L.d("相册", "uri====" + originalUri);
				String[] proj = { MediaStore.Images.Media.DATA };
				// The gallery URI is resolved to a file path through the media DATA column;
				// without a cursor, the URI's own path is used.
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					filepath = cursor.getString(column_index);
				} else {
					filepath = originalUri.getPath();
				}
				type = 2;
				originalUri = null;
				new LoadLocalPicThread().start();
				break;
			}
		}
	}
	
	
//==================================alertDialog============================================
   @Override
    protected Dialog onCreateDialog(int id) {
    	// Dialog 0 asks before leaving: 是 finishes the screen, and 否 only closes the dialog.
    	if(0==id){
	    	return new AlertDialog.Builder(this)
				.setTitle("通知")
				.setMessage("确定要离开吗？所有信息将不会保存")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						finish();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						return;
					}
				})
	            .create();
		}
		return null;
   }
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_back:
				finish();
				break;
			case R.id.fl_title_right:
				// Sending needs a stored user id, not just the UUID fallback; without one, the
				// login screen opens instead.
				if (TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", SiteArticleShareActivity.this))) {
					CommonTool.showToastTip(SiteArticleShareActivity.this, "请先登录再进行此操作");
					Intent intent = new Intent(SiteArticleShareActivity.this, LoginWithThirdParty.class);
					startActivity(intent);
				}else{
					if(isBigPic){	//发送图片过大，弹出窗口
						handler.sendEmptyMessage(15);
					}else{
						sendTask = new SendThread();
						sendTask.start();	//分享操作
					}
				}
				break;
			}
		}
	};
	
	/*
	 * 点击返回键后终止发送状态，隐藏进度条
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog is up, back hides it and interrupts SendThread, and returns
		// true so the screen stays open; otherwise back works as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
			dialog.hide();
			if(sendTask!=null && sendTask.isAlive()){
				sendTask.interrupt();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/*
	 * 停止发送线程
	 */
	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window, and the
		// preview bitmap is recycled once the screen is gone.
		if(dialog!=null){
			dialog.dismiss();
			if(sendTask!=null && sendTask.isAlive()){
				sendTask.interrupt();
			}
		}
		if (current_bmp != null && !current_bmp.isRecycled()) {
			current_bmp.recycle();
		} 
		super.onDestroy();
	}
	
//==================================End============================================
}
