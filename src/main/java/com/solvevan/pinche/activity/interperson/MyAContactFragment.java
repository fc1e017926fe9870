/*
 * Builds the relationship screen: one list that mixes three fixed header rows, pending friend
 * applications, compare requests and friends, filled by background HTTP tasks. onCreate seeds
 * `results` with three "head" placeholders, then starts a contacts-access probe and
 * LoadContackTask, which appends applications, a split marker, compare requests, another split,
 * then friends. Paging and reordering go through LoadAllFriendTask, which appends friend pages
 * using the shared curPage, pageSize and ordertype fields. A return from any screen started with
 * request code 11, or a successful accept or refuse, clears the list, reseeds the placeholders and
 * reloads from page 1. MyAdapter chooses each row's layout from its position and the class of its
 * element.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.solvevan.pinche.PincheApplication;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.BaseFragment;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.PromptUI;
import com.solvevan.pinche.dialog.ChooseListDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.CompareApplyUserDto;
import com.solvevan.pinche.entity.FriendApplyInfoRs;
import com.solvevan.pinche.entity.MyFriendInfo;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.service.ContactRelationService;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;
import com.solvevan.pinche.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyAContactFragment extends BaseFragment implements IActivity,
		XListView.IXListViewListener {

	/**
	 * Placeholder that fills positions 0 to 2 of results. MyAdapter keys positions 0 and 1 on
	 * position alone, and position 2 on any String, so the text of this value is never compared.
	 */
	static final String head = "head";
	/**
	 * Marker added after each non-empty block in LoadContackTask. MyAdapter finds it with equals
	 * and draws a separator row for it.
	 */
	static final String split = "split";
	View layout;
	XListView listView;
	String tobecomparedNum;
	String compareApplyCount;
	LayoutInflater layoutInflater = null;

	/**
	 * Rows shown by MyAdapter. They hold String placeholders and markers, FriendApplyInfoRs,
	 * CompareApplyUserDto and MyFriendInfo, and every reload must reseed the three placeholders
	 * before anything else is added.
	 */
	ArrayList<Object> results = null;
	String type = "";
	MyAdapter adapter = null;

	/**
	 * 1-based page sent to the server. onLoadMore increments it, and every reload or reorder sets
	 * it back to 1.
	 */
	int curPage = 1;
	/**
	 * A response with fewer items than this disables pull-to-load. For example, 25 items keep it
	 * on and 12 items turn it off.
	 */
	int pageSize = 25;
	
	final int ORDER_CHECKED = 1;
	final int ORDER_UNCHECKED = 2;
	final int ORDER_CONTACT = 3;
	final int ORDER_THESAMEFRIEND = 4;
	/**
	 * Records the choice made in the ordering dialog: 1 for the first item, 2 for the second.
	 */
	int selectType = 0;
	/**
	 * Sent as the ordertype parameter of listMyAllFriends.do: "1" for the first dialog item, "0"
	 * for the second.
	 */
	String ordertype = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(getActivity());
		// The layout is inflated here rather than in onCreateView, so the overridden findViewById
		// already works in initViews and initEvents.
		layout = layoutInflater.inflate(R.layout.activity_user_relation, null);
		results = new ArrayList<Object>();
		// Three placeholders, so that positions 0 to 2 become the two operation rows and the
		// ordering panel.
		results.add(head);
		results.add(head);
		results.add(head);
		initViews();
		initEvents();
		isFirst = true;
		SharedPreferencesUtil.putString("push_newfriend_flag", "");
		// The contacts probe and the first page of index data start together. Each task reports
		// its own result.
		new UserConfirmReadContactTask().execute();
		new LoadContackTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the same view inflated in onCreate on every call.
		return layout;
	}

	boolean isFirst = false;
	
	@Override
	public void initViews() {
		unReadMsgImg = (ImageView) findViewById(R.id.unread_img);
		listView = (XListView) findViewById(R.id.myuser_listview);
		listView.setXListViewListener(this);
		// Pull-down refresh is off because onRefresh is empty. Pull-up loading drives onLoadMore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Called from getView whenever position 2 is bound, so both listeners are set again on each
	 * bind.
	 */
	public void fillOperationPanel(View view){
		TextView infoTv = (TextView)view.findViewById(R.id.info_tv);
		String tips = "将哪些人的号码纳入比对范围[说明]"; 
		SpannableString spanstr = new SpannableString(tips);  
		// The tips string is 17 characters long, so the span covers indices 14 and 15: the two
		// characters inside the brackets, with the brackets themselves left uncolored.
		spanstr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)), tips.length() -3, tips.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoTv.setText(spanstr);
		infoTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ULGroupIntroduceUI.class);
				startActivity(intent);
				
			}
		});
		Button btn = (Button)view.findViewById(R.id.order_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String[] items = new String[] { "号码已纳入优先", "号码未纳入优先"};
				new ChooseListDialog(getActivity(), items, new IDialogListener() {
					
					@Override
					public void onSelect(Context ctx, IDialogEvent event, Object... params) {
						// Only the CHOOSE event is acted on. params[0] carries the index of the
						// item picked in the list.
						if(IDialogEvent.CHOOSE == event){
							int position = (Integer)params[0];
							if(position == 0){
								selectType = ORDER_CHECKED;
								ordertype = "1";
								isFirst = true;
								curPage = 1;
								// Friend rows are dropped before the new order is fetched.
								// Placeholders, applications, compare requests and separators
								// stay, and page 1 in the new order is appended after them.
								orderFriends();
								adapter.notifyDataSetChanged();
								new LoadAllFriendTask(ordertype).execute();
								
							}else if(position == 1){
								selectType = ORDER_UNCHECKED;
								ordertype = "0";
								isFirst = true;
								curPage = 1;
								orderFriends();
								adapter.notifyDataSetChanged();
								new LoadAllFriendTask(ordertype).execute();
							}else if(position == 2){
								selectType = ORDER_CONTACT;
							}else if(position == 3){
								selectType = ORDER_THESAMEFRIEND;
							}
						}
						
					}
				}).show();
			}
		});
	}
	
	/**
	 * Removes every MyFriendInfo and keeps all other rows in their order. After a removal i steps
	 * back, so the element that shifts into slot i is checked too. For example, in [head, head,
	 * head, split, F1, F2], F1 is removed at 4, i goes back to 3 and then up to 4, where F2 now
	 * sits.
	 */
	public void orderFriends(){
		for(int i = 0 ; i < results.size(); i++){
			if(results.get(i) instanceof MyFriendInfo){
				results.remove(i);
				i--;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11 is the request code of every startActivityForResult in this class. resultCode is
		// ignored, so any return from those screens reloads the list from page 1.
		if(11 == requestCode){
			results.clear();
			isFirst = true;
			curPage = 1;
			results.clear();
			results.add(head);
			results.add(head);
			results.add(head);
			new LoadContackTask().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initEvents() {
		findViewById(R.id.chat_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MyRecentChatUI.class);
						startActivity(intent);

					}
				});
		// One listener serves both panels. A tap on mycontact_panel opens MyContactUI, and any
		// other view opens MyFriendUI.
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), v.getId() == R.id.mycontact_panel ? MyContactUI.class : MyFriendUI.class));
			}
		};
		findViewById(R.id.mycontact_panel).setOnClickListener(open);
		findViewById(R.id.myfriend_panel).setOnClickListener(open);
	}

	/**
	 * Called after each load, whether it succeeded or failed. It stops both list spinners and
	 * stores the current time as text under "refreash_time".
	 */
	public void onLoadComplete() {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
			// 保存时间
			String date = (new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss"))
					.format(new Date());
			SharedPreferencesUtil.putString("refreash_time",
					date);
		}
	}

	public void handlerDenyReadContact() {
	}

	/**
	 * Fetches one page of friends in the given order and appends it to results. curPage is read
	 * when doInBackground runs, so it sees the value onLoadMore has already incremented.
	 */
	class LoadAllFriendTask extends ThreadBlockingTask<Void, Void, Void> {

		String type;
		String msg;
		ArrayList<Object> tempLists = null;
		String ordertype;

		public LoadAllFriendTask(String ordertype) {
			this.ordertype = ordertype;
			tempLists = new ArrayList<Object>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((BaseFragmentActivity) getActivity()).showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((BaseFragmentActivity) getActivity()).dismissLoadingDialog();
			onLoadComplete();
			// "1" is the success code. A null response leaves type null, and that path counts as a
			// failure.
			if ("1".equals(type)) {
				// A full page means more may follow. A short page turns pull-to-load off.
				listView.setPullLoadEnable(tempLists.size() >= pageSize);
				if (!tempLists.isEmpty()) {
					results.addAll(tempLists);
				}
				adapter.notifyDataSetChanged();
			} else {
				// On failure pull-to-load is turned off, and the server's msg is shown if it has
				// one, else a generic network error.
				listView.setPullLoadEnable(false);
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL
					+ "phoneapp/social/listMyAllFriends.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] {
					"userid", "ordertype", "curPage", "pageSize" }, userid,
					ordertype, curPage + "", pageSize + "");
			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				if ("1".equals(type)) {
					JSONArray data = obj.getJSONArray("data");
					if (data != null) {
						for (int i = 0; i < (data.size()); i++) {
							MyFriendInfo info = JSONParseFactory
									.parseMyFriendInfo(data.getJSONObject(i));
							tempLists.add(info);
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Loads the index data of the first page: friend applications, compare requests and friends,
	 * in that order, as built in doInBackground.
	 */
	class LoadContackTask extends ThreadBlockingTask<Void, Void, Void> {

		String type;
		String msg;
		ArrayList<Object> tempLists = null;

		public LoadContackTask() {
			tempLists = new ArrayList<Object>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((BaseFragmentActivity) getActivity()).showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((BaseFragmentActivity) getActivity()).dismissLoadingDialog();
			onLoadComplete();
			if ("1".equals(type)) {
				// The count includes application rows and split markers. For example, 20 friends
				// plus 4 applications plus 1 split make 25 and keep pull-to-load on.
				listView.setPullLoadEnable(tempLists.size() >= pageSize);
				if (!tempLists.isEmpty()) {
					results.addAll(tempLists);
				}
				adapter.notifyDataSetChanged();
			} else {
				listView.setPullLoadEnable(false);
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
			String url = Net.URL + "phoneapp/social/showIndexInfo.do";
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "curPage", "pageSize" }, userid, curPage + "",
					pageSize + "");
			// Any exception while parsing is swallowed. If type had already been read as "1", the
			// rows collected up to that point are still appended.
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					if ("1".equals(type)) {
						JSONObject data = json.getJSONObject("data");
						JSONArray applyCompareList = data
										.getJSONArray("applyCompareList");
						JSONArray friendList = data
								.getJSONArray("friendList");
						JSONArray friendApplyList = data
								.getJSONArray("friendApplyList");
						// One index is shared by the three loops, so each later loop sets it back
						// to 0.
						int i = 0;
						if (friendApplyList != null && !friendApplyList.isEmpty()) {
							for (; i < (friendApplyList.size()); i++) {
								FriendApplyInfoRs info = JSONParseFactory
										.parseFriendApplyInfoRs(friendApplyList
												.getJSONObject(i));
								tempLists.add(info);
							}
							// A split follows a block only when that block is non-empty, so an
							// empty section never leaves a separator behind.
							tempLists.add(split);
						}
						
						if (applyCompareList != null && !applyCompareList.isEmpty()) {
							for (i = 0; i < (applyCompareList.size()); i++) {
								CompareApplyUserDto info = JSONParseFactory
										.parseCompareApplyUserDto(applyCompareList
												.getJSONObject(i));
								tempLists.add(info);
							}
							tempLists.add(split);
						}

						// Friends are last, so later pages from LoadAllFriendTask continue
						// straight after them.
						if (friendList != null) {
							for (i = 0; i < (friendList.size()); i++) {
								MyFriendInfo info = JSONParseFactory
										.parseMyFriendInfo(friendList
												.getJSONObject(i));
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

	/**
	 * Draws six row kinds from results. The kind depends on position for the header rows and on
	 * the element's class for the rest.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (results != null ? results.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		final int type_operation = 0;
		final int type_operation_panel = 1;
		final int type_separator = 2;
		final int type_Confirm = 3;
		final int type_newFriend = 4;
		final int type_normalfriend = 5;

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions 0 and 1 are always operation rows, whatever element sits there.
			if (position < 2) {
				return type_operation;
			}
			// Position 2 holds the third placeholder, which is drawn as the ordering panel.
			if (position == 2 && results.get(position) instanceof String) {
				return type_operation_panel;
			}else if (split.equals(results.get(position))) {
				return type_separator;
			}else if (results.get(position) instanceof CompareApplyUserDto) {
				return type_Confirm;
			}else if (results.get(position) instanceof FriendApplyInfoRs){
				return type_newFriend;
			}
			// Any other element is treated as MyFriendInfo and cast to it in getView.
			return type_normalfriend;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int viewtype = getItemViewType(position);
			ViewHolder holder = null;
			// A new holder is made only for a new view. A recycled view brings the holder built
			// for the same view type, because recycling follows getItemViewType.
			if (convertView == null) {
				holder = new ViewHolder();
				if (viewtype == type_operation) {
					convertView = layoutInflater.inflate(R.layout.activity_user_relation_list_item, null);
					holder.operationImg = (ImageView)convertView.findViewById(R.id.operation_img);
					holder.relationTv = (TextView)convertView.findViewById(R.id.user_relation_tv);
					holder.unreadTv = (TextView) convertView.findViewById(R.id.unread_num_btn);
				} else if(viewtype == type_operation_panel){
					convertView = layoutInflater.inflate(R.layout.activity_user_relation_operation_item, null);
					holder.relationView = convertView;
				} else if (viewtype == type_separator) {
					// Separator rows use no holder fields, but the empty holder is still tagged.
					convertView = layoutInflater.inflate(R.layout.activity_user_relation_same_friend_split_item, null);
				} else if (viewtype == type_Confirm) {
					convertView = layoutInflater
							.inflate(
									R.layout.activity_user_relation_contact_item_recv,
									null);
					holder.userHead = (ImageView) convertView
							.findViewById(R.id.user_head_img);
					holder.tipsTv = (TextView) convertView
							.findViewById(R.id.tips_tv);
					holder.userNameTv = (TextView) convertView
							.findViewById(R.id.user_name_tv);
					holder.userPhoneTv = (TextView) convertView
							.findViewById(R.id.user_phone_tv);
					holder.sourceFromTv = (TextView) convertView
							.findViewById(R.id.source_from_lab_tv);
				} else if (viewtype == type_newFriend) {
					convertView = layoutInflater.inflate(R.layout.activity_user_relation_newfriend_item, null);
					holder.userHead = (ImageView) convertView.findViewById(R.id.user_head_img);
					holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
					holder.userPhoneTv = (TextView) convertView.findViewById(R.id.user_phone_tv);
					holder.agreeBtn = (Button) convertView.findViewById(R.id.agree_btn);
					holder.denyBtn = (Button) convertView.findViewById(R.id.deny_btn);
				} else {
					convertView = layoutInflater
							.inflate(
									R.layout.activity_user_relation_contact_item_fix,
									null);
					holder.userHead = (ImageView) convertView
							.findViewById(R.id.user_head_img);
					holder.switchImg = (ImageView) convertView
							.findViewById(R.id.switch_img);
					holder.tipsTv = (TextView) convertView
							.findViewById(R.id.tips_tv);
					holder.userNameTv = (TextView) convertView
							.findViewById(R.id.user_name_tv);
					holder.userPhoneTv = (TextView) convertView
							.findViewById(R.id.user_phone_tv);
					holder.sourceFromTv = (TextView) convertView
							.findViewById(R.id.source_from_lab_tv);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (viewtype == type_operation) {
				if(position == 0){
					holder.operationImg.setImageResource(R.drawable.icon_relation1);
					holder.relationTv.setText("设置通讯录参与比对范围");
					
					holder.unreadTv.setVisibility(View.GONE);
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ULPickUserListUI.class);
							// Request code 11 makes the return reload the list through
							// onActivityResult.
							startActivityForResult(intent, 11);
						}
					});
				}else if ( position == 1){
					holder.operationImg.setImageResource(R.drawable.icon_relation2);
					holder.relationTv.setText("我是他们的共同熟人");
					holder.unreadTv.setVisibility(View.GONE);
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ULSameUI.class);
							startActivityForResult(intent, 11);
						}
					});
				}
				
			} else if (viewtype == type_operation_panel) {
				fillOperationPanel(holder.relationView);
			} else if (viewtype == type_separator) {
				// separator rows have nothing to fill
			} else if (viewtype == type_Confirm) {
				final CompareApplyUserDto dto = (CompareApplyUserDto) results
						.get(position);
				holder.sourceFromTv.setText(dto.friendFromName);
				// The contact name the friend saved is preferred over the nickname.
				if (StringUtils.isNotBlank(dto.friendcontactsname)) {
					holder.userNameTv.setText(dto.friendcontactsname);
				} else {
					holder.userNameTv.setText(dto.nickname);
				}
				holder.userPhoneTv.setText(dto.userid);
				// The gender default is set first and then replaced when a photo path exists.
				// Because views are recycled, skipping this reset would leave the previous row's
				// avatar.
				if (dto.isFemale()) {
					holder.userHead
							.setImageResource(R.drawable.icon_default_head_female);
				} else if (dto.isMale()) {
					holder.userHead
							.setImageResource(R.drawable.icon_default_head_male);
				} else {
					holder.userHead.setImageResource(R.drawable.default_head);
				}
				if (StringUtils.isNotBlank(dto.userphotopath)) {
					FillImageFactory.fillImageView(holder.userHead,
							dto.userphotopath);
				}
				// Compare-request rows never show tips. They are cleared because the layout is
				// shared with recycled rows.
				holder.tipsTv.setText("");
				holder.tipsTv.setVisibility(View.GONE);

				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ULApplyDetailUI.class);
						intent.putExtra("applyuser", dto);
						startActivityForResult(intent, 11);
						
					}
				});
			} else if (viewtype == type_newFriend){
				final FriendApplyInfoRs tuser = (FriendApplyInfoRs) results.get(position);
				holder.userNameTv.setText(tuser.nickname);
				holder.userPhoneTv.setText(tuser.usercellphone);
				holder.userHead.setImageResource(R.drawable.default_head);
				if (StringUtils.isNotBlank(tuser.userphotopath)) {
					FillImageFactory.fillImageView(holder.userHead,
							tuser.userphotopath);
				}
				holder.agreeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Accepting sends the application id. On success OperationTask reloads the
						// whole list.
						new OperationTask(ULNewFriendUI.OPUtil.agreeAndAdd, tuser.id).execute();
					}
				});
				
				holder.denyBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Refusing uses the same task with the refuse operation.
						new OperationTask(ULNewFriendUI.OPUtil.refuse, tuser.id).execute();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ULNewFriendUI.class);
						intent.putExtra("info", tuser);
						startActivityForResult(intent, 11);
					}
				});
			}else {
				final MyFriendInfo tuser = (MyFriendInfo) results.get(position);
		
				holder.tipsTv.setVisibility(View.VISIBLE);
				holder.tipsTv.setText("共同熟人:" + tuser.samecontactnum);
				holder.userHead.setImageResource(R.drawable.default_head);
				// A friend without a user id gets the unregistered-user icon, and no photo is
				// loaded.
				if(StringUtils.isBlank(tuser.frienduserid)){
					holder.userHead.setImageResource(R.drawable.icon_unuser_head);
				}else if (StringUtils.isNotBlank(tuser.friendphotopath)) {
					FillImageFactory.fillImageView(holder.userHead,tuser.friendphotopath);
				}
				holder.sourceFromTv.setText("来源:" + tuser.friendFromName);
				holder.userNameTv.setText(tuser.friendshowname);
				holder.userPhoneTv.setText(tuser.friendcellphone);
				
				// The switch icon mirrors isOpen. A tap asks the server to flip it, and the icon
				// changes only after success.
				final ImageView switchImg = holder.switchImg;
				if (tuser.isOpen()) {
					switchImg.setImageResource(R.drawable.icon_switch_open);
				} else {
					switchImg.setImageResource(R.drawable.icon_switch_close);
				}
				
				holder.switchImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new SwitchCompareTask(tuser).execute();
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ULContactDetailUI.class);
						intent.putExtra("info", tuser);
						startActivityForResult(intent, 11);
						
					}
				});
			}
			return convertView;
		}

		class ViewHolder {

			ImageView operationImg;
			TextView relationTv;
			TextView unreadTv;
			
			View relationView;
			
			ImageView type1Left;
			ImageView type1Right;
			ImageView type1Bottom;

			ImageView type2Left;
			ImageView type2Right;
			ImageView type2Bottom;

			ImageView type3Left;
			ImageView type3Right;
			ImageView type3Bottom;

			ImageView userHead;
			ImageView switchImg;
			TextView tipsTv;
			TextView sourceFromTv;
			TextView userNameTv;
			TextView userPhoneTv;
			
			Button agreeBtn;
			Button denyBtn;
		}

	}

	@Override
	public View findViewById(int id) {
		// Searches the layout inflated in onCreate, so lookups work before onCreateView has run.
		return layout.findViewById(id);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Page 1 comes from LoadContackTask. Later pages come from listMyAllFriends.do in the
		// current ordertype, for example page 2 after the first pull.
		curPage++;
		new LoadAllFriendTask(ordertype).execute();
	}

	/**
	 * Flips the compare flag of one friend on the server. The state is captured when the task is
	 * built, so the endpoint matches what was shown at the moment of the tap.
	 */
	class SwitchCompareTask extends AsyncTask<Void, Void, Void> {

		String type;
		String msg;
		MyFriendInfo info;
		boolean isOpen;
		String friendid;
		public SwitchCompareTask(MyFriendInfo info) {
			this.info = info;
			// Read once here, so the URL choice in doInBackground does not depend on later changes
			// to info.
			this.isOpen = info.isOpen();
			this.friendid = info.id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((BaseFragmentActivity) getActivity()).showLoadingDialog("数据请求中....");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((BaseFragmentActivity) getActivity()).dismissLoadingDialog();
			if ("1".equals(type)) {
				showCustomToast("操作成功");
				// On success only the local flag is inverted and the list redrawn. Nothing is
				// reloaded.
				info.setOpen(!info.isOpen());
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
			String url; 
			// An open flag calls the close endpoint and a closed flag calls the open endpoint.
			if(isOpen){
				url = Net.URL + "phoneapp/social/closeFriendCompareFlag.do";
			}else{
				url = Net.URL + "phoneapp/social/openFriendCompareFlag.do";
			}
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "friendid" }, userid, friendid);
			if (StringUtils.isNotBlank(content)) {
				JSONObject json = JSONObject.parseObject(content);
				type = json.getString("type");
				msg = json.getString("msg");
			}
			return null;
		}
	}
	
	/**
	 * Sends an accept or refuse for one friend application. The endpoint path and the type
	 * parameter both come from op.
	 */
	class OperationTask extends AsyncTask<Void, Void, Void> {

		ULNewFriendUI.OPUtil op;
		String touserid;
		String type;
		String msg;
		OperationTask(ULNewFriendUI.OPUtil op , String touserid){
			this.op = op;
			this.touserid = touserid;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((BaseFragmentActivity) getActivity()).showLoadingDialog("数据请求中....");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((BaseFragmentActivity) getActivity()).dismissLoadingDialog();
			if ("1".equals(type)) {
				showCustomToast("操作成功!");
				// After success the list is rebuilt exactly as in onActivityResult: placeholders
				// first, then page 1.
				isFirst = true;
				curPage = 1;
				results.clear();
				results.add(head);
				results.add(head);
				results.add(head); 
				new LoadContackTask().execute();
			} else {
				if (StringUtils.isNotBlank(msg)) {
					showCustomToast(msg);
				} else {
					showCustomToast("网络异常!");
				}
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			String url = Net.URL + op.getUrl();
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url, new String[] {
					"userid", "applyid", "type" }, userid,touserid, op.getType());
			if (StringUtils.isNotBlank(content)) {
				try {
					JSONObject obj = JSONObject.parseObject(content);
					type = obj.getString("type");
					msg = obj.getString("msg");
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	
	/**
	 * Probes whether phone contacts can be read. isOpen ends as "true" or "false", as "error" when
	 * the query fails, or stays "" when there is no user id or the last sync is recent.
	 */
	class UserConfirmReadContactTask extends AsyncTask<Void, Void, Void> {
		String isOpen = "";

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "true" starts the contact service. "false" shows a prompt with the confirm text.
			// "error" and "" do nothing.
			if("true".equals(isOpen)){
				getActivity().startService(new Intent(getActivity(), ContactRelationService.class));
			}else if("false".equals(isOpen)){
				Intent intent = new Intent(getActivity(), PromptUI.class);
				intent.putExtra("context", getString(R.string.confirm_readcontact_tips));
				startActivity(intent);
			}
			
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String userid = SharedPreferencesUtil.getString("userid", "");
			String flag = SharedPreferencesUtil.getString("upload_contact_flag", "");
			String timeStr = SharedPreferencesUtil.getString("upload_contact_syntime", "0");
			if (StringUtils.isNotBlank(userid)) {
				// With the default "0" the difference is the full current time, far above 15 days,
				// which is 1,296,000,000 ms.
				Long time = Long.parseLong(timeStr);
				// re-check contact access when never uploaded or the last sync is older than 15 days
				if (StringUtils.isBlank(flag)
						|| System.currentTimeMillis() - time > 15L * 24 * 60 * 60 * 1000) {
					ContentResolver cr = PincheApplication.getInstance().getContentResolver();
					Uri uri = ContactsContract.Data.CONTENT_URI;
					// The first query only tests whether sort_key is accepted. If it throws,
					// isSortKey stays false and the real query drops that column and its ordering.
					boolean isSortKey = false;
					try {
						String[] orderCondition = new String[] { "sort_key" };
						Cursor sortCursor = cr.query(uri, orderCondition, "mimetype='vnd.android.cursor.item/phone_v2'",
								null, "sort_key");
						isSortKey = true;
						if (sortCursor != null) {
							sortCursor.close();
						}
					} catch (Exception e1) {

					}
					try {
						Cursor cursor = null;
						if (isSortKey) {
							String[] projection = new String[] { "contact_id",
									"raw_contact_id", "display_name", "data1",
									"photo_id", "sort_key" };
							cursor = cr.query(uri, projection,
									"mimetype='vnd.android.cursor.item/phone_v2'", null,
									"sort_key");
						} else {
							String[] projection = new String[] { "contact_id",
									"raw_contact_id", "display_name", "data1",
									"photo_id" };
							cursor = cr.query(uri, projection,
									"mimetype='vnd.android.cursor.item/phone_v2'", null, null);
						}
						// "true" means at least one phone row came back. An empty cursor gives
						// "false", which also happens when there are simply no phone contacts.
						isOpen = "" +cursor.moveToNext();
						cursor.close();
					} catch (Exception e2) {
						// A failed query, or a null cursor that throws on moveToNext, yields
						// "error".
						isOpen = "error";
					}
				}
			}
			return null;
		}
	}
}
