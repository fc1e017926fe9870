/*
 * Shows a paged list of relation records for the logged-in user and appends one more page each
 * time the user pulls to load more. onCreate builds the list and starts a LoadContackTask for page
 * 1, and onLoadMore raises curPage and starts another task. Each task posts the stored user id and
 * phone with curPage and pageSize, parses the "data" array on a background thread, and then merges
 * the rows into results on the main thread. The adapter draws results and opens ULSameDetailUI
 * with the record that was tapped.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.entity.TUserRelationInfoRs;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ULSameUI extends BaseActivity implements IActivity,XListView.IXListViewListener {
	/**
	 * Page sent with the next request. onLoadMore raises it before each load and a failed load
	 * lowers it again, so it never gets ahead of the pages actually received.
	 */
	int curPage = 1;
	/**
	 * Rows per page, which is also the count that decides whether another page may exist.
	 */
	int pageSize = 15;
	/**
	 * Every row shown, in load order. It is only appended to and never cleared here.
	 */
	ArrayList<TUserRelationInfoRs> results = new ArrayList<TUserRelationInfoRs>();
	MyAdapter adapter = null;
	XListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_same_ui);
		initViews();
		initEvents();
		new LoadContackTask().execute();
	}

	public void initViews() {
		setCustomTitle("我是他们的共同熟人");
		setBackbuttonVisible(true);
		listView = (XListView) findViewById(R.id.my_listview);
		listView.setXListViewListener(this);
		// Pull-to-refresh is off, so only loading further pages is offered to the user.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands result code 11 back to the caller when leaving by the back button.
				setResult(11);
				finish();
			}
		});
	}

	/**
	 * Stops both list spinners and stores the current time under "refreash_time". onPostExecute
	 * calls this after every request, whether it succeeded or failed.
	 */
	public void onLoadComplete() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			SharedPreferencesUtil.putString("refreash_time", date);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the task starts because doInBackground reads curPage to build
		// the request. After page 1 has loaded, this sends curPage 2.
		curPage++;
		new LoadContackTask().execute();
	}

	/**
	 * Loads the page named by curPage once. type and msg come from the response, and tempLists
	 * holds the parsed rows until onPostExecute merges them on the main thread.
	 */
	class LoadContackTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;
		ArrayList<TUserRelationInfoRs> tempLists = null;
		public LoadContackTask(){
			tempLists = new ArrayList<TUserRelationInfoRs>();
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
			// Only type "1" counts as success. Null, which comes from a blank response, also takes
			// the failure path.
			if ("1".equals(type)) {
				results.addAll(tempLists);
				// A full page of 15 rows keeps load-more on because more rows may follow. A short
				// page, for example 7 rows, turns it off.
				if(tempLists.size()==pageSize){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
			} else {
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again. Page 1 is never lowered.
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
			String url = Net.URL + "phoneapp/compare/listIToBeCoparedFriends.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String telphone = SharedPreferencesUtil.getString("userno", "");
			// The names pair in order with the values that follow them: userid, usertelphone,
			// curPage, pageSize.
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "usertelphone", "curPage", "pageSize" }, userid,
					telphone,curPage+"",pageSize+"");
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type= obj.getString("type");
					msg = obj.getString("msg");
					if ("1".equals(type)) {
						JSONArray data = obj.getJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.size(); i++) {
								TUserRelationInfoRs info = JSONParseFactory.parseTUserRelationInfoRs(data.getJSONObject(i));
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

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results!=null?results.size():0;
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
			// Each row's child views are found once and kept in a ViewHolder stored as the view's
			// tag, so recycled rows skip the lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_user_relation_same_friend_label_item,
						null);
				holder = new ViewHolder();
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.user_head_img);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.joingroupTv = (TextView) convertView
						.findViewById(R.id.invite_joingroup_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TUserRelationInfoRs rs = results.get(position);
			// The head image is reset first so that a recycled row does not keep the previous
			// user's picture when this record has no photo path.
			holder.headImg.setImageResource(R.drawable.default_head);
			if (StringUtils.isNotBlank(rs.touserphotopath)) {
				FillImageFactory.fillImageView(holder.headImg,rs.touserphotopath);
			}
			holder.nameTv.setText(rs.tousershowname);
			holder.joingroupTv.setText(rs.label);
			// A fresh listener is set on each bind so that a tap sends the record now at this
			// position as the "info" extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ULSameUI.this,ULSameDetailUI.class);
					intent.putExtra("info",rs);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView headImg;
		TextView nameTv;
		TextView joingroupTv;
	}
}
