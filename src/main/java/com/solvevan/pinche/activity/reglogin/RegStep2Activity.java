/*
 * Collects the second registration step (password, nickname, a sex value of "1" or "2", an
 * optional invite code and protocol consent) and submits it together with the phone and
 * verification code passed in from the first step. Click listeners keep the on-screen choices in
 * fields and view tags, and the next button validates them before starting RegUserTask. That task
 * posts the form in the background, saves the returned user data to SharedPreferencesUtil, and on
 * success opens RegStep3Activity. It then registers the device ID as a JPush alias, and
 * mAliasCallback and handler retry that registration after timeouts.
 */
package com.solvevan.pinche.activity.reglogin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.dialog.ChooseListDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.DeviceUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 注册第二步
 */
public class RegStep2Activity extends BaseActivity {

	/**
	 * Tag for the JPush alias callback log lines.
	 */
	public final String TAG = getClass().getName();

	/**
	 * Filled from the "phone" and "code" intent extras; they are sent as userid and verifycode,
	 * and phone is also stored as "userno" after success.
	 */
	String phone;
	String verifycode;

	EditText pwdet1;
	// 性别选择
	ImageView sex1Img;
	ImageView sex2Img;
	/**
	 * Holds "1" or "2" and is switched only by the two sex panels; it starts as "1" and is sent to
	 * the server as is.
	 */
	String sex = "1";

	EditText nickNameEt;
	EditText inviteCodeEt;
	ImageView protocolImg;

	/**
	 * Entries offered by the invite chooser dialog: their values are shown, and the key of the
	 * chosen entry is what gets submitted.
	 */
	ArrayList<InviteUser> inviteUserList = new ArrayList<RegStep2Activity.InviteUser>();

