/*
 * Shows a paged, pull-to-refresh list of contacts that the server returns from requestUrl for the
 * user id kept in shared preferences. The XListView calls back into onRefresh and onLoadMore,
 * which set curPage and start a LoadAllTask. The task posts userid, curPage and pageSize off the
 * UI thread and parses the "data" array into FriendInfo objects. Back on the UI thread it merges
 * them into results, which MyAdapter reads directly. loadedPage remembers the last page that
 * succeeded, so a failed request rolls curPage back, and pull-up loading is switched on only after
 * a full page arrives.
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

/**
 * 
 * 尚未建群
 *
 */
public class ContactUnGroupFragment extends Fragment implements XListView.IXListViewListener{
	
	/**
	 * Set in onCreate by casting the host, so this fragment must be attached to a
	 * BaseFragmentActivity; each task uses it to show and hide the loading dialog.
	 */
	BaseFragmentActivity activity;
	MyAdapter adapter;
	XListView listview;
	View view;
	/**
	 * Kept from onCreateView so MyAdapter can inflate row views later.
	 */
	LayoutInflater inflater;
	/**
	 * Guards the first load, so a later onCreateView on the same fragment instance reuses results
	 * instead of fetching again.
	 */
	boolean isLoad = false;

	
	final String requestUrl = "phoneapp/social/listNotInAcquaintanceContacts.do";
	final String LOADMORE = "LOADMORE";
	final String REFRESH = "REFRESH";
	
	/**
	 * Shared between LoadAllTask and MyAdapter; it is changed only in onPostExecute, which runs on
	 * the UI thread, and the change is followed by notifyDataSetChanged.
	 */
	ArrayList<FriendInfo> results = new ArrayList<FriendInfo>();
	
	int pageSize = 15;// 单页记录数
	int curPage = 1;// 当前第几页
	/**
	 * Last page number whose request succeeded; the failure branch restores curPage to it.
	 */
	int loadedPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseFragmentActivity) getActivity();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_friend_contact_fragment, container, false);
		initViews();
		initEvents();
		
		// Only the first view creation starts a load; the flag is set right after the task starts,
		// not when it finishes.
		if(!isLoad){
			new LoadAllTask(REFRESH).execute();
			isLoad = true;
		}
		return view;
	}

	
	public void initViews() {
		listview = (XListView)findViewById(R.id.friend_listview);
		// Pull-up stays off until a successful load returns a full page.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	public void initEvents() {
		
	}
	
	public View findViewById(int resId){
		return view.findViewById(resId);
	}
	
	@Override
	public void onRefresh() {
		// Resetting to page 1 before a REFRESH task makes onPostExecute replace results rather
		// than append to them.
		curPage = 1;
		new LoadAllTask(REFRESH).execute();
	}
	
	/**
	 * Runs after every task, whether it succeeded or failed, so the header and footer spinners
	 * always stop.
	 */
	private void onLoadComplete() {
		listview.stopRefresh();
		listview.stopLoadMore();
		
		listview.setRefreshTime("刚刚");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String content = format.format(new Date());
		// The time is stored under the key "refreash_time" exactly as spelled here, so any reader
		// must use the same spelling.
		SharedPreferencesUtil.putString("refreash_time", content);
	}
	
	@Override
	public void onLoadMore() {
		// Advanced before the request; on failure it is restored. For example, with pages 1 and 2
		// loaded, curPage becomes 3, a failure sets it back to 2, and the next pull-up asks for
		// page 3 again.
		curPage++;
		new LoadAllTask(LOADMORE).execute();
		
	}
	
	class LoadAllTask extends AsyncTask<Void, Void, Void>{

		ArrayList<FriendInfo> temps = null;
		/**
		 * Server status string; it stays null when the response is blank, and it is set to null
		 * when parsing throws, so both cases take the failure branch.
		 */
		String type;
		String msg;
		String flag = "";
		
		LoadAllTask(String flag){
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
			if("1".equals(type)){
				loadedPage = curPage;
				if(temps != null){
					// A REFRESH result replaces the list and a LOADMORE result is appended after
					// the existing rows.
					if(REFRESH.equals(flag)){
						results.clear();
						results.addAll(temps);
					}else{
						results.addAll(temps);
					}
					// A full page suggests more rows may exist. With pageSize 15, 15 rows enable
					// pull-up, while 9 rows mark the last page and disable it.
					if(temps.size() == pageSize)
						listview.setPullLoadEnable(true);
					else
						listview.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
			}else{
				// A failed load steps back to the last page shown, so the failed page is requested again.
				curPage = loadedPage;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String url = Net.URL + requestUrl;
			String userid = SharedPreferencesUtil.getString("userid", "");
			// curPage is read on the background thread when the task runs, so it uses the value
			// that onRefresh or onLoadMore set just before.
			String response = HttpPostClient.sendReq(url, new String[]{"userid", "curPage", "pageSize"}, 
					userid, curPage+"", pageSize+"");
			if(StringUtils.isNotBlank(response)){
				JSONObject object;
				try {
					object = JSONObject.parseObject(response);
					if(object != null){
						msg = object.getString("msg");
						type = object.getString("type");
						if("1".equals(type)){
							JSONArray rows = object.getJSONArray("data");
							for (int i = 0; i < rows.size(); i++) {
								JSONObject json = rows.getJSONObject(i);
								FriendInfo fi = JSONParseFactory.parseFriendInfoJSONObject(json);
								temps.add(fi);
							}
						}
					}
				} catch (Exception e) {
					// Rows parsed before the exception stay in temps but are never shown, because
					// onPostExecute only uses temps when type is "1".
					type = null;
				}
			}
			return null;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Rows are recycled; a new row is inflated and its child views are cached in a
			// ViewHolder tag only when there is no view to reuse.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_contact_fragment_item, null);
				
				holder.headImg = (ImageView) convertView.findViewById(R.id.user_head_img);
				holder.userPhoneTv = (TextView) convertView.findViewById(R.id.user_phone_tv);
				holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
				holder.sureBtn = (Button) convertView.findViewById(R.id.save_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final FriendInfo fi = (FriendInfo) getItem(position);
			
			// Reset to the default head first, so a recycled row does not keep the previous
			// contact's photo when this contact has no photo path.
			holder.headImg.setImageResource(R.drawable.default_head);
	
			if(StringUtils.isNotBlank(fi.userphotopath)){
				FillImageFactory.fillImageView(holder.headImg, fi.userphotopath, fi.id);
			}
			// A blank contact name falls back to the nickname.
			if(!StringUtils.isNotBlank(fi.friendcontactsname)){
				holder.userNameTv.setText(fi.nickname);
			}else{
				holder.userNameTv.setText(fi.friendcontactsname);
			}
			
		
			holder.userPhoneTv.setText("");
			
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 查看用户详细信息
					Intent intent = new Intent(getActivity(), UserDetailUI.class);
					intent.putExtra("touserid", fi.id);
					intent.putExtra("nickname", fi.nickname);
					intent.putExtra("photourl", fi.userphotopath);
					
					intent.putExtra("usertype", "2");// 联系人都是注册用户(即拼车用户)
					
					startActivity(intent);
				}
			});
			
			holder.sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views so getView avoids repeated findViewById calls.
		 */
		class ViewHolder{
			
			ImageView headImg;
			TextView userNameTv;
			TextView userPhoneTv;
			Button sureBtn;
		}
		
	}

}
