/*
 * Lists the user's successful trip plans in a paged, pull-to-refresh list, with a per-row button
 * that opens the rating screen. Each load runs a GetloadMsgTask that requests page curPage from
 * the server and builds PlanResult items off the UI thread. On the UI thread the task either
 * replaces or appends to the shared results list, which MyAdapter renders. The flag given to the
 * task decides whether a loading dialog appears and whether earlier rows are kept.
 */
package com.solvevan.pinche.activity.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

/**
 * 我的成功列表显示
 */
public class MySuccessActivity extends BaseRecordActivity implements IActivity,
		XListView.IXListViewListener {

	MyAdapter adapter = null;
	ArrayList<PlanResult> results = new ArrayList<PlanResult>();
	View noneView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_record_list);
		initViews();
		initEvents();
		// The first load uses NONE, which is the only flag that shows the loading dialog.
		new GetloadMsgTask(NONE).execute();
	}

	@Override
	public void initViews() {
		setCustomTitle("成功的出行方案");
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
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 comes from the rating button below. The list reloads from page 1 only
		// when the rating screen also returns 11.
		if (11 == requestCode && 11 == resultCode) {
			curPage = 1;
			new GetloadMsgTask(NONE).execute();
		}
	}

	@Override
	public void onRefresh() {
		curPage = 1;
		new GetloadMsgTask(REFREASH).execute();
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced before the task reads it, so the task requests the next page.
		curPage++;
		new GetloadMsgTask(LOAD_MORE).execute();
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
			// Returns the position rather than the PlanResult; rows read results directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_record_global_item, null);
				holder = new GlobalViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GlobalViewHolder) convertView.getTag();
			}

			// Captured as final for the listeners below; they are rebound on every call because
			// recycled rows would otherwise open an earlier plan.
			final PlanResult pr = results.get(position);

			holder.planDetailPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(MySuccessActivity.this, PlanDetailUI.class);
					intent.putExtra("showShare", true);
					intent.putExtra("titleresid", R.string.mytrack_item5);
					intent.putExtra("planid", pr.id);
					startActivity(intent);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(MySuccessActivity.this, PlanDetailUI.class);
					intent.putExtra("showShare", true);
					intent.putExtra("titleresid", R.string.mytrack_item5);
					intent.putExtra("planid", pr.id);
					startActivity(intent);
				}
			});

			holder.applyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(MySuccessActivity.this, AppraisePlanActivity.class);
					intent.putExtra("planid", pr.id);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("usertype", pr.usertype);
					startActivityForResult(intent, 11);
				}
			});

			String startdate = pr.plandatestr;
			// The time is appended only when both hour and minute are present, e.g. "<plandatestr>
			// 08:30".
			if (StringUtils.isNotBlank(pr.earlisthour) && StringUtils.isNotBlank(pr.earlistminute)) {
				startdate += " " + pr.earlisthour + ":" + pr.earlistminute;
			}
			holder.startdateTv.setText(startdate);

			// 设置用户头像标记
			holder.setRoleImageFlag(pr);

			// 设置底边框是否显示
			holder.endptLine.setVisibility(View.GONE);

			// 设置发送和接收方案
			holder.switchPanel.setVisibility(View.GONE);

			holder.operationPanel.setVisibility(View.GONE);

			// 已评价人数等于拼车人数时按钮置灰
			int evalNum = pr.evaluateUserNum == null ? 0 : pr.evaluateUserNum;
			// Compares the rated count as text with combineMember, e.g. 3 against "3" greys the
			// button, while 2 against "3" keeps it orange; a null count counts as 0.
			if (String.valueOf(evalNum).equals(pr.combineMember)) {
				// Padding is saved before and restored after setBackgroundResource, because a new
				// background drawable can replace the view's padding.
				ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(holder.applyBtn);
				holder.applyBtn.setBackgroundResource(R.drawable.button_light_gray);
				holder.applyBtn.setTextColor(getResources().getColor(R.color.c555));
				ViewPaddingUtils.setViewPadding(holder.applyBtn, padding);
			} else {
				ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(holder.applyBtn);
				holder.applyBtn.setBackgroundResource(R.drawable.button_orange);
				holder.applyBtn.setTextColor(getResources().getColor(R.color.white));
				ViewPaddingUtils.setViewPadding(holder.applyBtn, padding);
			}
			holder.applyBtn.setText("评价详情 "
					+ (pr.evaluateUserNum == null ? "0" : String.valueOf(pr.evaluateUserNum))
					+ "/" + pr.combineMember);
			holder.planNumLine.setVisibility(View.VISIBLE);
			holder.planNumPanel.setVisibility(View.VISIBLE);
			return convertView;
		}
	}

	/**
	 * 加载数据
	 * */
	class GetloadMsgTask extends AsyncTask<Void, Void, Void> {

		String type;
		String msg;
		String content;
		ArrayList<PlanResult> tempLists = null;
		int flag;

		/**
		 * Each task gets a fresh tempLists, so pages from separate requests never mix before
		 * onPostExecute merges them.
		 */
		public GetloadMsgTask(int flag) {
			super();
			this.flag = flag;
			tempLists = new ArrayList<PlanResult>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 请求网络加载数据
			if (flag == NONE) {
				showLoadingDialog("数据请求中....");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();

			onLoadComplete();
			// Refresh and initial loads replace the rows; only LOAD_MORE appends.
			if (flag != LOAD_MORE) {
				results.clear();
			}

			if (tempLists != null && !tempLists.isEmpty()) {
				results.addAll(tempLists);

				// A page shorter than pageSize is taken as the last one, so pull-to-load is turned
				// off; a full page enables it.
				if (tempLists.size() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (results.isEmpty()) {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				} else {
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				listView.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
				// "No more data" is shown only when the server replied but gave no rows; an empty
				// response shows nothing.
				if (StringUtils.isNotEmpty(content)) {
					showCustomToast("没有数据了!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			final String URL = Net.URL
					+ "phoneapp/myplan/listMySuccessfulPlans.do";
			final String userid = SharedPreferencesUtil.getString("userid", "");
			// curPage is read here on the worker thread, so it uses whatever value the caller set
			// just before execute.
			content = HttpPostClient.sendReq(URL, new String[] { "userid", "curPage",
					"pageSize" }, userid, curPage + "", pageSize + "");
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					// A null parse result or malformed reply throws here and is swallowed below,
					// leaving tempLists empty and leading onPostExecute down the empty branch.
					type = obj.getString("type");
					msg = obj.getString("msg");
					if ("1".equals(type)) {
						JSONArray data = obj.getJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								JSONObject item = data.getJSONObject(i);
								PlanResult info = JSONParseFactory.parsePlanResultJSONObject(item);
								tempLists.add(info);
							}
						}
					}
				} catch (Exception e) {
				}

			}
			return null;
		}
	}
}
