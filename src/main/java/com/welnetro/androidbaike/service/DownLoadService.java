/*
 * Started service that downloads the file named in the advertising extra on a worker thread,
 * writes it to the public Downloads folder under its filename and shows a toast for success or
 * failure.
 */
package com.welnetro.androidbaike.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.welnetro.androidbaike.model.Advertising;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载推送广告里的文件到SD卡的Download目录，完成后提示
 */
public class DownLoadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Advertising ad = (Advertising) intent.getSerializableExtra("advertising");
		new Thread(new Runnable() {
			public void run() {
				byte[] data = CommonTool.getBytesFromUrl(ad.url, DownLoadService.this);
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File f = new File(dir, ad.filename);
				try {
					if (data == null) {
						// Sends a missing download down the same IOException path as a write
						// failure.
						throw new IOException("no data from " + ad.url);
					}
					// The Downloads folder may not exist yet on the device.
					dir.mkdirs();
					FileOutputStream out = new FileOutputStream(f);
					out.write(data);
					out.close();
					CommonTool.showToastTip(DownLoadService.this, ad.title + " 下载完成：" + f.getAbsolutePath());
				} catch (IOException e) {
					Log.e(DownLoadService.class.getName(), e.getMessage(), e);
					CommonTool.showToastTip(DownLoadService.this, ad.title + " 下载失败");
				}
				// Stops the service only if no later start has arrived, so parallel downloads keep
				// it alive.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
