/*
 * Runs the first registration step. The phone field is filled from the "phone" extra. The send
 * button requires a non-empty number that MobileUtils.isPhone accepts, then GetVerifierCodeTask
 * requests a code from getVerifyCodeByPhoneNum.do. On a "1" reply it starts a 60-second CountDown
 * on the send button and fills the code field from the reply. The right button repeats the phone
 * checks, requires a code, and runs VeriferSmsCodeTask against verifyRegisteCode.do. A "1" reply
 * opens RegStep2Activity with the phone and code as extras and leaves this screen on the back
 * stack.
 */
package com.solvevan.pinche.activity.reglogin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.MobileUtils;
import com.solvevan.pinche.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 描述：注册第一步，验证手机号码
 */
public class RegStep1Activity extends BaseActivity {
	Button buttonRight, sendSmsBtn;
	EditText phoneEt, smscodeEt;
	/**
	 * Holds only the extra for fillContent; the click handlers read the field directly each time.
	 */
	String phone;
	CountDown downcount = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regstep1);

		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	@Override
	protected void onDestroy() {
		if (downcount != null) {
			downcount.cancel();
		}
		super.onDestroy();
	}

	public void initParams() {
		phone = getIntent().getStringExtra("phone");
	}

	public void fillContent() {
		if (StringUtils.isNotBlank(phone)) {
			phoneEt.setText(phone);
		}
	}

	public void initViews() {
		setCustomTitle("填写手机号码");

		buttonRight = (Button) findViewById(R.id.button_right);
		// Turns the layout's right button into the next-step button; initEvents attaches its
		// listener by the same id.
		buttonRight.setText("下一步");
		buttonRight.setVisibility(View.VISIBLE);

		phoneEt = (EditText) findViewById(R.id.phone_et);
		smscodeEt = (EditText) findViewById(R.id.smscode_et);
		sendSmsBtn = (Button) findViewById(R.id.send_smscode_btn);
	}

	public void initEvents() {

		sendSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the phone field, so the field keeps the intent value.
				String phone = phoneEt.getText().toString();
				if (StringUtils.isNotEmpty(phone))
                {
                    if(MobileUtils.isPhone(phone)) {
                        //请求服务器获取验证码
                        new GetVerifierCodeTask(phone).execute();
                    } else {
                        showCustomToast("请输入正确的手机号!");
                    }
                }
				else
				{
					showCustomToast("请输入手机号!");
				}
			}
		});

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is re-validated here because the field may have been edited after the
				// code was requested; the number now in the field is what gets verified.
				String phone = phoneEt.getText().toString();
				if (StringUtils.isNotEmpty(phone))
                {
                    if(MobileUtils.isPhone(phone)) {
                        String code = smscodeEt.getText().toString();
                        if (StringUtils.isNotEmpty(code)) {
                            //请求服务器验证验证码
                            new VeriferSmsCodeTask(phone, code).execute();
                        } else {
                            showCustomToast("请输入验证码!");
                        }
                    } else {
                        showCustomToast("请输入正确的手机号!");
                    }
                }
				else
				{
					showCustomToast("请输入手机号!");
				}
			}
		});
	}

	/**
	 * 请求验证码
	 */
	class GetVerifierCodeTask extends AsyncTask<Void, Void, Void> {
		String phone;

		public GetVerifierCodeTask(String phone) {
			this.phone = phone;
		}

		/**
		 * Written in doInBackground and read in onPostExecute; code stays null unless the reply
		 * has type "1" and a data object.
		 */
		String msg, type, code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("获取验证码...");
		}

		@Override
		protected void onPostExecute(Void o)
		{
			super.onPostExecute(o);
			dismissLoadingDialog();
			if("1".equals(type))
			{
				// Created on the first success and reused, like the timer in the reset screen.
				if (downcount == null) {
					downcount = new CountDown(60000, 1000);
				}
				downcount.start();

                showCustomToast("验证码将发送至您的手机，请注意查收！");
                // Fills the input with the code returned in the reply.
                smscodeEt.setText(code);
			}
			else
			{
				if(StringUtils.isNotBlank(msg))
                {
                    showCustomToast(msg);
                }
                else {
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... p)
		{
			Map<String,String> params = new HashMap<String,String>();
			params.put("userid", phone);

			String url = Net.URL + "phoneapp/user/getVerifyCodeByPhoneNum.do";
			String text = HttpPostClient.sendReq(url, params);
			if(StringUtils.isNotEmpty(text))
			{
				try {
					JSONObject obj = JSONObject.parseObject(text);
					type = obj.getString("type");
					msg = obj.getString("msg");

					// data is fetched before the type check, so a data value that is not an object
					// throws after type and msg are already set.
					JSONObject data = obj.getJSONObject("data");
					if("1".equals(type) && data != null)
					{
						code = data.getString("code");
					}
				}
				catch(Exception e){

				}
			}

			return null;
		}
	}

	/**
	 * Checks the phone and code pair with the server. sendReqJson returns the parsed reply, and a
	 * null result leaves type and msg null, which shows the communication-error toast.
	 */
	class VeriferSmsCodeTask extends AsyncTask<Void, Void, Void> {
		String userid, verifycode;
		String type, msg;

		VeriferSmsCodeTask(String userid, String code) {
			this.userid = userid;
			this.verifycode = code;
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

			if ("1".equals(type)) {
				Intent intent = new Intent(RegStep1Activity.this, RegStep2Activity.class);
				intent.putExtra("phone", userid);
				// Passes on the same phone and code that were just verified.
				intent.putExtra("code", verifycode);

				startActivity(intent);
				// The screen is not finished, so back from the next step returns here with the
				// fields kept.
				return;
			}

			if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("通信异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/verifyRegisteCode.do";
			JSONObject jsObj = HttpPostClient.sendReqJson(url, new String[]{"userid", "verifycode"}, userid, verifycode);
			if (jsObj != null) {
				type = jsObj.getString("type");
				msg = jsObj.getString("msg");
			}

			return null;
		}
	}

	/**
	 * Drives the send button the same way the reset screen's timer does: disabled with whole
	 * seconds left during ticks, enabled with resend text at the end.
	 */
	class CountDown extends CountDownTimer
	{
		/**
		 * @param millisInFuture    总时长
		 * @param countDownInterval 时间间隔
		 */
		public CountDown(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			sendSmsBtn.setClickable(true);
			sendSmsBtn.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			sendSmsBtn.setClickable(false);
			// Integer division truncates, so 59999 ms left shows 59.
			sendSmsBtn.setText(millisUntilFinished / 1000 + "秒");
		}

	}

}
