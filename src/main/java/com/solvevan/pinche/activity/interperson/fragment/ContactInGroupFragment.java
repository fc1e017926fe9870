/*
 * Shows the user's FriendInfo rows from listInAcquaintanceContacts, a page at a time, in a list
 * that can be refreshed or extended. onCreate takes the host BaseFragmentActivity, and
 * onCreateView then inflates the view, sets up the list and fires the first REFRESH load once per
 * instance. Refresh sets curPage to 1 and load-more adds one, and each starts a LoadAllTask
 * carrying its mode. The task sends userid, curPage and pageSize and parses the rows in the
 * background. Back on the main thread it replaces or appends results and notes loadedPage, or on
 * failure sets curPage back to loadedPage.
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

public class ContactInGroupFragment extends Fragment implements
		XListView.IXListViewListener {
	/**
	 * Set in onCreate before any task exists, because each task shows and hides its loading dialog
	 * through this activity.
	 */
	BaseFragmentActivity activity;
	/**
	 * Kept from onCreateView so the adapter can inflate row layouts.
	 */
	LayoutInflater inflater;
	View view;
	/**
	 * Prevents another first load when the view is rebuilt on the same instance. The rebuilt
	 * list's adapter then shows the rows already held in results.
	 */
	boolean isLoad = false;
	/**
	 * Added to Net.URL for each request.
	 */
	final String requestUrl = "phoneapp/social/listInAcquaintanceContacts.do";
	final String LOADMORE = "LOADMORE";
	final String REFRESH = "REFRESH";
	XListView listview;

	ArrayList<FriendInfo> results = new ArrayList<FriendInfo>();
	MyAdapter adapter;
	int pageSize = 15;
	int curPage = 1;
	/**
	 * Last page that loaded successfully. If pages 1 and 2 are loaded and page 3 fails, curPage
	 * returns from 3 to 2.
	 */
	int loadedPage = 1;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		activity = (BaseFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg,
			Bundle bundle) {
		this.inflater = inflater;
		view = inflater
				.inflate(R.layout.activity_friend_contact_fragment, vg, false);
		initViews();
		initEvents();
		if (!isLoad) {
			new LoadAllTask(REFRESH).execute();
			isLoad = true;
		}
		return view;
	}

	public void initViews() {
		listview = (XListView) findViewById(R.id.friend_listview);
		// Load-more stays off until a full page has arrived.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	/**
	 * Ends both spinners and saves the current time as "refreash_time". It is called after every
	 * request, successful or not.
	 */
	private void onLoadComplete() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		SharedPreferencesUtil.putString("refreash_time", date);
	}

	public void initEvents() {

	}

	/**
	 * Finds views within the inflated layout, so it needs onCreateView to have run first.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	@Override
	public void onRefresh() {
		// Starts again from the first page, and a successful load then replaces every row.
		curPage = 1;
		new LoadAllTask(REFRESH).execute();
	}

	@Override
	public void onLoadMore() {
		// Bumped before the task starts so the request carries the new page.
		curPage++;
		new LoadAllTask(LOADMORE).execute();
	}

	class LoadAllTask extends AsyncTask<Void, Void, Void> {
		String type;
		String msg;
		ArrayList<FriendInfo> temps = null;
		/**
		 * REFRESH clears results before adding rows, while LOADMORE only appends.
		 */
		String flag = "";

		public LoadAllTask(String flag) {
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
			if ("1".equals(type)) {
				loadedPage = curPage;
				if (temps != null) {
					// The list is emptied only after a successful response, so a failed refresh
					// leaves the current rows in place.
					if (REFRESH.equals(flag)) {
						results.clear();
						results.addAll(temps);
					} else {
						results.addAll(temps);
					}
					// A page of exactly 15 rows allows another pull, and a shorter page such as 9
					// rows ends paging.
					if (temps.size() == pageSize) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// The failed page is requested again on the next pull, and no toast is shown.
				curPage = loadedPage;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + requestUrl;
			String userid = SharedPreferencesUtil.getString("userid", "");
			// Parameter names line up in order with userid, curPage and pageSize.
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "curPage", "pageSize" }, userid, curPage + "",
					pageSize + "");
			// Blank content leaves type null, which is handled as a failure.
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					if (obj != null) {
						msg = obj.getString("msg");
						type = obj.getString("type");
						if ("1".equals(type)) {
							JSONArray data = obj.getJSONArray("data");
							// A missing "data" throws here, and the catch clears type, so the rows
							// stay as they were.
							for (int i = 0; i < data.size(); i++) {
								JSONObject user = data.getJSONObject(i);
								FriendInfo info = JSONParseFactory
										.parseFriendInfoJSONObject(user);
								temps.add(info);
							}
						}
					}
				} catch (Exception e) {
					// Any exception counts as failure even after type "1" was read, so half-parsed
					// rows never reach results.
					type = null;
				}
			}
			return null;
		}
	}

	class MyAdapter extends BaseAdapter {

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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_contact_fragment_item, null);
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.user_head_img);
				holder.userPhoneTv = (TextView) convertView
						.findViewById(R.id.user_phone_tv);
				holder.userNameTv = (TextView) convertView
						.findViewById(R.id.user_name_tv);
				holder.sureBtn = (Button) convertView
						.findViewById(R.id.save_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FriendInfo fi = results.get(position);
			// Sets the default head before any photo fill, so a reused row cannot keep another
			// user's image.
			holder.headImg.setImageResource(R.drawable.default_head);
			if (StringUtils.isNotBlank(fi.userphotopath)) {
				FillImageFactory.fillImageView(holder.headImg, fi.userphotopath,
						fi.id);
			}
			// Falls back to the nickname when no contact name is set.
			if (StringUtils.isNotBlank(fi.friendcontactsname)) {
				holder.userNameTv.setText(fi.friendcontactsname);
			} else {
				holder.userNameTv.setText(fi.nickname);
			}
			holder.userPhoneTv.setText("");
			// The head tap opens UserDetailUI with "touserid", "nickname", "photourl" and
			// "usertype" "2".
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							UserDetailUI.class);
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

		class ViewHolder {
			ImageView headImg;
			TextView userPhoneTv;
			TextView userNameTv;
			Button sureBtn;
		}
	}

}
