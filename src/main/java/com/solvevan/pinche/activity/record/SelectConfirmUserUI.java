/*
 * Lets the user mark, for each partner on a carpool plan, whether the trip with them happened,
 * then submits the confirmed partners. onCreate reads the plan and its id from the Intent, and
 * LoadPlanTask fetches the plan detail. Its partner list becomes planList, which MyAdapter
 * renders, and each row writes the user's choice back into PlanResult.isSelect. The confirm button
 * reads those flags, builds TPlanConfirminfo records and, after a dialog, runs PlanOperationTask
 * to post them as a JSON array. On success the task opens PlanCfirmCompleteUI for a result, and
 * onActivityResult closes this screen when that request code comes back.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.TPlanConfirminfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

import java.util.ArrayList;

/**
 * 拼车后挑选谁没有同行
 */
public class SelectConfirmUserUI extends BaseActivity implements IActivity {

	ListView listView;
	MyAdapter adapter = null;
	/**
	 * Plan passed in by the caller; only its id, internalid and usertype are read, all by
	 * PlanOperationTask.
	 */
	PlanResult paramPr;
	/**
	 * Posted to the detail request as text; it is -1 when the Intent lacks the extra, and is then
	 * sent as "-1".
	 */
	Integer planpkid;
	/**
	 * Plan returned by the server, null until a load succeeds; its id and regularid become planid
	 * and regularid on each confirmation record.
	 */
	PlanResult loadPlanResult;
	/**
	 * Partner entries shown in the list. The isSelect flag on each entry holds that row's choice:
	 * null until tapped, true after the success panel, false after the failure panel.
	 */
	ArrayList<PlanResult> planList;

