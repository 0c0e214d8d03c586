/*
 * Shared helpers for preferences, login state, the device id, MD5 hashing, network checks and HTTP
 * requests. They also handle camera and gallery results and push notifications. Network failures
 * are not thrown. The request methods return one of four marker strings in place of a body, and
 * dealNetworkError maps a marker to user-facing text or returns null for a real body. GET and POST
 * pass through request and then open, which share the connection check, the timeouts and the HTTP
 * 200 check. Preferences are stored in the "User" file.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welnetro.androidbaike.activity.MessageSendActivity;
import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.thirdparty.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTool {
	/**
	 * These markers are returned in place of a response body; callers tell them apart from real
	 * content with dealNetworkError.
	 */
	public static final String NETWORK_ERROR = "NETWORK_ERROR";
	public static final String NETWORK_NOT_CONNECT = "NETWORK_NOT_CONNECT";
	public static final String NETWORK_TIMEOUT = "NETWORK_TIMEOUT";
	public static final String NETWORK_SOTIMEOUT = "NETWORK_SOTIMEOUT";

	/** 在主线程弹出提示，任何线程都可调用 */
	public static void showToastTip(final Context context, final String text) {
		// Posting to the main looper lets worker threads, such as the share threads, show toasts.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 读全局设置，未设置时为"" */
	public static String getGlobal(String file, String key, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setGlobal(String file, String key, String value, Context context) {
		// commit writes synchronously, so the value is on disk before this returns.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static boolean isLogin(Context context) {
		return !TextUtils.isEmpty(getGlobal("User", "userId", context));
	}

	/** 注销当前登录用户 */
	public static boolean logoff(Context context) {
		// Removes only userId, so the device uuid stored in the same file survives a logout.
		return context.getSharedPreferences("User", Context.MODE_PRIVATE).edit().remove("userId").commit();
	}

	/** 本机标识，第一次取时生成并保存 */
	public static String getUUID(Context context) {
		// Only an empty value triggers generation, so the id stays stable across launches and
		// logins once stored.
		String uuid = getGlobal("User", "uuid", context);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			setGlobal("User", "uuid", uuid, context);
		}
		return uuid;
	}

	public static String getMD5Str(String str) {
		try {
			// Returns 32 lowercase hex characters, two per digest byte.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes print correctly; for example byte -1
				// becomes 255, which prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds positive values; for example 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 接口地址
	 *
	 * @param type 0 百科信息，3 文章页面
	 */
	public static String getIntefaceURL(int type, String para) {
		// para is appended after "&", so it should be "k=v" pairs without a leading "?". Any type
		// other than 0 or 3 returns null.
		switch (type) {
		case 0:
			return "http://api.example/api.php?m=baike&a=view&" + para;
		case 3:
			return "http://www.vallavex.com/api.php?m=article&a=view2&" + para;
		}
		return null;
	}

	/** 分类列表为空时创建 */
	public static void initArray() {
		// Creates each list only when it is null, so existing contents are kept.
		if (Constant.right_group == null) {
			Constant.right_group = new ArrayList<com.welnetro.androidbaike.adapter.SiteCategoryListApater.TreeNode>();
		}
		if (Constant.right_child == null) {
			Constant.right_child = new ArrayList<List<com.welnetro.androidbaike.adapter.SiteCategoryListApater.TreeNode>>();
		}
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNetWorkStatus(Context context) {
		return checkNetWorkStatus(context, 0);
	}

	/**
	 * 检查网络；没有网络时，在Activity里询问是否打开网络设置(以requestCode返回)，否则只提示
	 */
	public static boolean checkNetWorkStatus(final Context context, final int requestCode) {
		// When this returns false, any choice the user makes in the dialog arrives later through
		// onActivityResult with requestCode.
		if (isConnected(context)) {
			return true;
		}
		// A dialog needs an Activity window. Other contexts get only a toast.
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setTitle("网络未连接").setMessage("当前没有可用网络，是否设置网络？")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
						}
					}).setNegativeButton("取消", null).show();
		} else {
			showToastTip(context, dealNetworkError(NETWORK_NOT_CONNECT));
		}
		return false;
	}

	public static boolean checkNetWorkStatusWithoutNetSetting(Context context) {
		if (isConnected(context)) {
			return true;
		}
		showToastTip(context, dealNetworkError(NETWORK_NOT_CONNECT));
		return false;
	}

	/** 有未过期的缓存就不必联网，否则检查网络 */
	public static boolean checkCacheAndNetWorkWithNetSetting(Context context, String url, int cacheHours, int kind, int where,
			int isReadCache) {
		// Reads the same file that FileTool.getUpdatedFileCache would read for these arguments. A
		// fresh file means the caller can proceed offline.
		if (isReadCache == 1 && !TextUtils.isEmpty(url)) {
			if (FileTool.isFresh(FileTool.getCacheFile(url, kind, context, where), cacheHours)) {
				return true;
			}
		}
		return checkNetWorkStatus(context);
	}

	/** 网络错误标记对应的提示，不是错误时为null */
	public static String dealNetworkError(String result) {
		if (NETWORK_NOT_CONNECT.equals(result)) {
			return "网络未连接，请检查网络设置";
		} else if (NETWORK_TIMEOUT.equals(result)) {
			return "网络连接超时";
		} else if (NETWORK_SOTIMEOUT.equals(result)) {
			return "服务器响应超时";
		} else if (NETWORK_ERROR.equals(result)) {
			return "网络错误";
		}
		return null;
	}

	/** GET请求，返回内容或网络错误标记 */
	public static String getDataFromUrl(String url, Context context) {
		return request(url, context, null, null);
	}

	/**
	 * POST请求，返回内容或网络错误标记；file为null时提交表单，否则参数放在地址里、文件内容作为请求体
	 */
	public static String postDataToUrl(String url, Context context, List<NameValuePair> params, File file) {
		String query = Tools.encodeUrl(params);
		try {
			if (file == null) {
				// Form mode sends the query without its leading "?" as the body; for example
				// "?a=1&b=2" becomes "a=1&b=2".
				return request(url, context, "application/x-www-form-urlencoded", query.replaceFirst("^\\?", "").getBytes("UTF-8"));
			}
			// The whole file is read into memory before sending. A read failure is caught below
			// and returns NETWORK_ERROR.
			FileInputStream in = new FileInputStream(file);
			byte[] body = readStream(in);
			in.close();
			// In file mode, every parameter goes into the URL query and the body is only the file
			// bytes.
			return request(url + query, context, "application/octet-stream", body);
		} catch (IOException e) {
			Log.e(CommonTool.class.getName(), e.getMessage(), e);
			return NETWORK_ERROR;
		}
	}

	private static String request(String url, Context context, String contentType, byte[] body) {
		// Checked before opening a connection, so no request is attempted without an active
		// network.
		if (!isConnected(context)) {
			return NETWORK_NOT_CONNECT;
		}
		try {
			return new String(open(url, contentType, body), "UTF-8");
		} catch (SocketTimeoutException e) {
			// A timeout whose message starts with "connect" is reported as a connect timeout. Any
			// other timeout, including a null message (which valueOf turns into "null"), is
			// reported as a read timeout.
			return String.valueOf(e.getMessage()).startsWith("connect") ? NETWORK_TIMEOUT : NETWORK_SOTIMEOUT;
		} catch (IOException e) {
			Log.e(CommonTool.class.getName(), url + ": " + e.getMessage());
			return NETWORK_ERROR;
		}
	}

	/** 下载url的内容，失败时为null */
	public static byte[] getBytesFromUrl(String url, Context context) {
		if (!isConnected(context)) {
			return null;
		}
		try {
			return open(url, null, null);
		} catch (IOException e) {
			Log.e(CommonTool.class.getName(), url + ": " + e.getMessage());
			return null;
		}
	}

	private static byte[] open(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect timeout of 10 s and read timeout of 20 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 becomes an IOException, which the callers turn into
			// NETWORK_ERROR or null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return readStream(conn.getInputStream());
		} finally {
			// Runs on success and failure alike, so no connection is left open.
			conn.disconnect();
		}
	}

	/**
	 * Reads until end of stream in 4 KB chunks. The stream is not closed here, so callers close
	 * it.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 拍照(10001)或相册(10000)返回后，把图片带到分享页面(type 2)
	 */
	public static void cameraActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		// Only a successful result for the two request codes that CameraDialog uses (10000
		// gallery, 10001 camera) is handled.
		if (resultCode != Activity.RESULT_OK || data == null || (requestCode != 10000 && requestCode != 10001)) {
			return;
		}
		String filepath = null;
		Uri uri = data.getData();
		if (uri != null) {
			// Resolves the URI to a file path through the MediaStore DATA column. When that yields
			// nothing, the URI's own path is used instead.
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				filepath = cursor.getString(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (TextUtils.isEmpty(filepath)) {
				filepath = uri.getPath();
			}
		} else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			// 相机只给了缩略图：存到DCIM/Camera下
			File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
			// The thumbnail is saved as a JPEG at quality 100, named by the current time in
			// milliseconds.
			dir.mkdirs();
			File f = new File(dir, System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(f);
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				filepath = f.getAbsolutePath();
			} catch (IOException e) {
				Log.e(CommonTool.class.getName(), e.getMessage(), e);
			}
		}
		// Opens the share page even when no path was found or saving failed, in which case
		// filepath is null.
		Intent intent = new Intent(activity, SiteArticleShareActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("content", "");
		intent.putExtra("filepath", filepath);
		activity.startActivity(intent);
	}

	/**
	 * 取推送消息，每条发一个通知，点开进入MessageSendActivity
	 */
	public static void handleHDMsgService(Context context) {
		// The background thread holds only the application context, never the caller's Activity.
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				// On a network failure, json is a marker string. Parsing it throws JSONException,
				// which is logged, and no notification is shown.
				String json = getDataFromUrl("http://push.ad.example/msg.php?" + Constant.URLMESSAGEPUSHPARAMS, app);
				try {
					// Expects {"value": [ … ]} with one object per message.
					JSONArray msgs = new JSONObject(json).getJSONArray("value");
					NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
					for (int i = 0; i < msgs.length(); i++) {
						JSONObject o = msgs.getJSONObject(i);
						Advertising ad = new Advertising();
						ad.id = o.getInt("id");
						ad.title = o.getString("title");
						ad.message = o.getString("message");
						ad.type = o.getInt("type");
						// url and filename are optional and become "" when absent. A missing id,
						// title, message or type throws and stops the loop, leaving earlier
						// notifications shown.
						ad.url = o.optString("url");
						ad.filename = o.optString("filename");
						Intent intent = new Intent(app, MessageSendActivity.class);
						intent.putExtra("notificationID", ad.id);
						intent.putExtra("advertising", ad);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The message id serves as both the PendingIntent request code and the
						// notification id. A repeated id replaces the earlier notification, and
						// FLAG_UPDATE_CURRENT refreshes its extras.
						PendingIntent pi = PendingIntent.getActivity(app, ad.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification n = new Notification.Builder(app).setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(ad.title)
								.setContentText(ad.message).setContentIntent(pi).build();
						nm.notify(ad.id, n);
					}
				} catch (JSONException e) {
					Log.e(CommonTool.class.getName(), "push messages: " + json, e);
				}
			}
		}).start();
	}
}
