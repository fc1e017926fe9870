// Stand-in for ShareSDK's OnekeyShare (not served): the share dialog. There is no dialog here:
// show() shares at once, on the main thread, to the platform named by the JVM property
// sharesdk.platform (default "Wechat"), after the app's customizer has seen it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	private String url;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setAddress(String address) {
	}

	public void setLatitude(float latitude) {
	}

	public void setLongitude(float longitude) {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		final ShareContentCustomizeCallback callback = customizeCallback;
		final String shareUrl = url;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform platform = new Platform(System.getProperty("sharesdk.platform", "Wechat"));
				Platform.ShareParams params = new Platform.ShareParams();
				params.setUrl(shareUrl);
				if (callback != null) {
					callback.onShare(platform, params);
				}
				platform.share(params);
			}
		});
	}
}
