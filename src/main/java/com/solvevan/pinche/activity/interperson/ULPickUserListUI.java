/*
 * Shows the friends the server has marked as included in the comparison, loaded page by page, and
 * lets the user remove one entry or all of them, or open a picker screen to add more. onCreate
 * builds the views, wires the buttons and starts LoadContactTask for page 1. Pulling up for more
 * loads the next page and appends it to the shared results list. ExTask removes one entry and
 * DeleteAllTask clears them all. Returning from the picker resets paging and reloads. Background
 * methods only fill each task's own fields, and results and the adapter are changed on the UI
 * thread.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.TFriendInfoRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.DialogUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ULPickUserListUI extends BaseActivity implements IActivity, XListView.IXListViewListener{
	/**
	 * curPage is 1-based and is sent with pageSize on every list request; pageSize also decides
	 * whether another page may exist.
	 */
	int curPage = 1, pageSize = 15;
	XListView listView = null;
	MyAdapter adapter = null;
	TextView selectNumTv = null;
	Button buttonRight = null;
	
	View noneDataPanel = null;
	/**
	 * The single backing list for the adapter: page loads append to it, ExTask removes from it,
	 * and delete-all and the reload after the picker clear it.
	 */
	ArrayList<TFriendInfoRs> results = new ArrayList<TFriendInfoRs>();
	String ordertype; //排序类型
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_pickuserlist);
		initViews();
		initEvents();
		fillContent();
		// Runs after initViews because onPostExecute touches listView, adapter and noneDataPanel.
		new LoadContactTask().execute();
	}

	@Override
	public void initViews() {
		setCustomTitle("选择哪些号码纳入比对范围");
		setBackbuttonVisible(true);
		selectNumTv = (TextView)findViewById(R.id.select_num_tv);
		
		buttonRight = (Button)findViewById(R.id.button_right);
		buttonRight.setText("全删");
		buttonRight.setVisibility(View.VISIBLE);
		
		noneDataPanel =  findViewById(R.id.nonedata_panel);
		listView = (XListView)findViewById(R.id.user_listview);
		listView.setXListViewListener(this);
		// Pull-to-refresh is off, so new rows arrive only through load-more paging or the reload
		// after the picker returns.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        
	}

	public void fillContent(){
		
	}
	@Override
	public void initEvents() {
		buttonRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.createAlertDialog(ULPickUserListUI.this, "确定删除所有?", 	new Runnable() {
					
					@Override
					public void run() {
						// The check runs after the user confirms and looks only at the rows loaded
						// so far, so with nothing loaded no request is sent.
						if(results.isEmpty()){
							showCustomToast("没有记录!");
						}else{
							new DeleteAllTask().execute();	 
						}
					}
				});
				
			}
		});
		findViewById(R.id.addnew_panel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ULPickUserListUI.this, ULPickUserUI.class); 
				// Request code 11 must match the check in onActivityResult, or returning from the
				// picker will not reload the list.
				startActivityForResult(intent, 11);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so a cancelled picker also reloads. Paging is reset and
		// the list cleared first so the fresh page 1 is not appended after stale rows.
		if(11 == requestCode){
			curPage = 1;
			results.clear();
			adapter.notifyDataSetChanged();
			new LoadContactTask().execute();
		}
	}

	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder stored as the view's tag, so every field
			// must be set again on each bind.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.activity_user_relation_friend_delitem, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TFriendInfoRs rs = results.get(position);
			holder.userNameTv.setText(rs.friendshowname);
			holder.userPhoneTv.setText(rs.friendcellphone);
			// Resets to the default head first, so a recycled row does not keep the previous
			// friend's photo when this friend has no photo path.
			holder.userHeadImg.setImageResource(R.drawable.default_head);
			
			if(StringUtils.isNotBlank(rs.friendphotopath))
			FillImageFactory.fillImageView(holder.userHeadImg, rs.friendphotopath);
			// The listener is set again on each bind so it captures this row's rs rather than the
			// one the recycled view last showed.
			holder.selectOperationPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtils.createAlertDialog(ULPickUserListUI.this, "确认删除?", 	new Runnable() {
						
						@Override
						public void run() {
							new ExTask(rs).execute();
						}
					});
				}
			});

			return convertView;
		}

		class ViewHolder {
			View selectOperationPanel;
			ImageView userHeadImg, checkImg;
			TextView userNameTv, userPhoneTv;

			ViewHolder(View view) {
				selectOperationPanel = view.findViewById(R.id.select_operation_panel);
				userHeadImg = (ImageView)view.findViewById(R.id.user_head_img);
				checkImg = (ImageView)view.findViewById(R.id.select_user_img);
				userNameTv = (TextView)view.findViewById(R.id.name_tv);
				userPhoneTv = (TextView)view.findViewById(R.id.phone_tv);
			}
		}
	}
	
	
	
	/**
	 * 加载已纳入比对范围的好友列表的任务
	 */
	class LoadContactTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Collects only this page's rows off the UI thread; they are merged into results in
		 * onPostExecute.
		 */
		ArrayList<TFriendInfoRs> tempLists = null;
		String type, msg;

		public LoadContactTask() {
			tempLists = new ArrayList<TFriendInfoRs>();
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
			// Called on both success and failure so the list's load-more footer always stops
			// spinning.
			onLoadComplete();
			if ("1".equals(type)) {
				results.addAll(tempLists);
				// A short page means the last page. For example, 15 rows keep load-more enabled
				// and 7 rows disable it. A null data array leaves 0 rows, which also disables it.
				if(tempLists.size() < pageSize ){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				
				
				if (results.isEmpty()) {
					listView.setVisibility(View.VISIBLE);
					noneDataPanel.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noneDataPanel.setVisibility(View.GONE);
				}
			} else {
				// On failure the page number rolls back so the next pull retries the same page.
				// For example, if page 3 fails, curPage returns to 2 and the next pull raises it
				// to 3 again. It never drops below 1.
				if (curPage > 1) {
					curPage--;
				}
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			String userid = SharedPreferencesUtil.getString("userid", "");
			String url = Net.URL + "phoneapp/social/listFriendsByCompareFlag.do";
			// compareFlag "1" limits the server list to friends already in the comparison; the
			// page values are the current fields at run time.
			String content = HttpPostClient.sendReq(url, new String[]{"userid", "compareFlag","curPage","pageSize"}, 
					userid, "1",  curPage+"", pageSize+"");
			if (StringUtils.isNotBlank(content)) {
				// A parse error before type is read leaves type null and takes the failure path.
				// An error inside the row loop leaves type "1" with only the rows parsed so far.
				try {
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					if ("1".equals(type)) {
						JSONArray data = json.getJSONArray("data");
						// A success with no data array is treated as an empty final page by
						// onPostExecute.
						if(data == null){ //获得数据为空的情况
							return null;						
						}
						for (int i = 0; i < data.size(); i++) {
							TFriendInfoRs rs = JSONParseFactory.parseTFriendInfo(data.getJSONObject(i));
							tempLists.add(rs);
						}
						return null;
					}
				} catch (Exception e) {
				}
			}
			
			return null;
		}

	}
	
	
	class ExTask extends AsyncTask<Void, Void, Void>{
		/**
		 * deldata is the JSON array string of friend ids sent to the server.
		 */
		String type, msg,deldata;
		TFriendInfoRs rs;
		public ExTask(TFriendInfoRs rs){
			this.rs = rs;
			if(rs != null){
				JSONArray array  = new JSONArray();
				// Wraps the single friend id in a one-element JSON array so one delete uses the
				// same batch endpoint format.
				array.add(rs.id);
				deldata = array.toJSONString();
			}
		}

		/**
		 * This constructor leaves rs null, so on success onPostExecute clears the whole list
		 * instead of removing one entry.
		 */
		public ExTask(String deldata){
			this.deldata = deldata;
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
				showCustomToast("更新成功!");
				if(rs != null){
					// rs is the same object taken from results in getView, so remove finds it.
					results.remove(rs);
				}else{
					results.clear();
				}
				adapter.notifyDataSetChanged();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}


		@Override
		protected Void doInBackground(Void... params) {

			String userid = SharedPreferencesUtil.getString("userid", "");
			String url = Net.URL + "phoneapp/social/batchSetFriendsCompareFlag.do";
			
			String content = HttpPostClient.sendReq(url, new String[] { "userid","deldata" }, userid,deldata);
			if (StringUtils.isNotBlank(content)) {
				try {
				 JSONObject resp_obj = JSONObject.parseObject(content);
				 type = resp_obj.getString("type");
				 msg = resp_obj.getString("msg");
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	

	/**
	 * Clears the whole comparison set for the stored user id and, on success, empties the local
	 * list.
	 */
	class DeleteAllTask extends AsyncTask<Void, Void, Void>{
		String type, msg;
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
				showCustomToast("更新成功!");
				
				results.clear();
				adapter.notifyDataSetChanged();
			}else{
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}


		@Override
		protected Void doInBackground(Void... params) {

			String userid = SharedPreferencesUtil.getString("userid", "");
			String url = Net.URL + "phoneapp/social/deleteAllCompareFlag.do";
			// When this yields null, type stays null and the failure toast is shown.
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[]{"userid"}, userid);
			
			if(obj != null){
				type = obj.getString("type");
				msg = obj.getString("msg");
			}
			
			return null;
		}
	}
	@Override
	public void onRefresh() {

		
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request; LoadContactTask lowers it again if the
		// request fails.
		curPage ++;
		new LoadContactTask().execute();
	}

	/**
	 * Stops both list animations and stores the current time as text under "refreash_time" in
	 * shared preferences.
	 */
	public void onLoadComplete() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String updateTime = format.format(new Date());
			SharedPreferencesUtil.putString("refreash_time", updateTime);
		}
	}

	/**
	 * Loads the user's full friend list into results with the same paging and load-more rule as
	 * LoadContactTask. It does not roll back curPage on failure or toggle the empty panel.
	 */
	class SetCompareTask extends AsyncTask<Void, Void, Void> {
		ArrayList<TFriendInfoRs> tempLists = null;
		String type, msg;

		public SetCompareTask() {
			tempLists = new ArrayList<TFriendInfoRs>();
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
			onLoadComplete();
			if ("1".equals(type)) {
				results.addAll(tempLists);
				if(tempLists.size() < pageSize ){
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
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

			String userid = SharedPreferencesUtil.getString("userid", "");
			String url = Net.URL + "phoneapp/social/listMyAllFriends.do";
			// ordertype is sent as an empty string rather than the activity's ordertype field.
			String content = HttpPostClient.sendReq(url, new String[]{"userid", "ordertype","curPage","pageSize"}, userid, "", curPage+"", pageSize+"");
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					if ("1".equals(type)) {
						JSONArray data = json.getJSONArray("data");
						if(data == null){ //获得数据为空的情况
							return null;						
						}
						for (int i = 0; i < data.size(); i++) {
							TFriendInfoRs rs = JSONParseFactory.parseTFriendInfo(data.getJSONObject(i));
							tempLists.add(rs);
						}
						return null;
					}
				} catch (Exception e) {
				}
			}
			
			return null;
		}

	}
	
	
	
}
