/*
 * Shows the details of one contact request, passed in as the "applyuser" extra, and lets the user
 * agree to it or refuse it. onCreate reads the extra, finds the views and wires the buttons before
 * filling the views, so fillContent runs after the views exist. Each button starts an
 * OperationTask whose OPUtil constant picks the server path. A reply with type "1" sets result
 * code 11 and closes the screen; otherwise the server message or a network-error toast is shown.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.CompareApplyUserDto;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

/**
 * @ClassName: ULApplyDetailUI 
 * @Description: 与我相关详细界面，此页面可进行同意或拒绝的相关操作
 */
public class ULApplyDetailUI extends BaseActivity implements IActivity {

	ImageView userHeadImg;

	ImageView sexImage;

	TextView sourceFromTv;

	TextView scopeNameTv;

	TextView userNameTv;

	TextView userPhoneTv;

	Button agreeBtn;

	Button denyBtn;

	CompareApplyUserDto applyuser = null;

	/**
	 * Each constant overrides getUrl with its own server path, which is appended to Net.URL; the
	 * base method returns null.
	 */
	public enum OPUtil {
		agree {
			@Override
			public String getUrl() {
				return "phoneapp/social/agreeCompareApply.do";
			}
		},
		ignore {
			@Override
			public String getUrl() {
				return "phoneapp/social/ignoreCompareApply.do";
			}
		},
		refuse {
			@Override
			public String getUrl() {
				return "phoneapp/social/refuseCompareApply.do";
			}
		};

		public String getUrl() {
			return null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_apply_detail);
		initParams();
		initViews();
		initEvents();
		fillContent();
	}

	public void initParams() {
		applyuser = (CompareApplyUserDto) this.getIntent()
				.getSerializableExtra("applyuser");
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

	/**
	 * Does nothing when the extra was missing. Fields whose values are blank keep whatever the
	 * layout shows.
	 */
	public void fillContent() {
		if (applyuser != null) {
			if (!applyuser.isAFriend()) {// 不是好友的情况下，按钮显示为同意
				agreeBtn.setText("同意");
			}
			if (StringUtils.isNotBlank(applyuser.friendFromName)) {
				sourceFromTv.setText("来源:" + applyuser.friendFromName);
			}
			if(StringUtils.isNotBlank(applyuser.userphotopath)){
				FillImageFactory.fillImageView(userHeadImg, applyuser.userphotopath,"");
			}
			// The sex icon is shown only for female or male; any other value leaves it as the
			// layout sets it.
			if (applyuser.isFemale()) {
				sexImage.setImageResource(R.drawable.icon_default_head_female);
				sexImage.setVisibility(View.VISIBLE);
			} else if (applyuser.isMale()) {
				sexImage.setImageResource(R.drawable.icon_default_head_male);
				sexImage.setVisibility(View.VISIBLE);
			}
			// The contact-book name is preferred over the nickname whenever it is set.
			if (StringUtils.isNotBlank(applyuser.friendcontactsname)) {
				userNameTv.setText(applyuser.friendcontactsname);
			} else {
				userNameTv.setText(applyuser.nickname);
			}
			// The user id is what fills the phone field.
			userPhoneTv.setText(applyuser.userid);
		}
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request's id, not its user id, is what the task sends as touserid.
				new OperationTask(OPUtil.agree, applyuser.id).execute();
			}
		});
		denyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new OperationTask(OPUtil.refuse, applyuser.id).execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 操作对象
	class OperationTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set at construction and used only to build the request URL.
		 */
		OPUtil op;
		String touserid;

		String type = null;
		String msg = null;

		OperationTask(OPUtil op, String touserid) {
			this.op = op;
			this.touserid = touserid;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if ("1".equals(type)) {
				showCustomToast("操作成功!");
				Intent data = new Intent();
				// Result code 11 with an empty intent tells the starting screen that the operation
				// succeeded.
				setResult(11, data);
				finish();
			} else {
				if (StringUtils.isNotBlank(msg))
					showCustomToast(msg);
				else
					showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = new StringBuilder(Net.URL).append(op.getUrl())
					.toString();
			String userid = SharedPreferencesUtil.getString(
					"userid", "");
			String result = HttpPostClient.sendReq(url, new String[] { "userid",
					"touserid" }, userid, touserid);
			if (StringUtils.isNotBlank(result)) {
				try {
					JSONObject dataobj = JSONObject.parseObject(result);
					// A null parse result makes getString throw, and the catch absorbs that like
					// any other parse failure. type and msg then stay null, so onPostExecute shows
					// the network-error toast.
					type = dataobj.getString("type");
					msg = dataobj.getString("msg");
				} catch (Exception e) {

				}

			}
			return null;
		}

	}
}
