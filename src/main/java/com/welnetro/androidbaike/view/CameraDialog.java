/*
 * Builds a titleless dialog with three stacked buttons: camera, gallery and cancel. The first two
 * start the matching system Activity for a result with request code 10001 or 10000.
 * CommonTool.cameraActivityResult accepts only those two codes.
 */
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

		// These request codes must stay in step with CommonTool.cameraActivityResult, which
		// ignores every other code.
		addButton(layout, "拍照", new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 10001);
		addButton(layout, "从相册选择", new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10000);
		// A null intent makes this button only close the dialog.
		addButton(layout, "取消", null, 0);
		setContentView(layout);
	}

	/** 点击后关闭对话框，intent不为空时以requestCode打开它 */
	private void addButton(LinearLayout layout, String text, final Intent intent, final int requestCode) {
		Button button = new Button(mActivity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before the chosen Activity is started.
				dismiss();
				if (intent != null) {
					mActivity.startActivityForResult(intent, requestCode);
				}
			}
		});
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
