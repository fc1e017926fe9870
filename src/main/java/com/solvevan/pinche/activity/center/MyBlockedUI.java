/*
 * Shows the user's blacklist as a paged list. onCreate loads page 1, and each load-more gesture
 * bumps curPage and runs another GetMyBlockedListTask. That task posts userid, curPage and
 * pageSize, and parses the reply's "data" array into TUserinfo objects off the UI thread. It then
 * appends them to the shared results list that MyAdapter reads. Load-more stays enabled only while
 * pages come back full.
 */
package com.solvevan.pinche.activity.center;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.util.ArrayList;

/**
 * 黑名单界面
 *
 */
public class MyBlockedUI extends BaseActivity implements IActivity, XListView.IXListViewListener{

	XListView listView;
	MyAdapter adapter;
	LayoutInflater layoutInflater = null;
	/**
	 * One-based page number, sent as-is with each request; pageSize also decides whether load-more
	 * stays on.
	 */
	int curPage = 1;
	int pageSize = 10;
	/**
	 * Backing list for MyAdapter; it is changed only in onPostExecute on the UI thread, and each
	 * change is followed by notifyDataSetChanged.
	 */
	ArrayList<TUserinfo> results = new ArrayList<TUserinfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_blocked);
		layoutInflater = LayoutInflater.from(this);
		initViews();
		initEvents();
		new GetMyBlockedListTask().execute();
	}
	
	/**
	 * 初始化组件
	 */
	@Override
	public void initViews() {
		setBackbuttonVisible(true);
		setCustomTitle("黑名单");
		listView = (XListView)findViewById(R.id.blocked_listview);
		// Both pull gestures start disabled. The task below enables load-more while full pages arrive.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	public void initEvents() {

		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MyBlockedUI.this.finish();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the task starts, because doInBackground reads the page number from
		// this field.
		curPage++;
		new GetMyBlockedListTask().execute();
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int positon) {
			return results.get(positon);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			ViewHolder holder;
			// Rows are recycled. A row is inflated, and its child views cached in a ViewHolder
			// tag, only when no old view is passed in; otherwise the cached holder is reused, so
			// every field is set again below.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = layoutInflater.inflate(R.layout.activity_more_blocked_item, null);
				holder.userHeadImg = (ImageView)contentView.findViewById(R.id.userhead_img);
				holder.resumeBtn = (Button)contentView.findViewById(R.id.resume_btn);
				holder.userNameTv = (TextView)contentView.findViewById(R.id.username_tv);
				holder.detailInfoTv = (TextView)contentView.findViewById(R.id.detailinfo_tv);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			TUserinfo userinfo = results.get(position);
			String url = userinfo.userphotopath;
			String author = userinfo.id;
			FillImageFactory.fillImageView(holder.userHeadImg, url, author);
			
			holder.userNameTv.setText(userinfo.nickname);
			holder.detailInfoTv.setText("sdfdf");
			
			holder.resumeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
				}
			});
			return contentView;
		}
		
		class ViewHolder {
			
			ImageView userHeadImg;  
			TextView userNameTv;  
			TextView detailInfoTv;  
			Button resumeBtn;  
	    }  
	}
	
	class GetMyBlockedListTask extends AsyncTask<Void, Void, Void>{

		String type;
		String msg;
		/**
		 * Rows are collected here on the background thread and merged into results only in
		 * onPostExecute, so the adapter's list is not touched off the UI thread.
		 */
		ArrayList<TUserinfo> tempLists = new ArrayList<TUserinfo>();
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
				// New rows go after existing ones, so pages accumulate in the order they were
				// requested.
				results.addAll(tempLists);
				adapter.notifyDataSetChanged();
				// A full page means more may exist: with pageSize 10, a page of 10 rows keeps
				// load-more on, and a page of 7 turns it off.
				listView.setPullLoadEnable(tempLists.size()>=pageSize);
			}else if (StringUtils.isNotBlank(msg)) {
				showCustomToast(msg);
			}else{
				showCustomToast("网络异常!");
			}
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			String url = Net.URL+"phoneapp/user/myBlackList.do";
			String userid = SharedPreferencesUtil.getString("userid","");
			// curPage and pageSize are sent as decimal strings, in the same order as the key
			// names.
			String content = HttpPostClient.sendReq(url, new String[]{"userid","curPage","pageSize"},userid,curPage+"",pageSize+"");
			if(StringUtils.isNotBlank(content)){
				JSONObject jsonObj;
				try {
					jsonObj = JSONObject.parseObject(content);
					if(jsonObj != null){
						type = jsonObj.getString("type");
						msg = jsonObj.getString("msg");
						// Rows are parsed only for a successful reply. If "data" is missing,
						// getJSONArray returns null and the exception is caught, so onPostExecute
						// still sees type "1" with whatever rows were parsed.
						if("1".equals(type)){
							JSONArray dataJsonArray = jsonObj.getJSONArray("data");
							for(int i=0;i<dataJsonArray.size();i++){
								TUserinfo tInfo = JSONParseFactory.parseTUserinfoJSONObject(dataJsonArray.getJSONObject(i));
								tempLists.add(tInfo);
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
