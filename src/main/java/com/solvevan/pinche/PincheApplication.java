package com.solvevan.pinche;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.service.CrashHandler;
import com.solvevan.pinche.service.GuideSynService;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.NetworkStateUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;

public class PincheApplication extends Application {

	private static PincheApplication mInstance = null;
	public static String[] TRACK_FLAG_LAB = null;
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The crash handler is set up before the SDKs and services start.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// Must be set before initEngineManager, whose failure toast calls getInstance().
		mInstance = this;
		initEngineManager(this);
		// Needs string resources, so it is filled here rather than at class load. Callers index
		// the array, so keep the order.
		TRACK_FLAG_LAB = new String[] {
				getString(R.string.driver_startpt_onmystartpt),
				getString(R.string.driver_endpt_onmyendpt),
				getString(R.string.driver_startpt_onmytrack),
				getString(R.string.driver_endpt_onmytrack) };
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
		String version = SharedPreferencesUtil.getString("version_flag", "");
		// Any other stored value leaves Net.URL at its default.
		if ("server".equals(version)) {
			Net.URL = "http://www.app-server.example/znpc/";
		} else if ("local".equals(version)) {
			Net.URL = "http://192.168.1.94:8080/znpc/";
		}
		// 只在wifi连接时启动同步服务
		if (NetworkStateUtils.NetState.WIFI_CONNECTED == NetworkStateUtils
				.getNetworkState(this)) {
			startService(new Intent(this, GuideSynService.class));
		}
		// 与服务器时间同步
		synServerTimer();
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		// init runs even when the manager already exists, so a repeated call initialises it again.
		if (!mBMapManager.init(new MyGeneralListener())) {
			 Toast.makeText(
			 PincheApplication.getInstance().getApplicationContext(),
			 "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static PincheApplication getInstance() {
		return mInstance;
	}

	public void closeAllToLogin() {
		// 清空配置时保留userno和version_flag
		String userno = SharedPreferencesUtil.getString("userno", "");
		String versionflag = SharedPreferencesUtil.getString("version_flag", "");
	    SharedPreferencesUtil.clearSharedPreferences(this);
	    SharedPreferencesUtil.putString("userno", userno);
	    SharedPreferencesUtil.putString("version_flag", versionflag);
		// 关闭所有页面
		BaseActivity.finishAllActivity();
		if (NavMainActivity.instance != null) {
			NavMainActivity.instance.finish();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK is required to start an activity from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Debounces logout(): calls within 2 seconds of the first produce a single message 11.
	 */
	boolean isLogout = false;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 11 is sent only by logout(). If a live activity is at hand, the user confirms
			// first; otherwise the app toasts and returns to login at once.
			if (msg.what == 11) {
				final String content = "当前用户已在其它设备登录!";
				if (BaseActivity.curActivity != null
						&& !BaseActivity.curActivity.isFinishing()) {
					DialogUtils.createSureAlertDialog(BaseActivity.curActivity,
							content, new Runnable() {

								@Override
								public void run() {
									closeAllToLogin();
								}
							});
				} else if (BaseMapActivity.curActivity != null
						&& !BaseMapActivity.curActivity.isFinishing()) {
					DialogUtils.createSureAlertDialog(
							BaseMapActivity.curActivity, content,
							new Runnable() {

								@Override
								public void run() {
									closeAllToLogin();
								}
							});
				} else {
					Toast.makeText(
							PincheApplication.getInstance()
									.getApplicationContext(), content,
							Toast.LENGTH_LONG).show();
					closeAllToLogin();
				}
			}
		}
	};

	public void logout() {
		if (!isLogout) {
			handler.sendEmptyMessage(11);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isLogout = false;
				}
			}, 2000);
			isLogout = true;
		}
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a message; other values are ignored.
			if (iError == 2) {
				Toast.makeText(
						PincheApplication.getInstance()
								.getApplicationContext(), "您的网络不稳定！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						PincheApplication.getInstance()
								.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 非零值表示key验证未通过
			if (iError != 0) {
				Toast.makeText(
						PincheApplication.getInstance()
								.getApplicationContext(), "您的网络不稳定!!",
						Toast.LENGTH_LONG).show();
				PincheApplication.getInstance().m_bKeyRight = false;
			} else {
				PincheApplication.getInstance().m_bKeyRight = true;
				Toast.makeText(PincheApplication.getInstance()
						 .getApplicationContext(), "key认证成功", Toast.LENGTH_LONG)
						 .show();
			}
		}
	}

	/**
	 * 与服务器同步时间
	 */
	private void synServerTimer() {
		// The request runs off the main thread; any reply other than type "1" with a servertime
		// leaves the clock unchecked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(Net.URL)).append(
						"phoneapp/background/timeSynchronize.do").toString();
				JSONObject obj = HttpPostClient.sendReqJson(url, null, null);
				if (obj != null) {
					String type = obj.getString("type");
					if ("1".equals(type)) {
						JSONObject data = obj.getJSONObject("data");
						if (data != null) {
							Long servertime = data.getLong("servertime");
							if (servertime != null && Math.abs(
									System.currentTimeMillis() - servertime) > 86400 * 1000L) {
								// Toasts must be shown on the main thread, so the warning is
								// posted to this handler, which is created with the application.
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												PincheApplication.getInstance()
														.getApplicationContext(),
												"您的手机时间不准确!",
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
				}
			}
		}).start();
	}
}
