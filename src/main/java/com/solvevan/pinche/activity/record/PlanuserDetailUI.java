/*
 * Lists the people linked to a car-pool plan in one of three modes chosen from the intent extras,
 * and lets the user act on each row. onCreate reads the extras and picks ApplyAdapter for the
 * application mode or PlanUserAdapter otherwise. It then either starts a background task that
 * loads rows from the server or, in partner mode, shows the planList passed in. Each task makes
 * its HTTP request in doInBackground, keeps the parsed result in its own fields, and only in
 * onPostExecute copies it into planList or applyDetails and calls fillContent. The apply and
 * witness buttons open other screens for a result, and onActivityResult marks the affected row so
 * that its button shows a done state.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.query.PinchePlanApplyNormalActivity;
import com.solvevan.pinche.entity.ApplyDetail;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

/**
 * 同路人。Three modes, chosen by the extras:
 * isapply: the applications of one record (applyid), answered here with agree or refuse;
 * match: the candidate plans of my plan (parentPlanId), each of which can be applied to;
 * otherwise: the agreed partners (planList) of my plan (planid), each of whom can be asked to
 * witness the trip.
 */
public class PlanuserDetailUI extends BaseActivity implements IActivity {

	/** 申请拼车，成功时返回11 */
	public static final int REQUEST_APPLY = 11;
	/** 见证出行，成功时返回11 */
	public static final int REQUEST_WITNESS = 13;

	/**
	 * Sent to the server as the command parameter, "1" for agree and "0" for refuse.
	 */
	public final int AGREE = 1;
	public final int DENY = 0;

	ListView listView;
	View noneView;
	BaseAdapter adapter;

	/**
	 * -1 means no title resource was passed; see initViews.
	 */
	int titleResId;
	String title;
	/**
	 * When both isapply and match are set, isapply wins, because onCreate and initViews test it
	 * first.
	 */
	boolean isapply;
	boolean match;

	String planid;
	String applyid;
	/**
	 * Selects received or sent applications; initParams defaults it to MyUnreplayActivity.RECV.
	 */
	String queryType;

	/**
	 * These describe my own plan; match mode queries candidates by parentPlanId and forwards all
	 * four to the apply screen, with usertype going as combinetype.
	 */
	String parentPlanId;
	String parentRegularid;
	String usertype;
	String plantype;

	/** 约定同路人或侯选同路人 */
	ArrayList<PlanResult> planList = new ArrayList<PlanResult>();
	/** 申请人 */
	ArrayList<ApplyDetail> applyDetails = new ArrayList<ApplyDetail>();