	/**
	 * Pairs a display value with the key that is submitted as the invite code.
	 */
	class InviteUser {
		String key;
		String value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regstep2);
		// Views must be looked up before initEvents attaches listeners to them, and initParams
		// reads the intent extras first.
		initParams();
		initViews();
		initEvents();
	}

	public void initParams() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		verifycode = intent.getStringExtra("code");
	}

	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("填写用户信息");

		pwdet1 = (EditText) findViewById(R.id.password_et1);
		sex1Img = (ImageView) findViewById(R.id.sex1_img);
		sex2Img = (ImageView) findViewById(R.id.sex2_img);

		nickNameEt = (EditText) findViewById(R.id.nickname_et);
		inviteCodeEt = (EditText) findViewById(R.id.invite_code_et);
		protocolImg = (ImageView) findViewById(R.id.protocol_img);
		// The "sel" tag marks the protocol as agreed, matching isCheck's initial value of true.
		protocolImg.setTag("sel");
	}

	public void initEvents() {

		findViewById(R.id.more_invite_panel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chooser opens only when there are invite entries; with an empty list
						// the click does nothing.
						if (!inviteUserList.isEmpty()) {
							final String[] datas = new String[inviteUserList
									.size()];
							for (int i = 0; i < inviteUserList.size(); i++) {
								InviteUser user = inviteUserList.get(i);
								datas[i] = user.value;
							}
							new ChooseListDialog(RegStep2Activity.this, datas,
									new IDialogListener() {

										@Override
										public void onSelect(Context ctx,
												IDialogEvent event,
												Object... params) {
											if (IDialogEvent.CHOOSE == event) {
												int position = (Integer) params[0];
												// The tag is cleared before setText so the text
												// watcher does not wipe the text it is about to
												// receive; the position is stored afterwards to mark
												// the text as coming from the list.
												inviteCodeEt.setTag(null);
												inviteCodeEt
														.setText(datas[position]);
												inviteCodeEt.setTag(position);

											}
										}
									}).show();
						}
					}
				});

		inviteCodeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-null tag means the current text was picked from the list, so any edit
				// clears both the text and the tag and the user starts typing a free code; the
				// setText("") call re-enters here with a null tag, so it stops.
				Object tag = inviteCodeEt.getTag();
				if (null != tag) {
					inviteCodeEt.setTag(null);
					inviteCodeEt.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.protocal_panel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegStep2Activity.this,
								UserProtocolUI.class);
						startActivity(intent);
					}
				});
		protocolImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) protocolImg.getTag();
				// isCheck and the tag flip together, so a "sel" tag always means agreed.
				isCheck = "sel".equals(tag) ? false : true;
				if ("sel".equals(tag)) {
					protocolImg.setTag(null);
					protocolImg
							.setImageResource(R.drawable.sns_shoot_select_normal);
				} else {
					protocolImg.setTag("sel");
					protocolImg
							.setImageResource(R.drawable.sns_shoot_select_checked);
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.sex1panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a change of selection redraws the two images.
				if (!"1".equals(sex)) {
					sex1Img.setImageResource(R.drawable.sns_shoot_select_checked);
					sex2Img.setImageResource(R.drawable.sns_shoot_select_normal);
					sex = "1";
				}
			}
		});

		findViewById(R.id.sex2panel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"2".equals(sex)) {
					sex1Img.setImageResource(R.drawable.sns_shoot_select_normal);
					sex2Img.setImageResource(R.drawable.sns_shoot_select_checked);
					sex = "2";
				}
			}
		});

		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCheck) {
					showCustomToast("是否已同意协议?");
				} else {
					String nickname = nickNameEt.getText().toString();

					// A tagged position means the code came from the chooser, so its key is sent
					// instead of the displayed text; for example, choosing entry 2 sends
					// inviteUserList.get(2).key.
					Integer position = (Integer) inviteCodeEt.getTag();
					String invertCode;
					if (null != position) {
						InviteUser user = inviteUserList.get(position);
						invertCode = user.key;
					} else {
						invertCode = inviteCodeEt.getText().toString();
					}

					if (StringUtils.isNotBlank(nickname)) {

						String pwd1 = pwdet1.getText().toString();

						if (StringUtils.isNotBlank(pwd1)) {
							// Length is checked after trimming, so "  abc  " is rejected as 3
							// characters, while the untrimmed text is what gets sent.
							if (pwd1.trim().length() < 6) {
								showCustomToast("密码长度最少需要6位!");
							} else {
								new RegUserTask(pwd1, nickname, sex,
										invertCode).execute();
							}
						} else
							showCustomToast("请输入密码!");
					} else
						showCustomToast("请输入昵称!");
				}
			}
		});
	}

	/**
	 * onPreExecute shows the loading dialog, doInBackground posts and parses the reply into type
	 * and msg, and onPostExecute reads those fields on the UI thread to choose between the success
	 * path and an error toast.
	 */
	class RegUserTask extends AsyncTask<Void, Void, Void> {

		String androidId;
		String pwd;
		String nickname;
		String sex;
		String invitecode;
		String msg;
		String type;

		public RegUserTask(String pwd, String nickname, String sex,
				String invitecode) {
			super();
			this.pwd = pwd;
			this.nickname = nickname;
			this.sex = sex;
			this.invitecode = invitecode;
		}

		@Override
		protected Void doInBackground(Void... params) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("os", "1");
			map.put("userid", phone);
			map.put("verifycode", verifycode);
			map.put("pwd", pwd);
			map.put("sex", sex);
			map.put("nickname", nickname);
			map.put("invitecode", invitecode);
			map.put("birthday", "");
			String imei = DeviceUtil.getImei(RegStep2Activity.this, "");
			// Kept in a field because onPostExecute uses it as the JPush alias.
			androidId = DeviceUtil.getAndroidId(RegStep2Activity.this, "");
			map.put("imei", imei);
			map.put("androidid", androidId);

			String responseStr = HttpPostClient.sendReq(Net.URL + "phoneapp/"
					+ "user/register.do", map);
			// An empty response leaves type and msg null, so onPostExecute shows the generic
			// network error.
			if (StringUtils.isNotEmpty(responseStr)) {
				try {
					JSONObject resultObj = JSONObject.parseObject(responseStr);
					type = resultObj.getString("type");
					msg = resultObj.getString("msg");
					// Only a type of "1" counts as success, and only then is the data object read.
					if ("1".equals(type)) {
						JSONObject dataObj = resultObj.getJSONObject("data");
						if (null != dataObj) {
							String userid = dataObj.getString("id");
							Integer internal_id = dataObj
									.getInteger("internalid");
							String usertoken = dataObj.getString("token");
							String inviteCode = dataObj
									.getString("belonginvitecode");

							// User data is saved only when the server returned a non-blank id.
							if (StringUtils.isNotBlank(userid)) {
								SharedPreferencesUtil.putString("userid", userid);
								SharedPreferencesUtil.putString("internal_id",
										internal_id + "");
								SharedPreferencesUtil.putString("invite_code",
										inviteCode);
								SharedPreferencesUtil.putString("user_token",
										usertoken);
								SharedPreferencesUtil.putString("userno", phone);
								SharedPreferencesUtil.putString("nickname",
										nickname);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("用户注册中...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// The success path follows the same type check as doInBackground, so a reply without
			// type "1" always ends in a toast.
			if ("1".equals(type)) {
				showCustomToast("注册成功!");

				// 极光推送注册
				JPushInterface.setAliasAndTags(getApplicationContext(),
						androidId, null /* tags */, mAliasCallback);

				Intent intent = new Intent(RegStep2Activity.this,
						RegStep3Activity.class);
				startActivity(intent);
				finish();
				finishRegLoginActivity();
			} else {
				if (StringUtils.isNotEmpty(msg))
					showCustomToast(msg);
				else
					showCustomToast("网络异常!");
			}
		}
	}

	int MSG_SET_ALIAS = 12;
	/**
	 * Re-sends the alias registration when a delayed MSG_SET_ALIAS message arrives; the message
	 * carries the alias as its obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SET_ALIAS) {
				String alias = (String) msg.obj;
				JPushInterface.setAliasAndTags(getApplicationContext(), alias,
						null, mAliasCallback);
			}
		}
	};
	/**
	 * Code 0 logs success, 6002 (timeout) schedules a retry, and any other code only logs an
	 * error.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			// The retry is posted 1000 * 60 = 60000 ms later and only while the device reports a
			// connection; it reuses this callback, so each further timeout schedules another
			// retry.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (DeviceUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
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

	/**
	 * Starts true to match the "sel" tag set on protocolImg in initViews.
	 */
	boolean isCheck = true;

}
