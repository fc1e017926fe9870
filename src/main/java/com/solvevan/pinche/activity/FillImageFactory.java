/*
 * Loads an image into an ImageView from three sources in turn: the in-memory cache keyed by the
 * full URL, then the SD-card copy named after the URL's last path segment, then an asynchronous
 * download. An image found on disk or downloaded is put into the memory cache under the full URL.
 * Later calls for the same URL are then served from memory.
 */
package com.solvevan.pinche.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvevan.pinche.net.GlobalImageMemCache;
import com.solvevan.pinche.net.HttpImagePool;
import com.solvevan.pinche.utils.StringUtils;

import java.io.IOException;

/**
 * 填充图片封装
 */
public class FillImageFactory {
	
	/**
	 * 填充图片 兼容本地处理
	 * @param imgView
	 * @param imgUrl
	 * @param loacalPath
	 */
    public static void fillImageView(ImageView imgView, String imgUrl, String loacalPath) {
        // Delegates to the two-argument overload.
        fillImageView(imgView, imgUrl);
    }
	
    /**
     * @param view
     * @param url
     */
    public static void fillImageView(final ImageView view, final String url) {
    	final GlobalImageMemCache memorCache = GlobalImageMemCache.getInstance();
		// A blank URL leaves the view unchanged.
		if (StringUtils.isNotBlank(url)) {

			Bitmap bm = memorCache.getBitmapFromCache(url);
			if (bm != null) {
				view.setImageBitmap(bm);
			} else {

				try {
					// Example: ".../img/a.jpg" becomes "a.jpg" and then "a". A last segment
					// without a dot is used as it is.
					String sfdPath = url.substring(url.lastIndexOf("/") + 1);
					// 设置图片 从本地获取加载图片

					int dotIndex = sfdPath.lastIndexOf(".");
					if (dotIndex >= 0) {
						sfdPath = sfdPath.substring(0, dotIndex);
					}

					// The SD-card lookup and the download both use the same extension-free name. A
					// file saved by the download is therefore found on disk the next time.
					Drawable drawable = HttpImagePool.loadSdcardImg(sfdPath);
					if (drawable != null) {
						view.setImageDrawable(drawable);
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						memorCache.addBitmapToCache(url, bitmap);
					} else {
						HttpImagePool.loadAsynImageFromUrl(url, sfdPath, new HttpImagePool.OnLoadListener() {
							@Override
							public void complete(Drawable drawable) {
								// A null result from the download leaves the view unchanged and
								// caches nothing.
								if (drawable != null) {
									view.setImageDrawable(drawable);
									Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
									memorCache.addBitmapToCache(url, bitmap);
								}
							}
						});
					}
				} catch (IOException e) {
					// An IOException is only printed, and the view keeps whatever image it already
					// had.
					e.printStackTrace();
				}
			}
		}
    }
}
