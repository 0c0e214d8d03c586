/*
 * An ArrayAdapter that draws one row per ShaiwuMsg. getView reuses or inflates a row, then fills
 * its text and images from the message and wires its like, share and more buttons. User state
 * comes from CommonTool.getGlobal("User", "userId"), where an empty value counts as 0, meaning
 * logged out. Like requests run on ChooseLoveThread and report to handlerLove. The more button
 * opens a dialog to save the picture, open the source link or delete the post. A delete runs on a
 * background thread and reports to handler, which reloads MyShaiwuListActivity on success. The
 * adapter's context is cast to Activity, so it must be one.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.WebviewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.tool.ImageTool;
import com.welnetro.androidbaike.waterfall.ChooseLoveThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShaiwuListAdapter extends ArrayAdapter<ShaiwuMsg>
{
	/**
	 * Holds a row's child views and is stored as the row's tag by newView, so a reused row skips
	 * the findViewById lookups.
	 */
	private static class ItemViewCache
	{
		private ImageView mIVUserImage;
		private ImageButton mIBFav;
		private ImageButton mIBShare;
		private ImageButton mIBMore;
		private ImageView mIVShaiwuShow;
		private TextView mTVShaiwuDesc;
		private TextView mTVShaiwuStat;
		/**
		 * Set on every image bind: false when there is no URL or the load returns null, true
		 * otherwise. The share click unboxes it into the picok extra, so it reflects the latest
		 * bind of this row.
		 */
		private Boolean isPicOK;
	}

	/**
	 * Read once from the app_baike_id string resource when the adapter is built.
	 */
	String app_baike_id = null;

	public ShaiwuListAdapter(Context context, List<ShaiwuMsg> shaiwuListData)
	{
		// Passes 0 as the row layout because getView inflates its own rows, so the base class
		// never inflates one.
		super(context, 0, shaiwuListData);
		this.app_baike_id = context.getString(R.string.app_baike_id);
	}

	/**
	 * These three overrides only delegate to ArrayAdapter, so the count, items and ids all come
	 * from the list given to the constructor.
	 */
	@Override
	public int getCount()
	{
		return super.getCount();
	}

	@Override
	public ShaiwuMsg getItem(int position)
	{
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	/**
	 * 新建一个视图
	 */
	public View newView(ViewGroup viewGroup, int position)
	{

		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the ListView attaches the returned row itself.
		View view = inflater.inflate(R.layout.shaiwu_item, viewGroup, false);
		ItemViewCache ivc = new ItemViewCache();
		ivc.mIVUserImage = (ImageView)view.findViewById(R.id.imgbtnUserImage);
		ivc.mIBFav = (ImageButton)view.findViewById(R.id.imgbtnFav);
		ivc.mIBShare = (ImageButton)view.findViewById(R.id.imgbtnShare);
		ivc.mIBMore = (ImageButton)view.findViewById(R.id.imgbtnMore);
		ivc.mIVShaiwuShow = (ImageView)view.findViewById(R.id.imageShaiwuShow);
		ivc.mTVShaiwuDesc = (TextView)view.findViewById(R.id.txtShaiwuDesc);
		ivc.mTVShaiwuStat = (TextView)view.findViewById(R.id.txtShaiwuStat);

		// Both deal methods read this tag. dealListItemView skips any row whose tag is not set.
		view.setTag(ivc);

		return view;
	}

	/**
	 * convertView为空时新建视图，否则复用，然后填充文字和图片
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShaiwuMsg sm = getItem(position);
		// Text is bound before images, and the listeners are attached again on every call, so a
		// reused row's buttons always act on the message now bound to it.
		View rowView;
		if (null != convertView)
		{
			rowView = convertView;
		}
		else
		{
			rowView = newView(parent, position);
		}

		dealListItemView(rowView, sm);
		dealListItemViewImage(rowView, sm);

		return rowView;
	}

	private void dealListItemView(View convertView, ShaiwuMsg sm)
	{
		// A null message or a null view leaves the row unchanged.
		if (sm != null && convertView != null)
		{
			ItemViewCache cache = (ItemViewCache)convertView.getTag();
			if (cache != null)
			{
				cache.mTVShaiwuDesc.setText(sm.desc);
				// For example, fav_count 3 and share_count 5 give "喜欢 3 分享 5".
				cache.mTVShaiwuStat.setText("喜欢 " + sm.fav_count + " 分享 " + sm.share_count);
			}
		}
	}

	private void dealListItemViewImage(View convertView, ShaiwuMsg sm)
	{
		if (sm != null && convertView != null)
		{
			// Throws ClassCastException if the adapter was built with a context that is not an
			// Activity.
			final Activity a = (Activity)this.getContext();

			ItemViewCache cache = (ItemViewCache)convertView.getTag();
			String userImgUrl = sm.user_pic;
			final String shaiwuImgUrl = sm.shaiwu_pic_url;
			// A null or empty avatar URL shows the default avatar without rounding.
			if (TextUtils.isEmpty(userImgUrl))
			{
				// 如果没有图片地址
				cache.mIVUserImage.setImageResource(R.drawable.default_avatar);
			}
			else
			{
				ImageLoader imageLoader = new ImageLoader();
				// A null return falls back to the default avatar, rounded with the same radius of
				// 5 as a loaded picture.
				Bitmap bitmap = imageLoader.loadImg(userImgUrl, cache.mIVUserImage);
				// 如果图片不存在
				if (bitmap == null)
				{
					Drawable d = a.getResources().getDrawable(R.drawable.default_avatar);
					// The cast needs default_avatar to resolve to a BitmapDrawable.
					Bitmap b = ImageTool.getRoundedCornerBitmap(((BitmapDrawable)d).getBitmap(), 5);
					cache.mIVUserImage.setImageBitmap(b);
				}
				else
				{
					// 设置圆角
					bitmap = ImageTool.getRoundedCornerBitmap(bitmap, 5);
					cache.mIVUserImage.setImageBitmap(bitmap);
				}
			}
			cache.mIBFav.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String userLoginId = CommonTool.getGlobal("User", "userId", a);
					// A missing id becomes "0", which is then treated as logged out.
					// Long.parseLong throws NumberFormatException on any non-numeric id.
					if (TextUtils.isEmpty(userLoginId)) userLoginId = "0";
					long userLoginIdLong = Long.parseLong(userLoginId);
					if (userLoginIdLong == 0)
					{
						// 未登录
						CommonTool.showToastTip(a, "登录后才能进行喜欢操作，请先登录");
						// Finishing the list before starting the login screen keeps the list from
						// staying behind the login screen on the back stack.
						a.finish();
						Intent intent = new Intent();
						intent.setClass(a, LoginWithThirdParty.class);
						a.startActivity(intent);
					}
					else
					{
						// 已经登录,提交数据
						new ChooseLoveThread(v.getContext(), String.valueOf(sm.msgid), String.valueOf(userLoginIdLong), handlerLove)
								.start();
					}
				}
			});
			// Uses the same login check as the like button. A logged-in user goes to the share
			// screen with type 1 and the message text, picture URL, picok flag and message id.
			cache.mIBShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String userLoginId = CommonTool.getGlobal("User", "userId", a);
					if (TextUtils.isEmpty(userLoginId)) userLoginId = "0";
					if (Long.parseLong(userLoginId) == 0)
					{
						// 未登录
						CommonTool.showToastTip(a, "登录后才能进行分享操作，请先登录");
						a.finish();
						Intent intent = new Intent();
						intent.setClass(a, LoginWithThirdParty.class);
						a.startActivity(intent);

					}
					else
					{
						// 已经登录
						Intent intent_share = new Intent(a, SiteArticleShareActivity.class);
						Bundle bundle_share = new Bundle();
						bundle_share.putInt("type", 1);
						bundle_share.putString("content", sm.desc);
						bundle_share.putString("imgurl", sm.shaiwu_pic_url);
						bundle_share.putBoolean("picok", cache.isPicOK);
						bundle_share.putString("msgid", String.valueOf(sm.msgid));
						intent_share.putExtras(bundle_share);
						a.startActivity(intent_share);
					}
				}
			});
			cache.mIBMore.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Shadows the outer Activity with the same context, so both names refer to one
					// object.
					final Activity a = (Activity)getContext();
					final AlertDialog popupWindow = new AlertDialog.Builder(a).create();
					// The dialog is shown before its window content is replaced, so the custom
					// layout takes the place of the default AlertDialog content and findViewById
					// searches that layout.
					popupWindow.show();
					popupWindow.getWindow().setContentView(R.layout.popup_shaiwu_more_window);
					TextView tvOptionSave = (TextView)popupWindow.findViewById(R.id.txtOptionSave);
					TextView tvOptionOpenLink = (TextView)popupWindow.findViewById(R.id.txtOptionOpenLink);
					TextView tvOptionCancel = (TextView)popupWindow.findViewById(R.id.txtOptionCancel);

					tvOptionSave.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							popupWindow.dismiss();
							// Saving needs mounted external storage. Otherwise only a failure
							// toast is shown.
							if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
							{
								// The cache lookup returns an Object that is cast to Bitmap. A
								// null result skips the write and ends in the error toast.
								Bitmap b = (Bitmap)FileTool.getUpdatedFileCache(sm.shaiwu_pic_url, 30, 1, a,
										1, 1);
								StringBuffer sbFilePath = new StringBuffer("");
								sbFilePath.append(a.getString(R.string.appSDPicSaveDir));
								sbFilePath.append(a.getPackageName());
								sbFilePath.append("/img/");
								// The folder is the external storage root plus appSDPicSaveDir,
								// the package name and "/img/", and it is created if missing.
								File dirImg = new File(Environment.getExternalStorageDirectory() + sbFilePath.toString());
								if (null != dirImg)
								{
									if (!dirImg.exists())
									{
										dirImg.mkdirs();
									}
								}
								// The file name is the MD5 of the picture URL plus the extension
								// of its last path segment. For example, ".../photo.png" gives
								// extension "png", while ".../photo" or ".../photo." gives an
								// empty extension and falls back to "jpg".
								sbFilePath.append(CommonTool.getMD5Str(sm.shaiwu_pic_url));
								String picName = sm.shaiwu_pic_url.substring(sm.shaiwu_pic_url.lastIndexOf("/") + 1);
								String extName = picName.indexOf(".") < 0 ? "" : picName.substring(picName.lastIndexOf(".") + 1);
								if (TextUtils.isEmpty(extName))
								{
									extName = "jpg";
								}
								sbFilePath.append(".");
								sbFilePath.append(extName);

								File f = new File(Environment.getExternalStorageDirectory(), sbFilePath.toString());
								if (null != b && null != f)
								{
									try
									{
										String filePath = f.getAbsolutePath().toLowerCase();
										FileOutputStream out = new FileOutputStream(f);
										// Writes a PNG only when the lower-cased path ends in
										// "png". Every other extension, including "jpeg", is
										// written as JPEG at quality 100.
										if (filePath.lastIndexOf("png") == filePath.length() - 3)
										{
											b.compress(Bitmap.CompressFormat.PNG, 100, out);
										}
										else
										{
											b.compress(Bitmap.CompressFormat.JPEG, 100, out);
										}
										out.close();
										CommonTool.showToastTip(a, "图片成功保存到: " + f.getAbsolutePath());
										// Returning here skips the error toast. An IOException is
										// logged and falls through to it.
										return;
									}
									catch (IOException e)
									{
										Log.e(CommonTool.class.getName(), e.getMessage(), e);
									}
								}// end 是否有可用缓存图片
								CommonTool.showToastTip(a, "保存图片出错:(");
							}// end是否有SDCard
							else
							{
								CommonTool.showToastTip(a, "图片保存失败,SD卡没有装载:(");
							}
						}
					});
					tvOptionOpenLink.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							popupWindow.dismiss();
							if (!TextUtils.isEmpty(sm.source_url) && sm.source_url.matches("https?://.*"))
							{
								// Links containing "article-" after the first character open
								// inside the app. All other links open in WebviewActivity with a
								// "url" extra.
								if (sm.source_url.indexOf("article-") > 0)
								{
									Intent i = new Intent();
									i.setClass(a, SiteArticleViewActivity.class);
									Bundle b = new Bundle();

									int idx = sm.source_url.indexOf("article-");
									if (idx > 0)
									{
										// Keeps the digits right after the marker. For example,
										// ".../article-123.html" becomes "123.html" and then
										// "123".
										String artId = sm.source_url.substring(idx).replace("article-", "").replaceAll("\\D.*", "");
										Article art = new Article();
										art.art_id = Integer.parseInt(artId);
										AppParcelable parcelable = new AppParcelable(art);

										b.putParcelable("ART_PARCELABLE", parcelable);
										i.putExtras(b);
										a.startActivity(i);
									}
								}
								else
								{
									Intent i = new Intent();
									i.putExtra("url", sm.source_url);
									i.setClass(a, WebviewActivity.class);
									a.startActivity(i);
								}
							}
							else
							{
								CommonTool.showToastTip(a, "源地址为空");
							}
						}
					});
					// Tapping the dialog's background layout closes it.
					popupWindow.findViewById(R.id.layoutWindowBack).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							popupWindow.dismiss();
						}
					});
					/*
					 * 当前登录用户是发布者时显示删除项，否则隐藏删除项
					 */
					TextView tvOptionDel = (TextView)popupWindow.findViewById(R.id.txtOptionDel);
					// The delete option appears only when the logged-in id equals the message's
					// uid. A logged-out user counts as id 0.
					String userLoginId = CommonTool.getGlobal("User", "userId", a);
					if (TextUtils.isEmpty(userLoginId)) userLoginId = "0";
					// Declared final so the request thread below can read it.
					final long userLoginIdLong = Long.parseLong(userLoginId);
					if (userLoginIdLong == sm.uid)
					{
						tvOptionDel.setVisibility(View.VISIBLE);
						tvOptionDel.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								popupWindow.dismiss();
								// click delete
								String userLoginId = CommonTool.getGlobal("User", "userId", a);
								long userLoginIdLong = Long.parseLong(userLoginId);
								if (userLoginIdLong == 0)
								{
									// 未登录
									CommonTool.showToastTip(a, "登录后才能进行删除操作，请先登录");
									a.finish();
									Intent intent = new Intent();
									intent.setClass(a, LoginWithThirdParty.class);
									a.startActivity(intent);
								}
								else
								{
									// 已经登陆
									{
										// The same dialog is shown again with the warning layout
										// to confirm the delete.
										popupWindow.show();
										popupWindow.getWindow().setContentView(R.layout.popup_warning_window);
										TextView tvInfo = ((TextView)popupWindow.findViewById(R.id.txt_waring_info));
										tvInfo.setText("是否删除此条分享？");
										Button btnOk = ((Button)popupWindow.findViewById(R.id.btn_ok));
										Button btnCancel = ((Button)popupWindow.findViewById(R.id.btn_cancel));
										btnOk.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												popupWindow.dismiss();

												// The network request runs off the UI thread, and
												// its outcome reaches the UI thread through handler.
												new Thread(new Runnable()
												{
													public void run()
													{
														Activity a = (Activity)getContext();
														// The request is sent only when the list is hosted
														// by MyShaiwuListActivity. Otherwise the thread ends
														// without posting a message.
														if (a instanceof MyShaiwuListActivity)
														{
															MyShaiwuListActivity msla = (MyShaiwuListActivity)a;

															String sid = CommonTool.getUUID(getContext());
															// This query string is never requested. It only
															// serves as the input that is signed.
															StringBuffer sbURL = new StringBuffer("");
															sbURL.append("http://www1.portal.example/api.php?");
															sbURL.append("m=shaiwu");
															sbURL.append("&a=remove");
															sbURL.append("&baike_id=" + a.getString(R.string.app_baike_id));
															sbURL.append("&msgid=" + sm.msgid);
															sbURL.append("&uid=" + userLoginIdLong);
															sbURL.append("&sid=" + sid);

															// 签名字符串
															String sign = CommonTool.getMD5Str(sbURL.toString() + "SIGN_SALT_PLACEHOLDER");
															// 需要传递的参数列表
															List<NameValuePair> nvps = new ArrayList<NameValuePair>();
															nvps.add(new BasicNameValuePair("m", "shaiwu"));
															nvps.add(new BasicNameValuePair("a", "remove"));
															nvps.add(new BasicNameValuePair("baike_id", a.getString(R.string.app_baike_id)));
															nvps.add(new BasicNameValuePair("msgid", String.valueOf(sm.msgid)));
															nvps.add(new BasicNameValuePair("uid", String.valueOf(sm.uid)));
															nvps.add(new BasicNameValuePair("sid", sid));
															nvps.add(new BasicNameValuePair("sign", sign));
															nvps.add(new BasicNameValuePair("type", msla.mShaiwuType));
															// Lists the parameter names in the order they appear
															// in the signed string.
															nvps.add(new BasicNameValuePair("paralist", "m,a,baike_id,msgid,uid,sid"));
															// Every outcome uses what = 1. Failures attach an
															// error_info text, and success sends no data, which
															// handler reads as success.
															Message message = handler.obtainMessage();
															String strRet = CommonTool.postDataToUrl("http://www1.portal.example/api.php", a, nvps, null);
															// CommonTool's network error, no connection, connect
															// timeout and read timeout markers each map to their
															// own message to the user.
															if (CommonTool.NETWORK_ERROR.equals(strRet))
															{
																message.what = 1;
																Bundle bundle = new Bundle();
																bundle.putString("error_info", "网络错误，提交出现异常，请重试");
																message.setData(bundle);
																handler.sendMessage(message);
															}
															else if (CommonTool.NETWORK_NOT_CONNECT.equals(strRet))
															{
																message.what = 1;
																Bundle bundle = new Bundle();
																bundle.putString("error_info", "没有网络连接，请设置网络后重试");
																message.setData(bundle);
																handler.sendMessage(message);
															}
															else if (CommonTool.NETWORK_TIMEOUT.equals(strRet))
															{
																message.what = 1;
																Bundle bundle = new Bundle();
																bundle.putString("error_info", "网络连接超时，请稍后重试");
																message.setData(bundle);
																handler.sendMessage(message);
															}
															else if (CommonTool.NETWORK_SOTIMEOUT.equals(strRet))
															{
																message.what = 1;
																Bundle bundle = new Bundle();
																bundle.putString("error_info", "网络读取超时，请稍后重试");
																message.setData(bundle);
																handler.sendMessage(message);
															}
															else
															{
																try
																{
																	JSONObject jsonobjResult = new JSONObject(strRet);
																	// A reply with no status, or with a status other
																	// than 0 or 1, sends no message, so no toast is
																	// shown.
																	if (jsonobjResult != null && !jsonobjResult.isNull("status"))
																	{
																		String strMsg = jsonobjResult.getString("msg");
																		int intFlag = jsonobjResult.getInt("status");
																		if (intFlag == 0)
																		{
																			// 错误
																			message.what = 1;
																			Bundle bundle = new Bundle();
																			bundle.putString("error_info", strMsg);
																			message.setData(bundle);
																			handler.sendMessage(message);
																		}
																		else if (intFlag == 1)
																		{
																			// 成功
																			message.what = 1;
																			handler.sendMessage(message);
																		}
																	}
																}
																catch (JSONException e)
																{
																	// A reply that is not valid JSON ends in a generic
																	// busy message.
																	Log.e(ShaiwuListAdapter.class.getName(), e.getMessage(), e.fillInStackTrace());
																	message.what = 1;
																	Bundle bundle = new Bundle();
																	bundle.putString("error_info", "系统忙，请稍候再试");
																	message.setData(bundle);
																	handler.sendMessage(message);
																}
															}// end数据返回异常
														}
													}// end run
												}).start();
											}

										});
										btnCancel.setOnClickListener(new View.OnClickListener()
										{
											public void onClick(View v)
											{
												popupWindow.dismiss();
											}
										});
									}// 已经登陆结束
								}// end popup click delete
							}// end click delete
						});
					}
					else
					{
						tvOptionDel.setVisibility(View.GONE);
					}

					tvOptionCancel.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Closes the dialog only while it is still showing.
							if (null != popupWindow && popupWindow.isShowing())
							{
								popupWindow.dismiss();
							}
						}
					});
				}
			});

			// 更新晒物图片
			cache.mIVShaiwuShow.setImageResource(R.drawable.shaiwu_list_nopic);
			if (TextUtils.isEmpty(shaiwuImgUrl))
			{
				// 如果没有图片地址
				cache.mIVShaiwuShow.setImageResource(R.drawable.shaiwu_list_nopic);
				cache.isPicOK = false;
			}
			else
			{
				ImageLoader imageLoader = new ImageLoader();
				Bitmap bitmap = imageLoader.loadImg(sm.shaiwu_pic_url, cache.mIVShaiwuShow);
				// 如果图片不存在
				if (bitmap == null)
				{
					cache.mIVShaiwuShow.setImageResource(R.drawable.shaiwu_list_nopic);
					cache.isPicOK = false;
				}
				else
				{

					// Pictures at least 300 by 300 are stretched to fill the view, and smaller
					// ones are centred without scaling. For example, a 400×250 picture is centred.
					if (bitmap.getWidth() >= 300 && bitmap.getHeight() >= 300)
					{
						cache.mIVShaiwuShow.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					else
					{
						cache.mIVShaiwuShow.setScaleType(ImageView.ScaleType.CENTER);
					}
					cache.mIVShaiwuShow.setImageBitmap(bitmap);
					cache.isPicOK = true;
				}
			}// end 更新图片
		}// end if判空
	}

	/**
	 * Created during field setup, so it is bound to the looper of the thread that builds the
	 * adapter, and its toasts and reloadUI run there.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle bundle = null;
			String strToastTip = null;
			switch (msg.what)
			{
				case 1:
					bundle = msg.getData();
					// A missing or empty bundle marks a successful delete: a toast is shown and
					// MyShaiwuListActivity reloads its list. Otherwise the error_info text is
					// shown if it is not empty.
					if (null == bundle || bundle.isEmpty())
					{
						CommonTool.showToastTip(getContext(), "删除分享成功");
						Activity a = (Activity)getContext();
						if (a instanceof MyShaiwuListActivity)
						{
							MyShaiwuListActivity msla = (MyShaiwuListActivity)a;
							msla.reloadUI();
						}
					}
					else
					{
						strToastTip = bundle.getString("error_info");
						if (!TextUtils.isEmpty(strToastTip))
						{
							CommonTool.showToastTip(getContext(), strToastTip);
						}
					}// end 结果提示消息
					break;
			}
		}
	};

	// 处理晒物点击喜欢的handler
	private Handler handlerLove = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// what 0 is shown as a network failure, 1 as a parse failure, and 2 shows msg.obj,
			// which must be a String. Other codes are ignored.
			switch (msg.what)
			{
				case 0:
					CommonTool.showToastTip(getContext(), "联网失败!");
					break;
				case 1:
					CommonTool.showToastTip(getContext(), "数据解析失败!");
					break;
				case 2:
					// 显示提示
					CommonTool.showToastTip(getContext(), (String)msg.obj);
					break;
				default:
					break;
			}
		}
	};
}
