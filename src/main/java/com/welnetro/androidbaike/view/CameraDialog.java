package com.welnetro.androidbaike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 上传晒物时选择图片来源：拍照或从相册选择。
 * 结果回到传入 Activity 的 onActivityResult（10001 拍照，10000 相册）。
 */
public class CameraDialog extends Dialog {
	private Activity mActivity;

	public CameraDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		Button btnCamera = new Button(activity);
		btnCamera.setText("拍照");
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mActivity.startActivityForResult(intent, 10001);
			}
		});
		layout.addView(btnCamera, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button btnAlbum = new Button(activity);
		btnAlbum.setText("从相册选择");
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				mActivity.startActivityForResult(intent, 10000);
			}
		});
		layout.addView(btnAlbum, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		Button btnCancel = new Button(activity);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(btnCancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}
}
