// Stand-in for ShareSDK's OnekeyShare (not served): fits the share to the platform chosen.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams params);
}
