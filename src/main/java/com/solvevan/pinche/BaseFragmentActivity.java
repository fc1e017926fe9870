package com.solvevan.pinche;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevan.pinche.dialog.FlippingLoadingDialog;

/**
 * 
 * <p>
 * Title: BaseFragmentActivity.java
 * </p>
 */
public class BaseFragmentActivity extends FragmentActivity {

	public final String tag = getClass().getName();

	public FlippingLoadingDialog mLoadingDialog;

	// 返回按钮
	public Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingDialog = new FlippingLoadingDialog(this, "请求提交中");
		// Registers in BaseActivity's static lists so finishAllActivity and the logout dialog also
		// reach this activity. onDestroy here removes it again.
		BaseActivity.allActivitys.add(this);
		BaseActivity.curActivity = this;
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

	public void showLoadingDialog(String text) {
		// Unlike BaseActivity, a null text shows nothing at all instead of reusing the previous
		// text.
		if (text != null && mLoadingDialog != null) {
			mLoadingDialog.setText(text);
			mLoadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		BaseActivity.allActivitys.remove(this);
		super.onDestroy();
	}

	/**
	 * 居中偏下显示的提示
	 * 
	 * @param msg
	 */
	public void showCustomCenterToast(String msg) {
		View toastRoot = LayoutInflater.from(this).inflate(
				R.layout.common_toast, null);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toast_text);
		tv.setText(msg);
		Toast toast = new Toast(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A quarter of the vertical dpi, about a quarter inch below centre. For example, 320 dpi
		// gives an offset of 80 px.
		int yoffset =  ((int) dm.ydpi) / 4;
		toast.setGravity(Gravity.CENTER, 0, yoffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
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
