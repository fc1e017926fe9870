package com.solvevan.pinche;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.activity.BaseFragment;
import com.solvevan.pinche.net.HttpCallback;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.utils.BMapUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;

/**
 * Fragment counterpart of BaseMapActivity. It does not create the BMapManager, so it relies on the
 * application or an activity having done so.
 */
public abstract class BaseMapFragment extends BaseFragment {
	protected MapView mMapView = null;
	protected MapController mMapController = null;
	protected BDLocation location;

	public BaseMapFragment() {
		super();
	}

	/**
	 * 百度地图API 集成根据经纬度转换为具体地址的功能
	 * 
	 * @param p
	 * @param callback
	 */
	public void getAddr(GeoPoint p, HttpCallback callback) {
		// Converts E6 integers to degrees, latitude first. For example, 116404000 becomes 116.404.
		Object[] objs = { p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6 };
		String baiduKey = BMapUtil.getBaiduMapKey();
		String httpUrl = String
				.format("http://api.map.baidu.com/geocoder/v2/?ak="
						+ baiduKey + "&location=%s,%s&output=json&pois=1", objs);
		new HttpReqTask(httpUrl, callback).execute();
	}

	/**
	 * 耗时操作，开启线程操作网络
	 *
	 */
	class HttpReqTask extends ThreadBlockingTask<Void, String, String> {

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
			if (StringUtils.isNotBlank(content)) {
				callback.callback(true, content);
			} else {
				callback.callback(false);
			}
		}

	}

	@Override
	public void onPause() {
		// The MapView is forwarded each lifecycle call only when a subclass has assigned one.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * Uses the plain system toast rather than the custom toast layout.
	 */
	@Override
	public void showCustomToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
