package com.solvevan.pinche.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 图片裁剪: starts the system crop screen on a picked or captured image. The cropped bitmap comes
 * back to the activity with request code 11, in the "data" extra.
 */
public class ImagePickHelper {

	/** 裁剪输出的宽高(像素) */
	public int outputX, outputY;
	/** 裁剪框的宽高比 */
	public int aspectX, aspectY;

	Activity activity;
	OnPickFinishedListener listener;

	public ImagePickHelper(Activity activity, OnPickFinishedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void processCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 11);
	}

	public interface OnPickFinishedListener {
		void onPickFinished(Bitmap photo);
	}
}
