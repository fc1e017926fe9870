package com.solvevan.pinche;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.activity.reglogin.RegStep1Activity;
import com.solvevan.pinche.dialog.FlippingLoadingDialog;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

/**
 * <p>
 * Description: activity的基类
 * </p>
 */
public class BaseActivity extends Activity {

	public String tag = getClass().getName();

	// 返回按钮
	public Button backBtn;

	// 注册时用到的activity
	public static ArrayList<Activity> regActivitys = new ArrayList<Activity>();
	// 打开的所有activity
	public static ArrayList<Activity> allActivitys = new ArrayList<Activity>();

	/**
	 * Shared by all activities and refilled in each onCreate, so it holds the metrics read by the
	 * most recently created activity.
	 */
	public static DisplayMetrics dm = new DisplayMetrics();

	protected FlippingLoadingDialog mLoadingDialog;

	/**
	 * Set in onCreate and never cleared in this class, so it can still point to a finishing
	 * activity; callers check isFinishing() before using it.
	 */
	public static Activity curActivity;

	public LayoutInflater layoutInflater = null;

	public static BDLocation location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the registration and login screens are tracked here, so finishRegLoginActivity
		// closes just those.
		if (this instanceof RegStep1Activity || this instanceof LoginActivity) {
			regActivitys.add(this);
		}
		layoutInflater = getLayoutInflater();
		allActivitys.add(this);
		curActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static Activity getCurActivity() {
		return curActivity;
	}

	/**
	 * @param touserid
	 * @param toplanid
	 */
	public static void sendCallPhoneRecord(final String touserid,
			final String toplanid) {
		if (StringUtils.isBlank(touserid)) {
			// This is a static method with no activity at hand, so the toast uses the application
			// context.
			Toast.makeText(PincheApplication.getInstance(), "touserid 为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The network request runs off the main thread; its result is not checked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = new StringBuilder(String.valueOf(Net.URL)).append(
						"phoneapp/user/saveCallPhoneRecord.do").toString();
				String userid = SharedPreferencesUtil.getString("userid", "");
				if (StringUtils.isNotBlank(toplanid)) {
					HttpPostClient.sendReq(url, new String[] { "userid",
							"touserid", "toplanid" }, userid, touserid, toplanid);
				} else {
					HttpPostClient.sendReq(url, new String[] { "userid",
							"touserid" }, userid, touserid);
				}
			}
		}).start();
	}

	/**
	 * 当在注册登录时，结束所有注册时的Activity
	 */
	public void finishRegLoginActivity() {
		// Removing index i and then decrementing it keeps the loop at index 0 until the list is
		// empty. Activities that are already finishing are dropped without a second finish().
		for (int i = 0; i < regActivitys.size(); i++) {
			Activity act = regActivitys.get(i);
			if (!act.isFinishing())
				act.finish();
			regActivitys.remove(i);
			i--;
		}
	}

	/**
	 * 结束打开的所有activity
	 */
	public static void finishAllActivity() {
		// finish() only schedules destruction, so onDestroy's allActivitys.remove(this) runs after
		// this loop and finds nothing to remove.
		for (int i = 0; i < allActivitys.size(); i++) {
			Activity act = allActivitys.get(i);
			if (!act.isFinishing()) {
				act.finish();
			}
			allActivitys.remove(i);
			i--;
		}
	}

	public void setBackbuttonVisible(boolean flag) {
		backBtn = (Button) findViewById(R.id.button_back);
		if (backBtn != null) {
			backBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 定义标题栏名称
	 * 
	 * @param title
	 */
	public void setCustomTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.global_title_tv);
		if (tv != null) {
			tv.setText(title);
		}
	}

	protected void showLoadingDialog(String text) {
		// A null text keeps whatever text the dialog last showed.
		if (text != null) {
			mLoadingDialog.setText(text);
		}
		mLoadingDialog.show();
	}

	protected void showLoadingDialog() {
		showLoadingDialog("数据请求中....");
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so a dialog left open does not outlive its activity's window.
		dismissLoadingDialog();
		allActivitys.remove(this);
		regActivitys.remove(this);
	}

	public void showCustomToast(String msg) {
		View toastRoot = LayoutInflater.from(this).inflate(
				R.layout.common_toast, null);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toast_text);
		tv.setText(msg);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}
}
