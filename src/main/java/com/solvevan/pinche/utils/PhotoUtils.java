package com.solvevan.pinche.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照、相册选图与图片处理. The camera answers with request code 1, the album with 0.
 */
public class PhotoUtils {

	/**
	 * Starts the camera, which writes the photo to the returned path.
	 */
	public static String takePicture(Activity activity) {
		FileUtils.createDirFile(FileUtils.IMAGE_CACHE_PATH);
		String path = FileUtils.IMAGE_CACHE_PATH + "camera_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, 1);
		return path;
	}

	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Decodes the file, scaled so that its longer side is at most max pixels; null if it cannot
	 * be read.
	 */
	public static Bitmap compressionPhoto(String path, float max) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		return bm == null ? null : compressionPhoto(bm, max);
	}

	/**
	 * Scales the bitmap so that its longer side is at most max pixels.
	 */
	public static Bitmap compressionPhoto(Bitmap bm, float max) {
		int longer = Math.max(bm.getWidth(), bm.getHeight());
		if (longer <= max) {
			return bm;
		}
		float scale = max / longer;
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)), true);
	}

	/**
	 * 读取照片的旋转角度 (EXIF), 0 when there is none.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bm) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * Saves the bitmap as name + ".jpg" in the image folder and answers the path, or null on
	 * failure.
	 */
	public static String savePhotoToSDCard(Bitmap bm, String name) {
		if (bm == null || !FileUtils.isSdcardExist()) {
			return null;
		}
		FileUtils.createDirFile(FileUtils.IMAGE_CACHE_PATH);
		String path = FileUtils.IMAGE_CACHE_PATH + name + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
