/*
 * Shows a paged list of the current user's contact friends fetched from the
 * phoneapp/social/listMyContactsFriends.do endpoint. A LoadFriendTask posts userid, curPage and
 * pageSize, and parses the response's "data" array into FriendInfo objects off the main thread. On
 * the main thread it then merges them into results, which MyAdapter renders. Pull-to-refresh
 * restarts at page 1 and replaces the list, while load-more advances curPage and appends. The
 * listeners and the task share curPage and loadedPage, so a failed request can roll the page
 * number back.
 */
package com.solvevan.pinche.activity.interperson.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseFragmentActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.entity.FriendInfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendContactFragment extends Fragment implements XListView.IXListViewListener{
	
	BaseFragmentActivity activity;
	LayoutInflater inflater;
	View view;
	XListView listview;
	/**
	 * Set after the first request so that onCreateView, which runs again whenever the fragment's
	 * view is recreated, does not refetch; results lives on the fragment and is shown through the
	 * new adapter.
	 */
	boolean isLoad = false;
	final String requestUrl = "phoneapp/social/listMyContactsFriends.do";
	final String LOADMORE = "LOADMORE";
	final String REFRESH = "REFRESH";
	MyAdapter adapter = null;
	int pageSize = 15;
	/**
	 * curPage is the page being requested and loadedPage the last one that succeeded. Example:
	 * after pages 1 and 2 load, both are 2; onLoadMore raises curPage to 3, and if that response
	 * fails onPostExecute sets it back to 2, so the next load-more asks for 3 again.
	 */
	int curPage = 1;
	int loadedPage = 1;
	/**
	 * Backing list for MyAdapter, changed only in onPostExecute on the main thread.
	 */
	ArrayList<FriendInfo> results = new ArrayList<FriendInfo>();
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Kept for the task's loading dialog; the cast requires the host to be a
		// BaseFragmentActivity.
		activity = (BaseFragmentActivity)getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_friend_contact_fragment, vg, false);
		initViews();
		initEvents();
		if(!isLoad) {
			// The first load is a REFRESH, so results is cleared and replaced by page 1.
			new LoadFriendTask(REFRESH).execute();
			isLoad = true;
		}
		return view;
	}
	public void initViews() {
		listview = (XListView) findViewById(R.id.friend_listview);
		// Load-more stays off until a full page arrives; see onPostExecute.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		adapter = new MyAdapter ();
		listview.setAdapter(adapter);
	}
	/**
	 * 加载完成
	 */
	private void onLoadComplete() {
		// Runs after every request, successful or not, so the list's pull indicators stop either
		// way; the current time is also saved under the preference key refreash_time.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		String datetiem = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		SharedPreferencesUtil.putString("refreash_time", datetiem);
	}
	public void initEvents() {
		
	}

	/**
	 * Only works after onCreateView has assigned view, which is why initViews runs after the
	 * inflate.
	 */
	public View findViewById(int resId) {
		return view.findViewById(resId);
	}
	
	@Override
	public void onRefresh() {
		// Restarts paging; the REFRESH flag makes onPostExecute replace the list rather than
		// append.
		curPage = 1 ;
		new LoadFriendTask(REFRESH).execute();
	}
	@Override
	public void onLoadMore() {
		// Advanced before the request because doInBackground reads curPage when it runs; a failed
		// response restores it from loadedPage.
		curPage++;
		new LoadFriendTask(LOADMORE).execute();
	}
	class LoadFriendTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible on the main thread.
		 */
		ArrayList<FriendInfo> temps = null;
		String flag = "";
		LoadFriendTask(String flag) {
			this.flag = flag;
			temps = new ArrayList<FriendInfo>();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			activity.dismissLoadingDialog();
			onLoadComplete();
			// type stays null on a blank body or unparsable JSON, and the catch resets it to null
			// on any exception, so all of these reach the rollback branch.
			if("1".equals(type)) {
				loadedPage = curPage;
				if(temps != null) {
					if(REFRESH.equals(flag)){
						results.clear();
						results.addAll(temps);
					} else {
						results.addAll(temps);
					}
					// A full page means more may exist: with pageSize 15, 15 items enable
					// load-more and 9 disable it. A last page of exactly 15 leaves it on, and the
					// next load-more then returns fewer items and turns it off.
					if(temps.size() == pageSize) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				curPage = loadedPage;
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + requestUrl;
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Sends the fragment's current curPage, so the listener that started this task must
			// already have set it.
			String result = HttpPostClient.sendReq(url, new String[]{"userid", "curPage", "pageSize"},userid, curPage + "", pageSize + "");
			boolean isNotBlank = StringUtils.isNotBlank(result);
			// Any exception, such as a missing data array, sets type to null; items already added
			// to temps are then ignored, since onPostExecute merges only when type is "1".
			try {
				if(isNotBlank){
					JSONObject jsonObject = JSONObject.parseObject(result);
					if(jsonObject != null) {
						type = jsonObject.getString("type");
						msg = jsonObject.getString("msg");
						if("1".equals(type)) {
							JSONArray arrays = jsonObject.getJSONArray("data");
							for(int i = 0 ; i < arrays.size() ; i ++ ) {
								JSONObject object = arrays.getJSONObject(i);
								FriendInfo fi = JSONParseFactory.parseFriendInfoJSONObject(object);
								temps.add(fi);
							}
						}
					}
				}
			} catch (Exception e) { type = null; }
			return null;
		}
	}
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return results.size();
		}
		@Override
		public Object getItem(int index) {
			return results.get(index);
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_friend_contact_fragment_item, null);
				vh.headImg = (ImageView) convertView.findViewById(R.id.user_head_img);
				vh.userPhoneTv = (TextView)convertView.findViewById(R.id.user_phone_tv);
				vh.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
				vh.sureBtn = (Button) convertView.findViewById(R.id.save_btn);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			final FriendInfo fi =  results.get(index);
			// Resets the image first because convertView may be a recycled row still showing
			// another user's photo; only rows with a photo path then load one through
			// FillImageFactory.
			vh.headImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isNotBlank(fi.userphotopath)) {
				FillImageFactory.fillImageView(vh.headImg, fi.userphotopath, fi.id);
			}
			// Prefers the name saved for the contact and falls back to the nickname when that is
			// blank.
			if(StringUtils.isNotBlank(fi.friendcontactsname)) {
				vh.userNameTv.setText(fi.friendcontactsname);
			} else {
				vh.userNameTv.setText(fi.nickname);
			}
			vh.userPhoneTv.setText("");
			vh.headImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the tapped user's detail screen with their id, nickname and photo
					// path, and a fixed usertype of "2".
					Intent intent = new Intent(getActivity(), UserDetailUI.class);
					intent.putExtra("touserid", fi.id);
					intent.putExtra("nickname", fi.nickname);
					intent.putExtra("photourl", fi.userphotopath);
					intent.putExtra("usertype", "2");
					startActivity(intent);
				}
			});
			vh.sureBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {}
			});
			return convertView;
		}
		
		/**
		 * Child views cached as the row's tag, so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView headImg;
			TextView userNameTv;
			TextView userPhoneTv;
			Button sureBtn;
		}
		
	}
}
