/*
 * Shows the details of an incoming friend application passed in the "info" extra, and lets the
 * user accept or refuse it. Each button starts an OperationTask that posts the application id and
 * the OPUtil type code to the server. A response type of "1" sets result code 11 and closes the
 * screen; anything else shows the server message or a network error.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.FriendApplyInfoRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

/** 新的朋友 **/
public class ULNewFriendUI extends BaseActivity implements IActivity {

	ImageView userHeadImg = null;// 头像图片对象
	ImageView sexImage = null;
	TextView sourceFromTv = null;// 来源方式
	TextView scopeNameTv = null;// 可见范围
	TextView userNameTv = null;// 用户名
	TextView userPhoneTv = null;// 用户手机号码
	Button agreeBtn = null;// 接受添加请求用户
	Button denyBtn = null;// 拒绝添加请求用户
	/**
	 * This stays null when no "info" extra is present; fillContent then leaves the views empty,
	 * but the buttons still read applyuser.id.
	 */
	FriendApplyInfoRs applyuser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_newfriend_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		Intent intent = getIntent();

		applyuser = (FriendApplyInfoRs) intent.getSerializableExtra("info");

	}

	@Override
	public void initViews() {
		setCustomTitle("详细资料");
		setBackbuttonVisible(true);
		userHeadImg = (ImageView) findViewById(R.id.user_head_img);
		sexImage = (ImageView) findViewById(R.id.sex_image);

		sourceFromTv = (TextView) findViewById(R.id.source_from_tv);
		scopeNameTv = (TextView) findViewById(R.id.scope_tv);

		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userPhoneTv = (TextView) findViewById(R.id.user_phone_tv);

		agreeBtn = (Button) findViewById(R.id.access_operation_btn);
		denyBtn = (Button) findViewById(R.id.deny_operation_btn);

	}

	public void fillContent() {
		if (applyuser != null) {
			sourceFromTv.setText("添加好友请求!");
			// The photo is loaded only for a non-blank path, so the layout's default image stays
			// otherwise.
			if (StringUtils.isNotBlank(applyuser.userphotopath)) {
				FillImageFactory.fillImageView(userHeadImg,
						applyuser.userphotopath, "");
			}
			// The sex icon is shown only for a known female or male value; any other value leaves
			// the view's visibility as the layout sets it.
			if (applyuser.isFemale()) {
				sexImage.setImageResource(R.drawable.icon_default_head_female);
				sexImage.setVisibility(View.VISIBLE);
			} else if (applyuser.isMale()) {
				sexImage.setImageResource(R.drawable.icon_default_head_male);
				sexImage.setVisibility(View.VISIBLE);
			}
			userNameTv.setText(applyuser.nickname);
			userPhoneTv.setText(applyuser.usercellphone);
		}
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		agreeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting uses agreeAndAdd, type "2", rather than agree.
				new OperationTask(OPUtil.agreeAndAdd, applyuser.id).execute();
			}
		});

		denyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new OperationTask(OPUtil.refuse, applyuser.id).execute();
			}
		});

	}

	/**
	 * Each constant supplies the type code for the "type" form field and the endpoint path
	 * appended to Net.URL; all four share one endpoint and differ only by code.
	 */
	public enum OPUtil {
		agree {
			@Override
			public String getType() {
				return "1";
			}

			@Override
			public String getUrl() {
				return "phoneapp/social/friendApplyOperation.do";
			}
		},
		agreeAndAdd {
			@Override
			public String getType() {
				return "2";
			}

			@Override
			public String getUrl() {
				return "phoneapp/social/friendApplyOperation.do";
			}
		},

		ignore {

			@Override
			public String getType() {
				return "4";
			}

			@Override
			public String getUrl() {
				return "phoneapp/social/friendApplyOperation.do";
			}

		},

		refuse {

			@Override
			public String getType() {
				return "3";
			}

			@Override
			public String getUrl() {
				return "phoneapp/social/friendApplyOperation.do";
			}

		};

		/**
		 * The base methods return null, and each constant overrides both.
		 */
		public String getType() {
			return null;
		};

		public String getUrl() {
			return null;
		};
	}

	class OperationTask extends AsyncTask<Void, Void, Void> {
		OPUtil op;
		String touserid;
		String type;
		String msg;

		/**
		 * The second argument is the application's id and is sent as "applyid".
		 */
		OperationTask(OPUtil op, String touserid) {
			this.op = op;
			this.touserid = touserid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Result code 11 tells the calling screen that the application was handled.
			if ("1".equals(type)) {
				showCustomToast("操作成功!");
				Intent data = new Intent();
				setResult(11, data);
				finish();
			} else {
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + op.getUrl();

			String userid = SharedPreferencesUtil.getString("userid", "");
			// The reply is raw text; a blank reply skips parsing, so type stays null.
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "applyid", "type" }, userid, touserid,
					op.getType());
			if (StringUtils.isNotBlank(content)) {
				try {
					// A parse failure is swallowed and leaves type and msg null, which
					// onPostExecute reports as a network error.
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
				} catch (Exception ex) {
				}
			}
			
			return null;
		}

	}
}
