/*
 * Shows the current user's trips that are waiting to be confirmed as completed or failed, loads
 * them from the server one page at a time, and lets the user settle each trip. GetloadMsgTask
 * posts userid, curPage and pageSize and fills the shared results list that MyAdapter draws;
 * curPage, pageSize, listView and the NONE/REFREASH/LOAD_MORE flags are inherited. The failure
 * button runs PlanOperationTask with operation "0", and the success button opens
 * SelectConfirmUserUI under APPRAISE_USER. After a successful operation a dialog offers an
 * appraisal, and every path back (either request code, or declining) reloads from page 1.
 */
package com.solvevan.pinche.activity.record;

import android.content.Context;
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
import com.solvevan.pinche.dialog.ConfirmDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

/**等待确认UI
 */
public class MyUnconfirmActivity extends BaseRecordActivity implements IActivity, XListView.IXListViewListener{

	/**
	 * Request code used when the success button opens SelectConfirmUserUI; any result for it
	 * reloads the list.
	 */
	public static final int APPRAISE_USER = 11;
	public static final String FAILURE = "0";
	/**
	 * Request code for AppraiseActivity; onActivityResult treats it the same as APPRAISE_USER.
	 */
	public static final int REQUESET_APPRAISE = 15;
	public static final String SUCCESS = "1";

