// Stand-in for the Baidu map SDK v2 (not served): the map view. It draws a plain background with
// the overlays on it (each marker at its point, each route or graphic line as a plain line) and
// holds what the app gives it: overlays, centre and zoom (Web Mercator, 256 px tiles). A drag pans
// the map, a tap goes to the overlays, and a shown popup sits above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKMapStatusChangeListener statusListener;

	/** Beijing until the app sets a centre. */
	GeoPoint center = new GeoPoint(39915000, 116404000);
	float zoom = 12;
	boolean clickEnabled = true;

	View popupView;
	GeoPoint popupPoint;
	int popupOffset;

	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEC, 0xE8, 0xDF));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * No zoom buttons are drawn here.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	void setState(GeoPoint newCenter, float newZoom) {
		newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		if (newCenter.getLatitudeE6() == center.getLatitudeE6()
				&& newCenter.getLongitudeE6() == center.getLongitudeE6() && newZoom == zoom) {
			return;
		}
		center = newCenter;
		zoom = newZoom;
		requestLayout();
		invalidate();
		mainHandler.removeCallbacks(notifyStatus);
		mainHandler.post(notifyStatus);
	}

	private final Runnable notifyStatus = new Runnable() {
		@Override
		public void run() {
			if (statusListener != null) {
				MKMapStatus status = new MKMapStatus();
				status.zoom = zoom;
				statusListener.onMapStatusChange(status);
			}
		}
	};

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	void showPopup(View view, GeoPoint pt, int yOffset) {
		hidePopup();
		popupView = view;
		popupPoint = pt;
		popupOffset = yOffset;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hidePopup() {
		if (popupView != null) {
			removeView(popupView);
			popupView = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (popupView != null) {
			// The popup's bottom centre stands yOffset px above its point.
			int[] p = projection.toPixels(popupPoint);
			int w = popupView.getMeasuredWidth();
			int h = popupView.getMeasuredHeight();
			popupView.layout(p[0] - w / 2, p[1] - popupOffset - h, p[0] - w / 2 + w, p[1] - popupOffset);
		}
	}

	/**
	 * Draws the overlays in their order, then the popup above them.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				dragging = true;
			}
			if (dragging) {
				// The map follows the finger: the point that was under it stays under it.
				GeoPoint c = projection.fromPixels(Math.round(viewWidth() / 2f - (x - lastX)),
						Math.round(viewHeight() / 2f - (y - lastY)));
				lastX = x;
				lastY = y;
				setState(c, zoom);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && clickEnabled) {
				tap((int) x, (int) y);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The topmost overlay with a marker under the tap gets it; a tap on no marker goes to every
	 * itemized overlay as a map tap.
	 */
	private void tap(int x, int y) {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).tapMarker(x, y)) {
				return;
			}
		}
		GeoPoint pt = projection.fromPixels(x, y);
		for (Overlay o : list) {
			if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).onTap(pt, this)) {
				return;
			}
		}
	}
}