	/** 正在申请的侯选行程，申请成功后标为已申请 */
	PlanResult applyingPlan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_user);
		// initParams must run before initViews, which chooses the adapter from isapply, and
		// initViews must run before any task, because onPostExecute calls fillContent on the
		// views.
		initParams();
		initViews();
		initEvents();

		if (isapply) {
			new LoadApplyDetailTask().execute();
		} else if (match) {
			new LoadMatchPlanTask().execute();
		} else {
			// Partner mode makes no request, because planList already holds the list copied from
			// the intent.
			fillContent();
		}
	}

	@SuppressWarnings("unchecked")
	public void initParams() {
		Intent intent = getIntent();
		titleResId = intent.getIntExtra("titleresid", -1);
		title = intent.getStringExtra("title");
		isapply = intent.getBooleanExtra("isapply", false);
		match = intent.getBooleanExtra("match", false);

		planid = intent.getStringExtra("planid");
		applyid = intent.getStringExtra("applyid");
		queryType = intent.getStringExtra("queryType");
		// With no queryType the screen acts as the receiver of applications, so the agree and
		// refuse buttons are shown.
		if (StringUtils.isBlank(queryType)) {
			queryType = MyUnreplayActivity.RECV;
		}

		parentPlanId = intent.getStringExtra("parentPlanId");
		parentRegularid = intent.getStringExtra("parentRegularid");
		usertype = intent.getStringExtra("usertype");
		plantype = intent.getStringExtra("plantype");

		// Copying into the existing list keeps planList non-null when the extra is absent.
		ArrayList<PlanResult> list = (ArrayList<PlanResult>) intent.getSerializableExtra("planList");
		if (list != null) {
			planList.addAll(list);
		}
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		// A text title takes precedence over a resource title; with neither, setCustomTitle is not
		// called.
		if (StringUtils.isNotBlank(title)) {
			setCustomTitle(title);
		} else if (titleResId != -1) {
			setCustomTitle(getString(titleResId));
		}
		noneView = findViewById(R.id.nonedata_panel);
		listView = (ListView) findViewById(R.id.user_listview);
		if (isapply) {
			adapter = new ApplyAdapter();
		} else {
			adapter = new PlanUserAdapter();
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void fillContent() {
		adapter.notifyDataSetChanged();
		// The empty test uses the list the current adapter shows, and the empty panel replaces the
		// list view; for example, a load that returns no applications shows only nonedata_panel.
		boolean empty = isapply ? applyDetails.isEmpty() : planList.isEmpty();
		noneView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11 is the success code the apply screen returns; applyingPlan is the row whose apply
		// button was tapped, so only that row changes to the completed text.
		if (REQUEST_APPLY == requestCode && 11 == resultCode) {
			if (applyingPlan != null) {
				applyingPlan.ihaveApply = true;
				adapter.notifyDataSetChanged();
			}
		} else if (REQUEST_WITNESS == requestCode && 11 == resultCode && data != null) {
			// The witness screen reports which partner plan was witnessed; every row with that id
			// is flagged, and a null toplanid flags none.
			String toplanid = data.getStringExtra("toplanid");
			for (PlanResult pr : planList) {
				if (pr.id != null && pr.id.equals(toplanid)) {
					pr.friendWitness = true;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 出行时间，例如 "2014-09-11 08:30-09:00"
	 */
	private String getPlanTime(String plandate, String earlisthour, String earlistminute,
			String lastesthour, String lastestminute) {
		// Each part is added only when it is present. For example, a blank date with "08", "30",
		// "09", "00" gives "08:30-09:00". The end time is shown only after a start time, and trim
		// drops the space left when only the date is given.
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(plandate)) {
			sb.append(plandate).append(" ");
		}
		if (StringUtils.isNotBlank(earlisthour) && StringUtils.isNotBlank(earlistminute)) {
			sb.append(earlisthour).append(":").append(earlistminute);
			if (StringUtils.isNotBlank(lastesthour) && StringUtils.isNotBlank(lastestminute)) {
				sb.append("-").append(lastesthour).append(":").append(lastestminute);
			}
		}
		return sb.toString().trim();
	}

	private void setUserHead(ImageView headImg, String sex, String photopath, String userid) {
		// The sex code picks the placeholder head ("2" female, "1" male, anything else including
		// null neutral); it is set before fillImageView, so a recycled row first drops the
		// previous user's image.
		if ("2".equals(sex)) {
			headImg.setImageResource(R.drawable.icon_default_head_female);
		} else if ("1".equals(sex)) {
			headImg.setImageResource(R.drawable.icon_default_head_male);
		} else {
			headImg.setImageResource(R.drawable.default_head);
		}
		FillImageFactory.fillImageView(headImg, photopath, userid);
	}

	/**
	 * 约定同路人和侯选同路人的列表
	 */
	class PlanUserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return planList.size();
		}

		@Override
		public Object getItem(int position) {
			return planList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row view gets a ViewHolder in its tag and a recycled one reuses it, so
				// every field below is set again for each position.
				convertView = layoutInflater.inflate(R.layout.activity_record_user_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PlanResult pr = planList.get(position);
			// Rows without a tuser get an empty nickname and the neutral head, and do nothing when
			// tapped.
			String nickname = pr.tuser != null ? pr.tuser.nickname : "";
			holder.userNameTv.setText(pr.getCombineRoleUserNameWay2(nickname));
			if (pr.tuser != null) {
				setUserHead(holder.userHeadImg, pr.tuser.sex, pr.tuser.userphotopath, pr.tuser.id);
			} else {
				holder.userHeadImg.setImageResource(R.drawable.default_head);
			}
			holder.startdateTv.setText(getPlanTime(pr.plandatestr, pr.earlisthour, pr.earlistminute,
					pr.lastesthour, pr.lastestminute));
			holder.startptTv.setText(Net.START_PT + pr.startaddr);
			holder.endptTv.setText(Net.END_PT + pr.destinationaddr);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pr.tuser != null) {
						Intent intent = new Intent(PlanuserDetailUI.this, UserDetailUI.class);
						intent.putExtra("touserid", pr.tuser.id);
						intent.putExtra("nickname", pr.tuser.nickname);
						intent.putExtra("photourl", pr.tuser.userphotopath);
						intent.putExtra("usertype", pr.usertype);
						startActivity(intent);
					}
				}
			});

			// In match mode only the apply button shows, otherwise only the witness button, so the
			// two never appear together.
			if (match) {
				// 侯选同路人：向对方的行程申请拼车
				holder.witnessBtn.setVisibility(View.GONE);
				holder.applyBtn.setVisibility(View.VISIBLE);
				// Once the user has applied, the button is disabled and its listener cleared,
				// since a recycled view could still carry another row's listener.
				if (pr.ihaveApply) {
					holder.applyBtn.setText(R.string.apply_pinche_complete);
					holder.applyBtn.setEnabled(false);
					holder.applyBtn.setOnClickListener(null);
				} else {
					holder.applyBtn.setText(R.string.apply_pinche);
					holder.applyBtn.setEnabled(true);
					holder.applyBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Remembered so that onActivityResult knows which row to mark as
							// applied.
							applyingPlan = pr;
							Intent intent = new Intent(PlanuserDetailUI.this, PinchePlanApplyNormalActivity.class);
							intent.putExtra("parentPlanId", parentPlanId);
							intent.putExtra("parentRegularid", parentRegularid);
							intent.putExtra("toplanid", pr.id);
							intent.putExtra("toregularid", pr.regularid);
							intent.putExtra("plantype", plantype);
							intent.putExtra("plandate", pr.plandatestr);
							// 拼车类型 is my role in my plan, its usertype: 1 他搭乘我的车(我开车),
							// 2 我搭乘他的车(我搭车), 3 我们一起拼车
							intent.putExtra("combinetype", usertype);
							startActivityForResult(intent, REQUEST_APPLY);
						}
					});
				}
			} else {
				// 约定同路人：请好友见证这次出行
				holder.applyBtn.setVisibility(View.GONE);
				holder.witnessBtn.setVisibility(View.VISIBLE);
				// friendWitness is set by onActivityResult after a successful witness, and the
				// button then stays disabled.
				if (pr.friendWitness) {
					holder.witnessBtn.setText("已见证");
					holder.witnessBtn.setEnabled(false);
					holder.witnessBtn.setOnClickListener(null);
				} else {
					holder.witnessBtn.setText("见证出行");
					holder.witnessBtn.setEnabled(true);
					holder.witnessBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PlanuserDetailUI.this, PlanWitnessUI.class);
							// planid is my plan and toplanid is the partner's plan.
							intent.putExtra("planid", planid);
							intent.putExtra("toplanid", pr.id);
							if (pr.tuser != null) {
								intent.putExtra("touserid", pr.tuser.id);
							}
							startActivityForResult(intent, REQUEST_WITNESS);
						}
					});
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView userHeadImg;
			TextView userNameTv;
			TextView startdateTv;
			TextView startptTv;
			TextView endptTv;
			Button witnessBtn;
			Button applyBtn;

			ViewHolder(View view) {
				userHeadImg = (ImageView) view.findViewById(R.id.user_head_img);
				userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
				startdateTv = (TextView) view.findViewById(R.id.startdate_tv);
				startptTv = (TextView) view.findViewById(R.id.startpt_tv);
				endptTv = (TextView) view.findViewById(R.id.endpt_tv);
				witnessBtn = (Button) view.findViewById(R.id.witness_btn);
				applyBtn = (Button) view.findViewById(R.id.apply_btn);
			}
		}
	}

	/**
	 * 申请人列表。Only the receiver of the applications may agree or refuse.
	 */
	class ApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return applyDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return applyDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_record_user_replay_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so that the click listeners below capture this row's own application.
			final ApplyDetail ad = applyDetails.get(position);
			holder.nicknameTv.setText(ad.nickname);
			holder.ageTv.setText(ad.age);
			setUserHead(holder.headImg, ad.sex, ad.userphotopath, ad.userid);
			holder.startdateTv.setText(getPlanTime(ad.plandatestr, ad.earlisthour, ad.earlistminute,
					ad.lastesthour, ad.lastestminute));
			holder.startPtTv.setText(Net.START_PT + ad.startaddr);
			holder.endPtTv.setText(Net.END_PT + ad.destinationaddr);
			// A missing day count is shown as 0.
			holder.applyDaysTv.setText("申请天数:" + (ad.applydays != null ? ad.applydays : 0));
			holder.applyCtxTv.setText(ad.applycontent);

			holder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlanuserDetailUI.this, UserDetailUI.class);
					intent.putExtra("touserid", ad.userid);
					intent.putExtra("nickname", ad.nickname);
					intent.putExtra("photourl", ad.userphotopath);
					intent.putExtra("usertype", ad.usertype);
					startActivity(intent);
				}
			});
			holder.applyCtxPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlanuserDetailUI.this, ViewdetailUI.class);
					intent.putExtra("title", "申请信息");
					// The whole ApplyDetail travels in the intent, so the detail and map screens
					// need no request of their own.
					intent.putExtra("applyDetail", ad);
					startActivity(intent);
				}
			});
			holder.viewMapTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlanuserDetailUI.this, ViewMapDetailUI.class);
					intent.putExtra("applydetail", ad);
					startActivity(intent);
				}
			});

			// On the sent side the user is the applicant, so there is nothing to answer.
			if (MyUnreplayActivity.SEND.equals(queryType)) {
				holder.agreeBtn.setVisibility(View.GONE);
				holder.denyBtn.setVisibility(View.GONE);
			} else {
				holder.agreeBtn.setVisibility(View.VISIBLE);
				holder.denyBtn.setVisibility(View.VISIBLE);
				holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap starts a new task; the row is removed only when the server
						// answers with type "1".
						new ApplyAgreeOrDenyTask(AGREE, ad).execute();
					}
				});
				holder.denyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ApplyAgreeOrDenyTask(DENY, ad).execute();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView headImg;
			TextView nicknameTv;
			TextView ageTv;
			TextView startdateTv;
			TextView startPtTv;
			TextView endPtTv;
			TextView applyDaysTv;
			TextView applyCtxTv;
			View applyCtxPanel;
			TextView viewMapTv;
			Button agreeBtn;
			Button denyBtn;

			ViewHolder(View view) {
				headImg = (ImageView) view.findViewById(R.id.userhead_img);
				nicknameTv = (TextView) view.findViewById(R.id.username_tv);
				ageTv = (TextView) view.findViewById(R.id.user_age_tv);
				startdateTv = (TextView) view.findViewById(R.id.startdate_tv);
				startPtTv = (TextView) view.findViewById(R.id.startpt_tv);
				endPtTv = (TextView) view.findViewById(R.id.endpt_tv);
				applyDaysTv = (TextView) view.findViewById(R.id.apply_days_tv);
				applyCtxTv = (TextView) view.findViewById(R.id.applycontent_tv);
				applyCtxPanel = view.findViewById(R.id.applyctx_panel);
				viewMapTv = (TextView) view.findViewById(R.id.viewmap_tv);
				agreeBtn = (Button) view.findViewById(R.id.agree_btn);
				denyBtn = (Button) view.findViewById(R.id.deny_btn);
			}
		}
	}

	/**
	 * 侯选同路人：我的方案详情中的匹配行程
	 */
	class LoadMatchPlanTask extends AsyncTask<Void, Void, Void> {
		/**
		 * type and msg hold the server's status and message; type "1" is success, and anything
		 * else, including null when the request failed, shows msg or a network-error toast.
		 */
		String type;
		String msg;
		ArrayList<PlanResult> matchPlanList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A successful response without candidates clears planList, and fillContent then shows
			// it as empty.
			if ("1".equals(type)) {
				planList.clear();
				if (matchPlanList != null) {
					planList.addAll(matchPlanList);
				}
				fillContent();
			} else {
				showCustomToast(StringUtils.isNotBlank(msg) ? msg : "网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Requests the detail of my plan with showCandidate "1"; only the matchPlanList of the
			// parsed result is used.
			String url = Net.URL + "phoneapp/myplan/viewMyPlanDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] { "userid", "planid",
					"showCandidate" }, userid, parentPlanId, "1");
			if (StringUtils.isNotBlank(content)) {
				// A parse error is dropped here; type keeps whatever was read before it, and a
				// null type leads to the error toast.
				try {
					JSONObject json = JSONObject.parseObject(content);
					if (json != null) {
						type = json.getString("type");
						msg = json.getString("msg");
						if ("1".equals(type)) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
								matchPlanList = JSONParseFactory.parsePlanResultJSONObject(data).matchPlanList;
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * 一条记录下待答复的申请
	 */
	class LoadApplyDetailTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;
		/**
		 * Filled on the background thread and copied into applyDetails only on success, so the
		 * adapter's list is changed only on the UI thread.
		 */
		ArrayList<ApplyDetail> tempLists = new ArrayList<ApplyDetail>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if ("1".equals(type)) {
				applyDetails.clear();
				applyDetails.addAll(tempLists);
				fillContent();
			} else {
				showCustomToast(StringUtils.isNotBlank(msg) ? msg : "网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/listUnReplyApplys.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// The type parameter carries queryType (received or sent), and toregularid carries the
			// record id from applyid.
			String content = HttpPostClient.sendReq(url, new String[] { "userid", "type",
					"toregularid" }, userid, queryType, applyid);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
						if ("1".equals(type)) {
							JSONArray data = obj.getJSONArray("data");
							if (data != null) {
								// Each array element becomes one ApplyDetail, and the server's
								// order is kept.
								for (int i = 0; i < data.size(); i++) {
									tempLists.add(JSONParseFactory.parseApplyDetailJSONObject(data.getJSONObject(i)));
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * 同意或拒绝一条申请。regularid is the applicant's side (ApplyDetail.id), toregularid is mine.
	 */
	class ApplyAgreeOrDenyTask extends AsyncTask<Void, Void, Void> {
		String msg;
		String type;
		int command;
		ApplyDetail ad;

		/**
		 * command is AGREE or DENY, and ad is the row being answered.
		 */
		ApplyAgreeOrDenyTask(int command, ApplyDetail ad) {
			this.command = command;
			this.ad = ad;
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
			if ("1".equals(type)) {
				showCustomToast("请求成功!");
				// The answered application leaves the list; when it was the last one, fillContent
				// shows the empty panel.
				applyDetails.remove(ad);
				fillContent();
			} else {
				showCustomToast(StringUtils.isNotBlank(msg) ? msg : "网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/applyAgreeOrRefuse.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// For example, agreeing sends command "1", regularid as the applicant's ad.id,
			// toregularid as this screen's applyid, and the applicant's combinetype.
			String content = HttpPostClient.sendReq(url, new String[] { "userid", "command",
					"regularid", "toregularid", "combinetype" },
					userid, command + "", ad.id, applyid, ad.combinetype);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
}