	View noneView;
	MyAdapter adapter = null;
	/**
	 * Rows drawn by MyAdapter; first-page loads replace them and load-more appends to them, both
	 * in GetloadMsgTask.onPostExecute.
	 */
	ArrayList<PlanResult> results = new ArrayList<PlanResult>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		initViews();
		initEvents();
		// The first load uses NONE, the only flag that shows the loading dialog.
		new GetloadMsgTask(NONE).execute();
	}

	@Override
	public void initViews() {
		setCustomTitle("等待您确认是否已完成的出行");
		setBackbuttonVisible(true);
		noneView = findViewById(R.id.nonedata_panel);
		listView = (XListView)findViewById(R.id.record_listview);
		// Pull-up loading stays off until a full page comes back.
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
		// resultCode is ignored, so the list is fetched again from page 1 even if the user backed
		// out.
		if(requestCode==REQUESET_APPRAISE){
			curPage=1;
			new GetloadMsgTask(NONE).execute();
		}else if(requestCode==APPRAISE_USER){
			curPage=1;
			new GetloadMsgTask(NONE).execute();
		}
	}

	@Override
	public void onRefresh() {
		curPage=1;
		new GetloadMsgTask(REFREASH).execute();
	}

	@Override
	public void onLoadMore() {
		// curPage is raised before the task starts, and the task reads it while running in the
		// background.
		curPage++;
		new GetloadMsgTask(LOAD_MORE).execute();
	}

	/**
	 * Loads one page of unconfirmed plans; with NONE it shows a dialog and replaces the list, with
	 * REFREASH it replaces the list, and with LOAD_MORE it appends.
	 */
	class GetloadMsgTask extends AsyncTask<Void, Void, Void>{
		String msg,type;
		String content;
		/**
		 * Parsed items collect here off the UI thread and are merged into results only in
		 * onPostExecute, which runs on the UI thread.
		 */
		ArrayList<PlanResult> tempLists = null;
		int flag = 0;

		public GetloadMsgTask(int flag) {
			super();
			this.flag = flag;
			tempLists = new ArrayList<PlanResult>();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if(flag==NONE)showLoadingDialog("数据请求中....");
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL+"phoneapp/myplan/listMyUnconfirmPlans.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			// A blank response skips parsing, so tempLists stays empty and is handled as "no data"
			// later.
			content = HttpPostClient.sendReq(url, new String[]{"userid","curPage","pageSize"}, userid,curPage+"",pageSize+"");
			if(StringUtils.isNotBlank(content)){
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg  = obj.getString("msg");
					// Items are parsed only when type is "1"; in other cases just type and msg are
					// kept.
					if("1".equals(type)){
						JSONArray data = obj.getJSONArray("data");
						if(data!=null){
							for(int i=0;i<data.size();i++){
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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			onLoadComplete();
			// NONE and REFREASH replace the list, while LOAD_MORE keeps the rows already shown.
			if(flag!=LOAD_MORE)results.clear();
			if(tempLists!=null && !tempLists.isEmpty()){
				results.addAll(tempLists);
				// A page shorter than pageSize is the last one. For example, with a pageSize of
				// 10, a page of 7 items turns load-more off, while a page of 10 leaves it on.
				if(tempLists.size()<pageSize){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			}else{
				// When nothing was fetched, the no-data panel appears only if results is empty;
				// after a failed load-more, the earlier pages stay visible.
				if(results.isEmpty()){
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.VISIBLE);
				}else{
					noneView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				listView.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
				// The toast appears only when the server returned some text; an empty response
				// shows no message.
				if(StringUtils.isNotEmpty(content)){
					showCustomToast("没有数据了!");
				}
			}
		}
	}

	class MyAdapter extends BaseAdapter{

		String queryType;
		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}

		@Override
		public int getCount() {
			return results!=null ? results.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalViewHolder holder;
			if(convertView == null){
				// A row is inflated once and reused through the holder stored in its tag, and the
				// listeners are bound again on each call so they capture this position's pr.
				convertView = layoutInflater.inflate(R.layout.activity_record_global_item, null);
				holder = new GlobalViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GlobalViewHolder) convertView.getTag();
			}
			final PlanResult pr = results.get(position);

			// Tapping the detail panel or the whole row opens the same PlanDetailUI with the
			// plan's id and internal id.
			holder.planDetailPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyUnconfirmActivity.this,PlanDetailUI.class);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					intent.putExtra("titleresid", R.string.mytrack_item4);
					startActivity(intent);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyUnconfirmActivity.this,PlanDetailUI.class);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					intent.putExtra("titleresid", R.string.mytrack_item4);
					startActivity(intent);
				}
			});			

			String startdate = pr.plandatestr;
			// The time is added only when both the hour and the minute are present; for example,
			// hour "8" and minute "30" append " 8:30".
			if(StringUtils.isNotBlank(pr.earlisthour)&&StringUtils.isNotBlank(pr.earlistminute)){
				startdate+= " " + pr.earlisthour+":"+pr.earlistminute; 
			}
			holder.startdateTv.setText(startdate);
			holder.setRoleImageFlag(pr);
			// Each row hides switchPanel and shows the panel that holds the two operation buttons.
			holder.switchPanel.setVisibility(View.GONE);						
			holder.operationPanel.setVisibility(View.VISIBLE);

			holder.itemBtn1.setText("拼车失败");
			holder.itemBtn2.setText("拼车成功");

			holder.itemBtn1.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The failure request is sent only after the alert is confirmed; its null data
					// means only userid and planid are posted to the fail endpoint.
					DialogUtils.createAlertDialog(MyUnconfirmActivity.this, "确认拼车失败?", new Runnable() {
						@Override public void run() {
							String userid = SharedPreferencesUtil.getString("userid", "");
							new PlanOperationTask("0", userid, pr, null).execute();
						}
					});
				}
			});

			holder.itemBtn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Success makes no server call here; SelectConfirmUserUI receives the whole
					// plan, and its return comes back as APPRAISE_USER.
					Intent intent = new Intent(MyUnconfirmActivity.this,SelectConfirmUserUI.class);
					intent.putExtra("pr", pr);
					intent.putExtra("planpkid", pr.internalid);
					intent.putExtra("planid", pr.id);
					startActivityForResult(intent, APPRAISE_USER);
				}
			});

			return convertView;
		}
	}

	/**
	 * Posts either a confirm-complete ("1") or a confirm-fail ("0") request for one plan, then
	 * offers an appraisal if the server reports success.
	 */
	class PlanOperationTask extends AsyncTask<Void, Void, Void>{

		String confirmCompleteUrl  = "phoneapp/myplan/comfirmCompleteMyPlan.do";
		String comfirmFailMyPlanUrl= "phoneapp/myplan/comfirmFailMyPlan.do";
		String msg,userid,type,planid,operation;
		PlanResult pr;
		String data;

		public PlanOperationTask(String operation,String userid,PlanResult pr,String data) {
			super();
			this.operation = operation;
			this.userid = userid;
			this.pr = pr;
			this.data = data;
			// planid stays null when no plan is given.
			if(pr!=null)this.planid = pr.id;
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
			if("1".equals(type)){
				// Operation "1" gets the success title; any other value gets the failure title.
				String s = "1".equals(operation) ? "拼车成功!" : "拼车失败!";
				new ConfirmDialog(MyUnconfirmActivity.this, s, "是否进行评价?", new IDialogListener() {
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						// Choosing to appraise returns through onActivityResult as
						// REQUESET_APPRAISE, which reloads the list, and cancelling reloads it
						// directly, so the list is refreshed in both cases.
						if(IDialogEvent.SURE == event){//进行评价
							Intent intent = new Intent(MyUnconfirmActivity.this,AppraiseActivity.class);
							intent.putExtra("planid", pr.id);
							intent.putExtra("planpkid", pr.internalid);
							intent.putExtra("usertype", pr.usertype);
							startActivityForResult(intent, REQUESET_APPRAISE);
						}else{
							curPage=1;
							new GetloadMsgTask(NONE).execute();
						}
					}
				}).show();
			}else{
				// type stays null when the response was blank or could not be parsed; the server's
				// msg is shown if there is one, otherwise a generic network-error toast.
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL;
			// Only "1" and "0" add an endpoint path to the base Net.URL.
			if("1".equals(operation)){
				url+=confirmCompleteUrl;
			}else if("0".equals(operation)){
				url+=comfirmFailMyPlanUrl;
			}

			String content = "";
			// data is sent as a third field only when it is not blank; this screen always passes
			// null, so only userid and planid are posted.
			if(StringUtils.isNotBlank(data)){
				content=HttpPostClient.sendReq(url, new String[]{"userid","planid","data"}, userid,planid,data);
			}else{
				content=HttpPostClient.sendReq(url, new String[]{"userid","planid"}, userid,planid);
			}

			if(StringUtils.isNotBlank(content)){
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if(obj!=null){
						type = obj.getString("type");
						msg  = obj.getString("msg");
					}
				} catch (Exception e) {}
			}
			return null;
		}		
	}
}
