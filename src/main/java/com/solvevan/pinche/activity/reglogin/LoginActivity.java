/*
 * Runs the login screen. fillContent fills the user field with the stored "userno". The register
 * and forgot-password links pass the typed text on as the "phone" extra. The login button requires
 * a non-blank user and password, then runs LoginTask, which posts the credentials with device
 * model, SDK, release, IMEI and Android ID to login.do. On a "1" reply it saves the account data
 * in shared preferences, sets the Android ID as the JPush alias and opens NavMainActivity.
 * mAliasCallback and handler retry the alias a minute later when JPush reports a timeout.
 */
package com.solvevan.pinche.activity.reglogin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.DeviceUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 描述：登录界面
 */
public class LoginActivity extends BaseActivity {
	EditText userEt, pwdEt;
	public final String TAG = this.getClass().getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initViews();
		initEvents();
		fillContent();
	}

	public void fillContent() {
		// "userno" is written by a successful LoginTask, so a later visit shows the last account
		// that logged in.
		String userno = SharedPreferencesUtil.getString("userno", "");
		if (StringUtils.isNotBlank(userno)) {
			userEt.setText(userno);
		}
	}

	public void initViews() {
		userEt = (EditText) findViewById(R.id.user_et);
		pwdEt = (EditText) findViewById(R.id.userpwd_et);
	}

	public void initEvents() {
		findViewById(R.id.reg_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegStep1Activity.class);
				String phone = userEt.getText().toString();
				if (StringUtils.isNotBlank(phone)) {
					// The extra is added only for non-blank text, so RegStep1Activity gets no
					// "phone" extra otherwise.
					intent.putExtra("phone", phone);
				}

				startActivity(intent);
			}
		});

		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = userEt.getText().toString();
				if (StringUtils.isBlank(user)) {
					showCustomToast("请输入用户名!");
					return;
				}

				String pwd = pwdEt.getText().toString();
				if (StringUtils.isBlank(pwd)) {
					showCustomToast("请输入密码!");
					return;
				}

				// Only blank checks are made before the request; the format of the user name is
				// not checked.
				new LoginTask(user, pwd).execute();
			}
		});

		findViewById(R.id.forgetpwd_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = userEt.getText().toString();
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				if (StringUtils.isNotBlank(phone)) {
					intent.putExtra("phone", phone);
				}

				startActivity(intent);
			}
		});
	}

	class LoginTask extends ThreadBlockingTask<Void, Void, Void> {
		String user, pwd;
		String type, msg;
		/**
		 * Kept as a field because doInBackground reads it and onPostExecute then uses it as the
		 * push alias.
		 */
		String androidid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("登录中...");
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			dismissLoadingDialog();
			if ("1".equals(type)) {
				// The alias is the device's Android ID rather than the returned user id, and null
				// is passed for the tags.
				JPushInterface.setAliasAndTags(getApplicationContext(), androidid, null, mAliasCallback);

				startActivity(new Intent(LoginActivity.this, NavMainActivity.class));
				finish();
				return;
			}

			if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
				return;
			}

			showCustomToast("登录失败!");
		}

		public LoginTask(String user, String pwd) {
			this.user = user;
			this.pwd = pwd;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", user);
			map.put("pwd", pwd);
			map.put("model", android.os.Build.MODEL);
			map.put("sdk", Build.VERSION.SDK);
			map.put("release", Build.VERSION.RELEASE);
			// "os" is always sent as the constant "1".
			map.put("os", "1");

			String imei = DeviceUtil.getImei(LoginActivity.this, "");
			androidid = DeviceUtil.getAndroidId(LoginActivity.this, "");
			map.put("imei", imei);
			map.put("androidid", androidid);

			String url = Net.URL + "phoneapp/user/login.do";
			String text = HttpPostClient.sendReq(url, map);
			if (StringUtils.isNotBlank(text)) {
				try {
					JSONObject obj = JSONObject.parseObject(text);
					type = obj.getString("type");
					msg = obj.getString("msg");

					// Preferences are written only for a "1" reply that carries a data object; any
					// other reply leaves earlier stored values in place.
					if ("1".equals(type)) {
						JSONObject data = obj.getJSONObject("data");
						if (data != null) {
							Integer internalid = data.getInteger("internalid");
							String id = data.getString("id");
							String token = data.getString("token");
							String inviteCode = data.getString("belonginvitecode");
							String nickname = data.getString("nickname");
							String userphotopath = data.getString("userphotopath");

							// Concatenation turns a missing internalid into the string "null"
							// rather than failing.
							SharedPreferencesUtil.putString("internal_id", internalid + "");
							SharedPreferencesUtil.putString("userid", id);
							// Stores the typed user text, which fillContent reads back on the next
							// visit.
							SharedPreferencesUtil.putString("userno", user);
							SharedPreferencesUtil.putString("invite_code", inviteCode);
							SharedPreferencesUtil.putString("user_token", token);
							SharedPreferencesUtil.putString("nickname", nickname);
							SharedPreferencesUtil.putString("userphotopath", userphotopath);
						}
					}
				} catch (Exception e) {
					// type and msg keep whatever was parsed before an exception, so a "1" type
					// read first is still treated as success.
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Message code that marks a delayed alias retry for handler.
	 */
	int MSG_SET_ALIAS = 12;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SET_ALIAS) {
				// msg.obj carries the alias from the call that timed out, so the retry repeats the
				// same alias.
				String jpushuserid = (String) msg.obj;
				JPushInterface.setAliasAndTags(LoginActivity.this.getApplicationContext(), jpushuserid, null, mAliasCallback);
			}
		}
	};

	/**
	 * Code 0 only logs success, 6002 (timeout) schedules a retry, and every other code is logged
	 * as an error.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (DeviceUtil.isConnected(getApplicationContext())) {
						// 1000 * 60 = 60000 ms. Each further 6002 schedules another retry, so
						// retries repeat every minute while timeouts continue and the device is
						// connected.
						handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					} else {
						Log.i(TAG, "No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
			}
		}
	};
}
