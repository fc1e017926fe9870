package com.solvevan.pinche;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.net.HttpCallback;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.utils.BMapUtil;
import com.solvevan.pinche.utils.StringUtils;

/**
 * Base for screens with a Baidu MapView. A subclass assigns mMapView; each lifecycle call is
 * forwarded to it only when it is non-null.
 */
public class BaseMapActivity extends BaseActivity {

	protected MapView mMapView = null;
	protected MapController mMapController = null;

	protected PincheApplication app = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (PincheApplication) this.getApplication();
		// The map manager is shared through the application. It is created here only if the
		// application has none yet, so it exists before a subclass inflates its MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new PincheApplication.MyGeneralListener());
		}
	}

	/**
	 * 百度地图API 集成根据经纬度转换为具体地址的功能
	 * 
	 * @param p
	 * @param callback
	 */
	public void getAddr(GeoPoint p, HttpCallback callback) {
		// Converts E6 integers to degrees. For example, 39915000 becomes 39.915. Latitude comes
		// first to match the location=%s,%s order.
		Object[] objs = { p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6 };
		String baiduKey = BMapUtil.getBaiduMapKey();
		String httpUrl = String
				.format("http://api.map.baidu.com/geocoder/v2/?ak="
						+ baiduKey + "&location=%s,%s&output=json&pois=1", objs);
		// The request runs in the background; the callback runs on the main thread in
		// onPostExecute.
		new HttpReqTask(httpUrl, callback).execute();
	}

	/**
	 * 耗时操作，开启线程操作网络
	 *
	 */
	class HttpReqTask extends AsyncTask<Void, String, String> {

		String httpUrl;
		HttpCallback callback;

		public HttpReqTask(String httpUrl, HttpCallback callback) {
			this.httpUrl = httpUrl;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpPostClient.sendReqGet(httpUrl);
		}

		@Override
		protected void onPostExecute(String content) {
			super.onPostExecute(content);
			// A null or blank reply is reported as failure, with no content passed on.
			if (StringUtils.isNotBlank(content)) {
				callback.callback(true, content);
			} else {
				callback.callback(false);
			}
		}

	}

	/**
	 * 地图滑动到中心点
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 must carry a CenterGeoPointModel in obj. The span is applied before
				// animating to the centre.
				CenterGeoPointModel cm = (CenterGeoPointModel) msg.obj;
				GeoPoint centerpt = cm.getCenterGeoPoint();
				mMapView.getController().zoomToSpan(cm.getSpanLatDelta(),
						cm.getSpanLngDelta());
				mMapView.getController().animateTo(centerpt);
				mMapView.refresh();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Carries the zoom span and the centre point in a message to the handler.
	 */
	public static class CenterGeoPointModel {

		int spanLatDelta;

		int spanLngDelta;

		GeoPoint centerGeoPoint;

		public CenterGeoPointModel() {

		}

		public CenterGeoPointModel(int spanLatDelta, int spanLngDelta,
				GeoPoint centerGeoPoint) {
			super();
			this.spanLatDelta = spanLatDelta;
			this.spanLngDelta = spanLngDelta;
			this.centerGeoPoint = centerGeoPoint;
		}

		public GeoPoint getCenterGeoPoint() {
			return centerGeoPoint;
		}

		public void setCenterGeoPoint(GeoPoint centerGeoPoint) {
			this.centerGeoPoint = centerGeoPoint;
		}

		public int getSpanLatDelta() {
			return spanLatDelta;
		}

		public void setSpanLatDelta(int spanLatDelta) {
			this.spanLatDelta = spanLatDelta;
		}

		public int getSpanLngDelta() {
			return spanLngDelta;
		}

		public void setSpanLngDelta(int spanLngDelta) {
			this.spanLngDelta = spanLngDelta;
		}

	}

	@Override
	protected void onPause() {
		// The map is paused before the activity and resumed before it in onResume. The same order
		// holds for destroy.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}
}
