/*
 * Shows a paged, pull-to-refresh list of contacts that the server returns from requestUrl for the
 * user id kept in shared preferences, with an invite button on each row. onRefresh and onLoadMore
 * set curPage and start a LoadAllTask. The task posts userid, curPage and pageSize in the
 * background and parses the "data" array into FriendInfo objects. On the UI thread it replaces or
 * extends results, which MyAdapter renders. loadedPage keeps the last successful page so a failed
 * request can roll curPage back, and pull-up loading is enabled only after a full page arrives.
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
 * 未注册Fragment
 *
 */
public class ContactUnVipFragment extends Fragment implements XListView.IXListViewListener{
	
	/**
	 * Assigned in onCreate by casting the host, so the fragment must live in a
	 * BaseFragmentActivity; the tasks use it to show and dismiss the loading dialog.
	 */
	BaseFragmentActivity activity;
	MyAdapter adapter;
	XListView listview;
	View view;
	/**
	 * Saved in onCreateView for inflating rows in MyAdapter.
	 */
	LayoutInflater inflater;
	/**
	 * Prevents a second automatic fetch when onCreateView runs again on the same fragment
	 * instance.
	 */
	boolean isLoad = false;

	
	final String requestUrl = "phoneapp/social/listNotSysUserContacts.do";
	final String LOADMORE = "LOADMORE";
	final String REFRESH = "REFRESH";
	
	/**
	 * Read by MyAdapter and written only in onPostExecute on the UI thread, each time followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<FriendInfo> results = new ArrayList<FriendInfo>();
	
	int pageSize = 15;// 单页记录数
	int curPage = 1;// 当前第几页
	/**
	 * Page number of the last successful request, used to undo curPage after a failure.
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
		
		// The flag is set as soon as the first task starts, not when it completes.
		if(!isLoad){
			new LoadAllTask(REFRESH).execute();
			isLoad = true;
		}
		
		return view;
	}

	public void initViews() {
		listview = (XListView)findViewById(R.id.friend_listview);
		// Pull-up starts disabled and is turned on only by a successful load of exactly pageSize
		// rows.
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
		// Back to page 1 so the REFRESH result replaces what is shown.
		curPage = 1;
		new LoadAllTask(REFRESH).execute();
	}
	
	/**
	 * Called for both success and failure, so the list's refresh and load-more indicators always
	 * stop.
	 */
	private void onLoadComplete() {
		listview.stopRefresh();
		listview.stopLoadMore();
		
		listview.setRefreshTime("刚刚");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String content = format.format(new Date());
		// The key "refreash_time" must be read back with this exact spelling.
		SharedPreferencesUtil.putString("refreash_time", content);
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the request and undone on failure. For example, after pages 1 to 3
		// load, curPage becomes 4; if that request fails, it is reset to 3, and the next pull-up
		// requests page 4 again.
		curPage++;
		new LoadAllTask(LOADMORE).execute();
		
	}
	
	class LoadAllTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Each task gets its own buffer, so rows from one request never mix with another's.
		 */
		ArrayList<FriendInfo> temps = null;
		/**
		 * "1" means success; it stays null for a blank response and is reset to null when parsing
		 * throws, so both end in the failure branch.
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
					// REFRESH clears and refills results, while LOADMORE adds the rows after the
					// current ones.
					if(REFRESH.equals(flag)){
						results.clear();
						results.addAll(temps);
					}else{
						results.addAll(temps);
					}
					// With pageSize 15, a page of 15 rows keeps pull-up on, while a shorter page,
					// such as 4 rows, is taken as the last page and turns it off.
					if(temps.size() == pageSize)
						listview.setPullLoadEnable(true);
					else
						listview.setPullLoadEnable(false);
				}
				adapter.notifyDataSetChanged();
			}else{
				curPage = loadedPage;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String url = Net.URL + requestUrl;
			// Falls back to an empty user id when none is stored.
			String userid = SharedPreferencesUtil.getString("userid", "");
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
					// Any parse failure discards the whole page; rows already added to temps are
					// ignored because type is no longer "1".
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
			// A new row is inflated and its children cached in the tag only when there is no
			// recycled view to reuse.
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
			
			// The default head is set before the optional photo load, so recycled rows never show
			// another contact's image.
			holder.headImg.setImageResource(R.drawable.default_head);
	
			if(StringUtils.isNotBlank(fi.userphotopath)){
				FillImageFactory.fillImageView(holder.headImg, fi.userphotopath, fi.id);
			}
			// The contact name is preferred, and the nickname is used when that name is blank.
			if(StringUtils.isNotBlank(fi.friendcontactsname)){
				holder.userNameTv.setText(fi.friendcontactsname);
			}else{
				holder.userNameTv.setText(fi.nickname);
			}
			
			// The invite button is shown on every row of this list, and its label is set to 邀请.
			holder.sureBtn.setVisibility(View.VISIBLE);
			holder.sureBtn.setText("邀请");
			holder.sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// The phone text is always cleared, so no number is shown on these rows.
			holder.userPhoneTv.setText("");
			
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 查看用户详细信息
					Intent intent = new Intent(getActivity(), UserDetailUI.class);
					intent.putExtra("touserid", fi.id);
					intent.putExtra("nickname", fi.nickname);
					intent.putExtra("photourl", fi.userphotopath);
					
					intent.putExtra("usertype", "2");
					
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
		 * Holds the row's child views so rebinding a recycled row skips the lookups.
		 */
		class ViewHolder{
			ImageView headImg;
			TextView userNameTv;
			TextView userPhoneTv;
			Button sureBtn;
		}
		
	}

}
