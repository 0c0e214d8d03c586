/*
 * Image tile for the waterfall list that shows one item's picture and opens that item's detail
 * screen when tapped. The caller attaches an ImageObject and a type, and may record the tile's
 * column and row and a Handler. LoadImage and Reload fetch the picture from the object's pic_url
 * through ImageLoader, and recycle releases the held bitmap.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.thirdparty.L;

/**
 * 继承ImageView
 * 实现 点击时跳转到具体某个晒晒
 *
 */
public class FlowView extends ImageView implements View.OnClickListener {
	private final static String tag = "FlowView";
	private ImageObject obj;

	private int columnIndex;

	private int rowIndex;
	public Bitmap bitmap;

	/**
	 *外部传入的Handler
	 */
	private Handler viewHandler;
	
	/** 晒晒类型 */
	private String type;
	private Context context;
	
	public FlowView(Context c, AttributeSet attrs) {
		super(c, attrs);
		L.d(tag, "FlowView");
		context=c;
		Init();
	}

	public FlowView(Context c) {
		super(c);
		L.d(tag, "FlowView");
		context=c;
		Init();
	}

	/**
	 * FIT_XY together with adjustViewBounds stretches the picture to the view's bounds.
	 */
	private void Init() {
	
		setOnClickListener(this);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_XY);

	}

	public ImageObject getImageObject() {
		return obj;
	}

	public void setImageObject(ImageObject object) {
		this.obj = object;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	public Handler getViewHandler() {
		return viewHandler;
	}
	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}
	public void setType(String type){
		this.type=type;
	}
	
	public String getType(){
		return this.type;
	}

	/**
	 * setImageObject must have been called before the tile can be tapped; with a null obj this
	 * throws. type is passed on as is and may be null.
	 */
	public void onClick(View view) {
		Intent intent=new Intent(context,UserShaiWuDetailActivity.class);
		intent.putExtra("uid", obj.getUid());
		intent.putExtra("msgid", obj.getMsgid());
		intent.putExtra("type", type);
		context.startActivity(intent);

	}

	
	/** 异步加载图片 */
	public  void LoadImage() {
		if (obj != null) {
			this.setBackgroundColor(Color.WHITE);
			ImageLoader imageLoader = new ImageLoader();

			// loadImg also receives this view; only a bitmap returned right away is applied here.
			Bitmap bitmap = imageLoader.loadImg(obj.getPic_url(), this);
			if (bitmap != null) {
				this.setImageBitmap(bitmap);
			}
		}
	}
	
	public   void Reload(){
		// Unlike LoadImage, this does nothing while the public bitmap field is non-null.
		if(bitmap==null){
			if (obj != null) {
				this.setBackgroundColor(Color.WHITE);
				ImageLoader imageLoader = new ImageLoader();
				
				Bitmap bitmap = imageLoader.loadImg(obj.getPic_url(), this);
				if (bitmap != null) {
					this.setImageBitmap(bitmap);
				}
			}
		}
	}
	/**
	 * 
	 * 回收图片资源
	 */
	public void recycle() {
		this.setImageBitmap(null);
		// The image is cleared first so the view no longer draws a bitmap that is about to be
		// recycled; the guard skips null or already recycled bitmaps.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
