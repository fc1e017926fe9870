/*
 * Shows the signed-in user's unexecuted trip plans as a paged, pull-to-refresh list.
 * GetNetdataTask posts userid, curPage and pageSize, parses the returned rows into PlanResult
 * objects, and merges them into the shared results list that MyAdapter renders. Tapping a row or
 * its apply button runs GetPlanTask, which fetches that plan's detail with candidates and opens
 * PlanuserDetailUI. The detail panel instead opens PlanDetailUI for a result, and any returning
 * result reloads page one. curPage, pageSize, listView and the load-mode constants are inherited
 * rather than declared here.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.ClockTask;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

public class MyUnexecutPlanActivity extends BaseRecordActivity implements IActivity {

	LayoutInflater layoutInflater = null;
	MyAdapter adapter = null;
	/**
	 * Backing list for the adapter; it is read and changed only on the UI thread, from
	 * onPostExecute, onPreExecute and getView.
	 */
	ArrayList<PlanResult> results = new ArrayList<PlanResult>();
	View noneView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_record_list);
		initViews();
		initEvents();
		// The initial load uses the NONE mode, the only mode that shows the loading dialog.
		new GetNetdataTask(NONE).execute();
	}

	@Override
	public void initViews() {
		setCustomTitle("待执行的出行约定");
		setBackbuttonVisible(true);
		noneView = findViewById(R.id.nonedata_panel);
		listView = (XListView) findViewById(R.id.record_listview);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a started activity triggers a reload from the first page, whatever the
		// request or result code.
		curPage = 1;
		new GetNetdataTask(NONE).execute();
	}

	class GetNetdataTask extends AsyncTask<Void, Void, Void> {

		String msg;
		String type;
		String content;
		/**
		 * Holds only the page fetched by this task; it is merged into results on the UI thread so
		 * the background thread never touches the adapter's list.
		 */
		ArrayList<PlanResult> tempLists = null;
		// 0: initial load, 1: pull refresh, 2: load more
		int flag;

		public GetNetdataTask(int flag) {
			this.flag = flag;
			tempLists = new ArrayList<PlanResult>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (flag == NONE) {
				showLoadingDialog("数据请求中....");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			onLoadComplete();

			// Old rows are dropped only on a successful initial load or refresh. A load-more
			// appends, and a failed refresh keeps the rows already shown.
			if (flag != LOAD_MORE && "1".equals(type)) {
				results.clear();
			}

			if (tempLists != null && !tempLists.isEmpty()) {
				// The new page goes to ClockTask and initTipsTask before it is merged into the
				// list.
				ClockTask task = new ClockTask(MyUnexecutPlanActivity.this, tempLists);
				task.initTipsTask();
				results.addAll(tempLists);
				// A short page ends paging. For example, with a pageSize of 10, a page of 7 rows
				// disables pull-to-load, while a page of exactly 10 keeps it on for another
				// request.
				if (tempLists.size() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			} else {
				// The empty panel replaces the list only when nothing has been collected at all.
				// An empty page after earlier pages leaves those rows visible.
				if (results.isEmpty()) {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				} else {
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				listView.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
				// The toast needs a non-empty response, so a request that returned no content at
				// all shows no message.
				if (StringUtils.isNotEmpty(content)) {
					showCustomToast("没有数据了!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Net.URL);
			sb.append("phoneapp/myplan/listMyUnexecutPlans.do");
			String actionurl = sb.toString();
			String userid = SharedPreferencesUtil.getString("userid", "");

			String parameterkey[] = { "userid", "curPage", "pageSize" };
			String parametervalue[] = { userid, "" + curPage, "" + pageSize };

			// content is kept in a field so onPostExecute can tell an empty reply from an empty
			// page.
			content = HttpPostClient.sendReq(actionurl, parameterkey, parametervalue);
			boolean blankFlag = StringUtils.isNotBlank(content);

			// Parse errors are swallowed. Rows parsed before the error stay in tempLists, and type
			// stays null if the error came first, so nothing is cleared.
			try {
				if (blankFlag) {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
					if ("1".equals(type)) {

						JSONArray array = obj.getJSONArray("data");

						if (array != null) {
							for (int i = 0; i < array.size(); i++) {
								JSONObject jobj = array.getJSONObject(i);
								PlanResult info = JSONParseFactory.parsePlanResultJSONObject(jobj);
								tempLists.add(info);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

	}

	class GetPlanTask extends AsyncTask<Void, Void, Void> {
		String msg;
		String planid;
		String type;
		PlanResult planResult;

		GetPlanTask(String planid) {
			this.planid = planid;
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
			// Navigation needs both a success type and a parsed data object. Otherwise the
			// server's msg is shown, or a network-error toast if msg is blank.
			if ("1".equals(type) && planResult != null) {
				Intent intent = new Intent(MyUnexecutPlanActivity.this, PlanuserDetailUI.class);
				intent.putExtra("titleresid", R.string.mytrack_item3);
				intent.putExtra("planid", planid);
				// Only the parsed plan's planList is forwarded. The detail screen receives the
				// plan id separately from the tapped row.
				intent.putExtra("planList", planResult.planList);
				intent.putExtra("match", false);
				intent.putExtra("title", "约定同路人");
				startActivity(intent);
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
			StringBuilder sb = new StringBuilder();
			sb.append(Net.URL);
			sb.append("phoneapp/myplan/viewMyPlanDetail.do");
			String actionurl = sb.toString();
			String userid = SharedPreferencesUtil.getString("userid", "");
			String parameterkey[] = { "userid", "planid", "showCandidate" };
			// showCandidate is sent as "1" for the detail request.
			String parametervalue[] = { userid, planid, "1" };
			String content = HttpPostClient.sendReq(actionurl, parameterkey, parametervalue);

			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					if (json != null) {
						type = json.getString("type");
						msg = json.getString("msg");
						if ("1".equals(type)) {
							JSONObject data = json.getJSONObject("data");
							if (data != null) {
								planResult = JSONParseFactory.parsePlanResultJSONObject(data);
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

		String queryType;

		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}

		@Override
		public int getCount() {
			return results != null ? results.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the PlanResult; callers that need the row
			// read results directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is cached in the view's tag so recycled rows skip findViewById-style
			// setup.
			final GlobalViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_record_global_item, null);
				holder = new GlobalViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GlobalViewHolder) convertView.getTag();
			}

			final PlanResult pr = results.get(position);

			// Listeners are rebound on every call because convertView is recycled; each closure
			// must capture the PlanResult for the current position, not one from an earlier
			// binding.
			holder.planDetailPanel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyUnexecutPlanActivity.this, PlanDetailUI.class);
					intent.putExtra("showShare", true);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					intent.putExtra("titleresid", R.string.mytrack_item3);
					// The string resource id doubles as the request code; onActivityResult does
					// not check it.
					startActivityForResult(intent, R.string.mytrack_item3);
				}
			});

			holder.applyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new GetPlanTask(pr.id).execute();
				}
			});

			// Tapping anywhere else on the row behaves like the apply button.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new GetPlanTask(pr.id).execute();
				}
			});

			String startdate = pr.plandatestr;
			// Time is appended only when both parts are present. For example, plandatestr "D" with
			// hour "08" and minute "30" gives "D 08:30", while a blank minute leaves just "D".
			if (StringUtils.isNotBlank(pr.earlisthour) && StringUtils.isNotBlank(pr.earlistminute)) {
				startdate += " " + pr.earlisthour + ":" + pr.earlistminute;
			}

			holder.startdateTv.setText(startdate);
			holder.setRoleImageFlag(pr);
			// Parts of the shared row layout that do not apply to this list are hidden; only the
			// plan-count line and panel are shown.
			holder.endptLine.setVisibility(View.GONE);
			holder.detailLine.setVisibility(View.GONE);
			holder.switchPanel.setVisibility(View.GONE);
			holder.operationPanel.setVisibility(View.GONE);
			holder.itemBtn1.setVisibility(View.GONE);
			holder.itemBtn2.setVisibility(View.GONE);
			// The apply button's label carries combineMember, the count of plans already matched.
			holder.applyBtn.setText("已约定" + pr.combineMember + "条");
			holder.planNumLine.setVisibility(View.VISIBLE);
			holder.planNumPanel.setVisibility(View.VISIBLE);
			return convertView;
		}

	}

	@Override
	public void onRefresh() {
		// Refresh restarts paging at the first page.
		curPage = 1;
		new GetNetdataTask(REFREASH).execute();
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced before the request, so the task sends the next page number.
		curPage++;
		new GetNetdataTask(LOAD_MORE).execute();
	}

	/**
	 * Posts the plan id to planOnMyWay.do and, on a success type, removes that PlanResult from
	 * results and refreshes the adapter. On failure it toasts the server msg or a network error.
	 */
	class StartplanTask extends AsyncTask<Void, Void, Void> {
		String msg;
		String type;
		PlanResult pr;
		String planid;

		public StartplanTask(PlanResult pr) {
			this.pr = pr;
			// A null PlanResult leaves planid null, and that null is still sent as the parameter
			// value.
			if (pr != null) {
				this.planid = pr.id;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("数据请求中....");
			results.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Net.URL);
			sb.append("phoneapp/myplan/planOnMyWay.do");
			String actionurl = sb.toString();
			String userid = SharedPreferencesUtil.getString("userid", "");
			String parameterkey[] = { "userid", "planid" };
			String parametervalue[] = { userid, planid };
			String content = HttpPostClient.sendReq(actionurl, parameterkey, parametervalue);
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if ("1".equals(type)) {
				showCustomToast("操作成功!");
				// Removal uses the PlanResult instance held by the task, so it matches only that
				// same object in results.
				results.remove(pr);
				adapter.notifyDataSetChanged();
			} else {
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}

		}

	}

}
