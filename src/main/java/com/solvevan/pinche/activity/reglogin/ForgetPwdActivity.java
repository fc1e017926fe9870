/*
 * Runs the password reset screen. onCreate wires the views and listeners, then fills the phone
 * field from the "phone" intent extra. The send-code button stores the typed number in the shared
 * phone field and runs SendSmsCodeTask; a "1" reply starts a 60-second CountDown on that button
 * and puts the returned code into the code field. The next button checks the code and password and
 * runs UpdatePwdTask with the stored phone, and a "1" reply closes the screen. Both tasks read
 * "type" and "msg" from a JSON reply.
 */
package com.solvevan.pinche.activity.reglogin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.StringUtils;

/**
 * 描述：忘记密码界面
 */
public class ForgetPwdActivity extends BaseActivity implements IActivity {
	/**
	 * Number that UpdatePwdTask sends. It is set from the intent extra and overwritten with the
	 * field text each time a code is requested.
	 */
	String phone = "";
	Button sendSmsBtn;
	EditText phoneEt, pwd1Et, smsCodeEt;
	/**
	 * Created on the first successful code request and reused after that. onDestroy cancels it so
	 * its ticks stop touching the button once the screen is gone.
	 */
	CountDown downcount = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		initParams();
		initViews();
		initEvents();

		if (StringUtils.isNotBlank(phone)) {
			phoneEt.setText(phone);
		}
	}

	@Override
	protected void onDestroy() {
		if (downcount != null) {
			downcount.cancel();
		}
		super.onDestroy();
	}

	public void initParams() {
		// getStringExtra returns null when no "phone" extra was passed, which replaces the empty
		// default.
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void initViews() {
		setCustomTitle("忘记密码");
		setBackbuttonVisible(true);

		phoneEt = (EditText) findViewById(R.id.phone_et);
		smsCodeEt = (EditText) findViewById(R.id.smscode_et);
		pwd1Et = (EditText) findViewById(R.id.pwd1_et);
		sendSmsBtn = (Button) findViewById(R.id.send_smscode_btn);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		sendSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in the field rather than a local so that the later reset request sends this
				// same number.
				phone = phoneEt.getText().toString();
				if (StringUtils.isBlank(phone)) {
					showCustomToast("手机号码不能为空!");
					return;
				}

				// Only blank input is rejected here; any other text is sent as is.
				new SendSmsCodeTask(phone).execute();
			}
		});

		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd1 = pwd1Et.getText().toString();
				String code = smsCodeEt.getText().toString();

				// The checks run in order (code, blank password, then length), so only the first
				// failing rule is shown.
				if (StringUtils.isBlank(code)) {
					showCustomToast("验证码不能为空!");
					return;
				}

				if (StringUtils.isBlank(pwd1)) {
					showCustomToast("密码不能为空!");
					return;
				}

				// The length counts trimmed text. For example, "  abc12 " trims to 5 characters
				// and is rejected, but an accepted password is sent untrimmed.
				if (pwd1.trim().length() < 6) {
					showCustomToast("密码长度最少需要6位!");
					return;
				}

				// Sends the stored phone, not phoneEt's current text, so edits made after
				// requesting a code are not used.
				new UpdatePwdTask(phone, code, pwd1).execute();
			}
		});
	}

	/**
	 * type and msg are written in doInBackground and read in onPostExecute on the UI thread.
	 */
	class UpdatePwdTask extends AsyncTask<Void, Void, Void> {
		String phone, code, password;
		String type, msg;

		public UpdatePwdTask(String phone, String code, String pwd) {
			this.code = code;
			this.password = pwd;
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			dismissLoadingDialog();

			// A null type and msg, from no reply or an unparsable one, fall through to the generic
			// network-error toast.
			if ("1".equals(type)) {
				showCustomToast("密码修改成功!");
				finish();
				return;
			}

			if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
				return;
			}

			showCustomToast("网络异常!");
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/forgetPassword.do";
			// The parameter names pair with the values by position: userid gets phone, code gets
			// code, and password gets password.
			String content = HttpPostClient.sendReq(url, new String[]{"userid", "code", "password"}, phone, code, password);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					msg = json.getString("msg");
					type = json.getString("type");
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * 发送验证码
	 */
	class SendSmsCodeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * code is filled only when the reply has type "1" and carries a data object; otherwise it
		 * stays null.
		 */
		String phone, type, msg, code;

		public SendSmsCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("获取验证码...");
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			dismissLoadingDialog();

			if ("1".equals(type)) {
				showCustomToast("验证码将发送至您的手机，请注意查收！");
				// A repeated success calls start on the same timer instance instead of creating a
				// second one.
				if (downcount == null) {
					downcount = new CountDown(60000, 1000);
				}
				downcount.start();

				// Puts the server-supplied code into the input, so the user does not have to type
				// it.
				smsCodeEt.setText(code);
				return;
			}

			if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
				return;
			}

			showCustomToast("网络异常!");
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/fetchVerifyCode.do";
			String content = HttpPostClient.sendReq(url, new String[]{"userid"}, phone);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					msg = json.getString("msg");
					type = json.getString("type");

					if ("1".equals(type)) {
						JSONObject data = json.getJSONObject("data");
						if (data != null) {
							code = data.getString("code");
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * Drives the send button. Each tick disables it and shows the whole seconds left, and onFinish
	 * enables it again with resend text.
	 */
	class CountDown extends CountDownTimer {

		/**
		 * @param millisInFuture    总时长
		 * @param countDownInterval 时间间隔
		 */
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendSmsBtn.setClickable(true);
			sendSmsBtn.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendSmsBtn.setClickable(false);
			// Integer division truncates, so 42500 ms left shows 42.
			sendSmsBtn.setText(millisUntilFinished / 1000 + "秒");
		}

	}

}