	/**
	 * Operation codes that PlanOperationTask maps to the complete endpoint or the fail endpoint.
	 */
	public static final String SUCCESS = "1";
	public static final String FAILURE = "0";
	/**
	 * Request code for PlanCfirmCompleteUI; any return with this code ends this activity.
	 */
	public static final int REQUESET_APPRAISE = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_user_confirm);

		// Params come first because LoadPlanTask sends planpkid, and views come before the task
		// because its onPostExecute notifies the adapter.
		initParams();
		initViews();
		initEvents();

		new LoadPlanTask().execute();
	}

	public void initParams() {
		Intent intent = getIntent();
		paramPr = (PlanResult) intent.getSerializableExtra("pr");
		planpkid = intent.getIntExtra("planpkid", -1);
	}

	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("拼友确认");
		listView = (ListView) findViewById(R.id.user_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Counts rows explicitly marked false; rows never tapped (isSelect null) add
				// neither a record nor a count.
				int uncomplete = 0;
				ArrayList<TPlanConfirminfo> confirmInfo = new ArrayList<TPlanConfirminfo>();
				if (planList != null) {
					String userid = SharedPreferencesUtil.getString(
							"userid", "");
					TPlanConfirminfo info = null;
					for (PlanResult pr : planList) {
						if (pr.isSelect != null) {
							if (pr.isSelect) {
								// A row marked true but with no tuser is skipped without notice.
								if (pr.tuser != null) {
									info = new TPlanConfirminfo();
									// If the load failed, planid and regularid stay unset on the
									// record.
									if (loadPlanResult != null) {
										info.planid = loadPlanResult.id;
										info.regularid = loadPlanResult.regularid;
									}
									info.userid = userid;
									info.touserid = pr.tuser.id;
									info.toplanid = pr.id;
									info.toregularid = pr.regularid;
									confirmInfo.add(info);
								}
							} else {
								uncomplete++;
							}
						}
					}
				}
				// With no confirmed partner, the screen closes when at least one row was rejected;
				// otherwise it asks the user to choose. For example, rows false, false and unset
				// give uncomplete 2 and finish with no request, while rows true, false and unset
				// give one record and go on to submit.
				if (confirmInfo.isEmpty()) {
					if (uncomplete > 0) {
						finish();
					} else {
						showCustomToast("请确认与你同行的拼友!");
					}
				} else {// 提交时 才 转成json!
					JSONArray dataArray = new JSONArray();
					JSONObject object = null;
					if (confirmInfo != null) {
						for (TPlanConfirminfo info : confirmInfo) {
							object = info.toJSON();
							dataArray.add(object);
						}
					}
					// The JSON is built here and captured by the dialog callback, so choices
					// changed after the dialog opens are not sent.
					final String postdata = dataArray.toJSONString();
					final PlanResult pr = paramPr;
					DialogUtils.createAlertDialog(SelectConfirmUserUI.this,
							"确认拼车成功?", new Runnable() {
								@Override
								public void run() {
									String userid = SharedPreferencesUtil
											.getString("userid",
													"");
									// Only SUCCESS is used here, so the complete endpoint receives
									// the data array.
									new PlanOperationTask(SUCCESS, userid, pr,
											postdata).execute();
								}
							});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request closes the screen, whatever resultCode is.
		if (REQUESET_APPRAISE == requestCode) {
			finish();
		}
	}

	/**
	 * Loads the plan detail and its partner list. Fields are assigned in onPostExecute on the UI
	 * thread, and the list is refreshed there only when type is "1".
	 */
	class LoadPlanTask extends AsyncTask<Void, Void, Void> {
		/**
		 * type and msg stay null when the request returns nothing or parsing throws, which sends
		 * onPostExecute to the generic network toast.
		 */
		String type;
		String msg;
		PlanResult parsedPlan;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// planList is replaced only when data parsed; a type of "1" with no data still
			// refreshes the adapter against the previous list.
			if ("1".equals(type)) {
				if (parsedPlan != null) {
					loadPlanResult = parsedPlan;
					planList = parsedPlan.planList;
				}
				adapter.notifyDataSetChanged();
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/myplan/viewMyPlanDetail.do";
			String userid = SharedPreferencesUtil.getString(
					"userid", "");
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "planpkid" }, userid, planpkid + "");

			if (StringUtils.isNotBlank(content)) {
				// Any parse error is swallowed, and the fields keep whatever they already held.
				try {
					// 解析
					JSONObject json = JSONObject.parseObject(content);
					if (json != null) {
						type = json.getString("type");
						msg = json.getString("msg");

						if ("1".equals(type)) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
								parsedPlan = JSONParseFactory
										.parsePlanResultJSONObject(data);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While planList is null the count is 0, so getView is never asked for a row before a
			// load.
			return planList != null ? planList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the PlanResult; code that needs the entry reads planList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_record_user_confirm_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position is below getCount here, so planList is non-null.
			final PlanResult pr = planList.get(position);
			if (pr.tuser != null) {
				String nickname = pr.getCombineRoleUserNameWay2(pr.tuser.nickname);
				holder.userNameTv.setText(nickname);
				holder.userPhoneTv.setText(pr.tuser.phone);
				if (pr.tuser.isFemale()) {
					holder.userHeadImg
							.setImageResource(R.drawable.icon_default_head_female);
				} else if (pr.tuser.isMale()) {
					holder.userHeadImg
							.setImageResource(R.drawable.icon_default_head_male);
				} else {
					holder.userHeadImg.setImageResource(R.drawable.default_head);
				}
				// A default head picked by gender is set first; FillImageFactory then gets the
				// photo path and user id.
				FillImageFactory.fillImageView(holder.userHeadImg,
						pr.tuser.userphotopath, pr.tuser.id);
				holder.userHeadImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SelectConfirmUserUI.this, UserDetailUI.class);
						intent.putExtra("touserid", pr.tuser.id);
						intent.putExtra("photourl", pr.tuser.userphotopath);
						intent.putExtra("nickname", pr.tuser.nickname);
						startActivity(intent);
					}
				});
			} else {
				// Clears text and the click handler so a recycled view does not keep the previous
				// partner's data.
				holder.userNameTv.setText("");
				holder.userPhoneTv.setText("");
				holder.userHeadImg.setImageResource(R.drawable.default_head);
				holder.userHeadImg.setOnClickListener(null);
			}
			final ImageView successImg = holder.successImg;
			final ImageView failureImg = holder.failureImg;
			// Icons are redrawn from isSelect on every bind, because the view may be recycled from
			// another row.
			if (pr.isSelect != null) {
				if (pr.isSelect.booleanValue()) {
					successImg.setImageResource(R.drawable.icon_success_sel);
					failureImg.setImageResource(R.drawable.icon_failure_nor);
				} else {
					successImg.setImageResource(R.drawable.icon_success_nor);
					failureImg.setImageResource(R.drawable.icon_failure_sel);
				}
			} else {
				successImg.setImageResource(R.drawable.icon_success_nor);
				failureImg.setImageResource(R.drawable.icon_failure_nor);
			}
			// Listeners are reattached on each bind and capture this row's pr and icons; the
			// choice is stored in pr.isSelect so it outlives the view and is what the confirm
			// button reads.
			holder.successPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pr.isSelect = true;
					successImg.setImageResource(R.drawable.icon_success_sel);
					failureImg.setImageResource(R.drawable.icon_failure_nor);
				}
			});
			holder.failurePanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pr.isSelect = false;
					successImg.setImageResource(R.drawable.icon_success_nor);
					failureImg.setImageResource(R.drawable.icon_failure_sel);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView userHeadImg;
			TextView userNameTv;
			TextView userPhoneTv;
			View successPanel;
			View failurePanel;
			ImageView successImg;
			ImageView failureImg;

			/**
			 * Looks up the row's child views once, so later binds reuse them through the tag.
			 */
			ViewHolder(View view) {
				userHeadImg = (ImageView) view.findViewById(R.id.user_head_img);
				userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
				userPhoneTv = (TextView) view.findViewById(R.id.user_phone_tv);
				successPanel = view.findViewById(R.id.success_panel);
				failurePanel = view.findViewById(R.id.failure_panel);
				successImg = (ImageView) view.findViewById(R.id.success_img);
				failureImg = (ImageView) view.findViewById(R.id.failure_img);
			}
		}
	}

	/**
	 * 方案操作
	 */
	class PlanOperationTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;
		/**
		 * Both paths are appended to Net.URL in doInBackground.
		 */
		String confirmCompleteUrl = "phoneapp/myplan/comfirmCompleteMyPlan.do";
		String comfirmFailMyPlanUrl = "phoneapp/myplan/comfirmFailMyPlan.do";
		String operation;
		String userid;
		String planid;
		String data;
		PlanResult pr;

		public PlanOperationTask(String operation, String userid,
				PlanResult pr, String data) {
			this.operation = operation;
			this.userid = userid;
			this.pr = pr;
			this.data = data;
			// planid stays null when pr is null.
			if (pr != null) {
				this.planid = pr.id;
			}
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
			// pr must be non-null on success, because its internalid and usertype are read for the
			// next screen.
			if ("1".equals(type)) {
				Intent intent = new Intent(SelectConfirmUserUI.this,
						PlanCfirmCompleteUI.class);
				intent.putExtra("planpkid", pr.internalid);
				intent.putExtra("usertype", pr.usertype);
				startActivityForResult(intent, REQUESET_APPRAISE);
				finish();
			} else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			} else {
				showCustomToast("网络异常!");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL;
			// An operation other than SUCCESS or FAILURE leaves url as the bare Net.URL.
			if (SUCCESS.equals(operation)) {
				url += confirmCompleteUrl;
			} else if (FAILURE.equals(operation)) {
				url += comfirmFailMyPlanUrl;
			}
			String content = null;
			// The data parameter is sent only when non-blank; otherwise only userid and planid are
			// posted.
			if (StringUtils.isNotBlank(data)) {
				content = HttpPostClient.sendReq(url, new String[] { "userid",
						"planid", "data" }, userid, planid, data);
			} else {
				content = HttpPostClient.sendReq(url, new String[] { "userid",
						"planid" }, userid, planid);
			}
			// Exceptions while parsing are swallowed, leaving type and msg null so a toast is
			// shown instead.
			if (StringUtils.isNotBlank(content)) {
				try {
					// 解析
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
