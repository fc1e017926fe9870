/*
 * Shows a paged list of the user's friends from the phoneapp/social/listMyFriends.do endpoint,
 * using the same list and row layouts as the contact-friend screen. LoadFriendTask posts userid,
 * curPage and pageSize in the background and turns the "data" array into FriendInfo entries. It
 * then replaces or extends results on the main thread, and MyAdapter draws that list. A refresh
 * resets to page 1, load-more asks for the next page, and loadedPage lets a failed request undo
 * the page step.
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

public class FriendJoinFragment extends Fragment implements XListView.IXListViewListener{

	BaseFragmentActivity activity = null;
	LayoutInflater inflater;
	View view;
	XListView listview;
	String requestUrl = "phoneapp/social/listMyFriends.do";
	final String LOADMORE = "LOADMORE";
	final String REFRESH = "REFRESH";
	/**
	 * Guards the initial request so that recreating the view through onCreateView reuses the
	 * results already held instead of fetching page 1 again.
	 */
	boolean isLoad = false;
	MyAdapter adapter = null;
	ArrayList<FriendInfo> results = new ArrayList<FriendInfo>();
	/**
	 * Page number sent with the next request. Example: with loadedPage 1, a load-more sets it to
	 * 2; if that call does not return type "1", it reverts to 1.
	 */
	int curPage = 1;
	/**
	 * Last page that loaded successfully; only onPostExecute updates it, and only on success.
	 */
	int loadedPage = 1;
	int pageSize = 15;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Cast to BaseFragmentActivity so the task can show and dismiss its loading dialog.
		activity = (BaseFragmentActivity)getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_friend_contact_fragment, vg, false);
		initViews();
		initEvents();
		if(!isLoad) {
			new LoadFriendTask(REFRESH).execute();
			isLoad = true;
		}
		return view;
	}
	public void initViews() {
		listview = (XListView) findViewById(R.id.friend_listview);
		// Disabled until a response proves a full page came back.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		adapter = new MyAdapter ();
		listview.setAdapter(adapter);
	}
	public void initEvents() {
		
	}
	/**
	 * 加载完成
	 */
	private void onLoadComplete() {
		// Called on success and failure alike, so the refresh and load-more spinners always stop;
		// it also stores the current time under refreash_time.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		String datetiem = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		SharedPreferencesUtil.putString("refreash_time", datetiem);
	}

	/**
	 * Looks up inside the inflated view, so it returns nothing useful before onCreateView.
	 */
	public View findViewById(int resId) {
		return view.findViewById(resId);
	}
	
	@Override
	public void onRefresh() {
		// Restarts paging; the REFRESH flag makes onPostExecute clear results before adding page
		// 1.
		curPage = 1 ;
		new LoadFriendTask(REFRESH).execute();
	}
	@Override
	public void onLoadMore() {
		// Raised before the task starts because doInBackground reads curPage; onPostExecute
		// restores it if the request fails.
		curPage++;
		new LoadFriendTask(LOADMORE).execute();
	}
	class LoadFriendTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;
		/**
		 * Written in the background and read in onPostExecute; AsyncTask publishes these writes to
		 * the main thread.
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
			// Anything other than "1", including null from a blank body, bad JSON or the catch,
			// takes the branch that restores curPage.
			if("1".equals(type)) {
				loadedPage = curPage;
				if(temps != null) {
					if(REFRESH.equals(flag)){
						results.clear();
						results.addAll(temps);
					} else {
						results.addAll(temps);
					}
					// With pageSize 15, a reply of 15 items keeps load-more on and a reply of 7
					// turns it off.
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
			// Request parameters are strings, so curPage and pageSize are concatenated with "".
			String result = HttpPostClient.sendReq(url, new String[]{"userid", "curPage", "pageSize"},userid, curPage + "", pageSize + "");
			boolean isNotBlank = StringUtils.isNotBlank(result);
			// The catch sets type to null on any exception, so a partly parsed temps is never
			// merged.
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
			// A recycled row may still show another user's photo, so the default head is set
			// before the optional FillImageFactory load.
			vh.headImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isNotBlank(fi.userphotopath)) {
				FillImageFactory.fillImageView(vh.headImg, fi.userphotopath, fi.id);
			}
			// The saved contact name wins, and the nickname is used only when it is blank.
			if(StringUtils.isNotBlank(fi.friendcontactsname)) {
				vh.userNameTv.setText(fi.friendcontactsname);
			} else {
				vh.userNameTv.setText(fi.nickname);
			}
			vh.userPhoneTv.setText("");
			vh.headImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the user detail screen for this row's friend, with usertype fixed at
					// "2".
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
		 * Holds the row's child views on its tag, so getView looks them up only when it inflates a
		 * new row.
		 */
		class ViewHolder {
			ImageView headImg;
			TextView userNameTv;
			TextView userPhoneTv;
			Button sureBtn;
		}
		
	}
}
