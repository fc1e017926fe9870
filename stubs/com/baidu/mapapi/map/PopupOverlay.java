// Stand-in for the Baidu map SDK v2 (not served): a view shown above a point of the map; a tap
// on it goes to the PopupClickListener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

	private final MapView mapView;
	private final FrameLayout frame;

	public PopupOverlay(MapView mapView, final PopupClickListener listener) {
		this.mapView = mapView;
		frame = new FrameLayout(mapView.getContext());
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickedPopup(0);
				}
			}
		});
	}

	public void showPopup(View view, GeoPoint pt, int yOffset) {
		if (view.getParent() != frame) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			frame.removeAllViews();
			frame.addView(view);
		}
		mapView.showPopup(frame, pt, yOffset);
	}

	public void hidePop() {
		if (mapView.popupView == frame) {
			mapView.hidePopup();
		}
	}
}
