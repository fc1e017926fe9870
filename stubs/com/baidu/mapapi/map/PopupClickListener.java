// Stand-in for the Baidu map SDK v2 (not served): taps on a PopupOverlay.
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
