/*
 * Shows the detail screen for one contact, passed in as the serializable MyFriendInfo extra
 * "info", and offers the action that fits the contact's relationship state: invite, send a
 * comparison request, agree to one, or just show a status tip. onCreate calls initParams,
 * initViews, initEvents and fillContent in that order, because the later steps read userInfo and
 * the views found earlier. Each network action runs in its own AsyncTask. The task posts to a
 * server path with the stored "userid", reads a JSON reply in which a "type" of "1" means success,
 * and updates the screen in onPostExecute. In state 4 a paged list of shared contacts is loaded
 * into results and shown through MyAdapter; curPage moves forward on load-more and back on a
 * failed load.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.center.ShareUI;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.entity.MyFriendInfo;
import com.solvevan.pinche.entity.SmsContent;
import com.solvevan.pinche.entity.TUserRelationInfoRs;
import com.solvevan.pinche.entity.TUserinfo;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ViewPaddingUtils;
import com.solvevan.pinche.widget.XListView;
import com.solvevan.pinche.widget.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements IXListViewListener so the list's load-more gesture reaches onLoadMore.
 * Pull-to-refresh is switched off, so onRefresh is never relied on.
 */
public class ULContactDetailUI extends BaseActivity implements IActivity,IXListViewListener{

	/**
	 * 1-based page number sent to the server. onLoadMore increments it before requesting, and a
	 * failed load decrements it (never below 1), so after each load it names the last page that
	 * actually arrived.
	 */
	int curPage = 1;
	/**
	 * Rows requested per page. A reply with fewer rows than this turns load-more off: 15 rows
	 * keeps it on, 9 rows turns it off.
	 */
	int pageSize = 15;

	/*
	 * 数据结果列表
	 */
	ArrayList<TUserRelationInfoRs> results = new ArrayList<TUserRelationInfoRs>();

	XListView listView = null;
	
	MyAdapter adapter = null;

	/**
	 * Contact shown on this screen; it is null when the intent has no "info" extra. In that case
	 * fillContent does nothing and the list is hidden.
	 */
	MyFriendInfo userInfo;
	
	LinearLayout operationPanel;
	View tipsPanel;
	TextView tipsTv;
	TextView userRelationTipTv;
	ImageView userHeadImg;
	ImageView switchImg;
	/**
	 * Screen-side copy of the compare switch, seeded from userInfo.isOpen(). It is flipped only
	 * after a successful SwitchCompareTask, which also uses it to pick the close or open URL;
	 * userInfo itself is not updated.
	 */
	boolean isOpen;
	TextView userNameTv;
	TextView remarkTv;
	TextView infoTv;
	/*
	 * 主操作按钮
	 */
	Button opBtn;
	
	Button op2Btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_relation_contact_detail);
		
		initParams();
		
		initViews();
		
		initEvents();
		
		// Must run after initViews, because it writes into the views found there and appends to
		// operationPanel.
		fillContent();
		/*
		 * 用户关系为4的时候获取共同熟人列表
		 * 否则不获取
		 */
		if(userInfo!=null){
			// Only state 4 shows the shared-contact count and starts loading page 1. All other
			// states, and a null userInfo, hide the list so an empty list with a load-more footer
			// never appears.
			if(userInfo.state==4){
				userRelationTipTv.setVisibility(View.VISIBLE);
				userRelationTipTv.setText("我与"+userInfo.friendshowname+"有"+userInfo.samecontactnum+"个共同熟人");
				
				new LoadSameFriendTask().execute();
			}else{
				listView.setVisibility(View.GONE);
			}
		}else{
			listView.setVisibility(View.GONE);
		}
	}
	
	public void initParams(){
		// getSerializableExtra gives null when the extra is absent; isOpen then keeps its default
		// of false.
		userInfo = (MyFriendInfo)getIntent().getSerializableExtra("info");
		if(userInfo!=null){
		    isOpen = userInfo.isOpen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	@Override
	public void initViews() {
		// The contact's name becomes the title only when it is non-blank; otherwise BaseActivity's
		// title stays.
		if(userInfo!=null&&StringUtils.isNotBlank(userInfo.tousershowname)){
			setCustomTitle(userInfo.tousershowname);
		}
		setBackbuttonVisible(true);
		
		operationPanel = (LinearLayout)findViewById(R.id.operation_panel);
		tipsPanel = findViewById(R.id.tips_panel);
		tipsTv = (TextView)findViewById(R.id.tips_tv);
		userRelationTipTv = (TextView)findViewById(R.id.user_relation_tips_tv);
		userHeadImg = (ImageView)findViewById(R.id.user_head_img);
		switchImg = (ImageView)findViewById(R.id.switch_img);
		userNameTv = (TextView)findViewById(R.id.user_name_tv);
		remarkTv = (TextView)findViewById(R.id.remark_tv);
		infoTv = (TextView)findViewById(R.id.info_tv);
		
		listView = (XListView)findViewById(R.id.user_listview);
		listView.setXListViewListener(this);
		// Only paging is used: refresh stays off, and load-more stays on until a short page turns
		// it off.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Called after every shared-contact load, whether it succeeded or failed, so the list's
	 * spinners always stop. It also stores the current time in preferences under "refreash_time".
	 */
	public void onLoadComplete(){
		if(listView!=null){
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			SharedPreferencesUtil.putString("refreash_time", date);
		}
	}

	/**
	 * Sets the switch icon, inflates the operation panel, then branches on state. The panel is
	 * added to the screen only for states 0, 1 and 3. States 2 and 5 show tipsPanel text instead,
	 * while 4 and any other value show neither.
	 */
	public void fillContent(){
		if(userInfo!=null){
			if(userInfo.isOpen()){
				switchImg.setImageResource(R.drawable.icon_switch_open);
			}else{
				switchImg.setImageResource(R.drawable.icon_switch_close);
			}
			
			View panel = layoutInflater.inflate(R.layout.activity_record_op_panel, null);
			TextView tipTv = (TextView)panel.findViewById(R.id.tips_tv);
			opBtn = (Button)panel.findViewById(R.id.op_btn);
			op2Btn = (Button)panel.findViewById(R.id.op2_btn);
			
			/*
			 * 关系（0可邀请，1可发起申请，2我已申请，3待我答复，4我们已经对比服务，5我已邀请）
			 */
			if(userInfo.state==0){//关系（0可邀请）
				// The string resource is a template: the literal "name" is replaced by the display
				// name (empty if null), and "invitecode" by the stored invite code. replaceAll
				// reads its first argument as a regex, but this pattern has no special characters.
				String text = getString(R.string.invert_msg_tips).replace("name", userInfo.friendshowname!=null?userInfo.friendshowname:"");
				String invitecode = SharedPreferencesUtil.getString("invite_code", "");
				text = text.replaceAll("invitecode", invitecode);
				// Colour and bold apply to everything after the first full-width period. For
				// "ABC。XYZ", startIndex is 3 and the spans cover [4,7), that is "XYZ". With no
				// period, indexOf gives -1, so the spans start at 0 and cover the whole text.
				int startIndex = text.indexOf("。");
				SpannableString inviteSpan = new SpannableString(text);
				inviteSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_hover_color)), startIndex+1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				inviteSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex+1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tipTv.setText(inviteSpan);
				op2Btn.setText("批量邀请");
				op2Btn.setVisibility(View.VISIBLE);
				/*
				 * 批量邀请
				 */
				op2Btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ULContactDetailUI.this, ShareUI.class);
						startActivity(intent);
					}
				});
				// Inviting sends userInfo.id, the contact record's id, not frienduserid;
				// GetSMSContent then opens the invite screen.
				opBtn.setText("邀请");
				opBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new GetSMSContent(userInfo.id).execute();
					}
				});
				// The panel is attached only in the branches that have set its text and buttons.
				operationPanel.addView(panel);
			}else if(userInfo.state==1){//关系（1可发起申请）
				String text = getString(R.string.send_request_tips).replace("name", userInfo.friendshowname!=null?userInfo.friendshowname:"");
				tipTv.setText(text);
				opBtn.setText("发起");
				opBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new SendApplyTask().execute();
					}
				});
				
				// The chat button appears only when the contact has a user id, because
				// QueryUserDetailTask looks up the user by that id.
				if(StringUtils.isNotBlank(userInfo.frienduserid)){
					op2Btn.setText("聊天");
					op2Btn.setVisibility(View.VISIBLE);
					op2Btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new QueryUserDetailTask(userInfo.frienduserid).execute();
						}
					});
				}
				operationPanel.addView(panel);
			}else if(userInfo.state==2){//关系（2我已申请）
				tipsPanel.setVisibility(View.VISIBLE);
				tipsTv.setText("我已申请(等待对方答复)");
			}else if(userInfo.state==3){//关系（3待我答复）
				String text = getString(R.string.answer_tips).replace("name", userInfo.friendshowname!=null?userInfo.friendshowname:"");
				tipTv.setText(text);
				opBtn.setText("同意");
				opBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AgreeCompareTask().execute();
					}
				});
				operationPanel.addView(panel);
			}else if(userInfo.state==4){//关系（4我们已经对比服务）
				
			}else if(userInfo.state==5){//关系（5我已邀请）
				tipsPanel.setVisibility(View.VISIBLE);
				tipsTv.setText("我已邀请(等待对方答复)");
			}
			
			// Contacts without a touserid get the no-user icon. A non-blank photo path then
			// replaces it, even in that case.
			if(StringUtils.isBlank(userInfo.touserid)){
				userHeadImg.setImageResource(R.drawable.icon_unuser_head);
			}
			if(StringUtils.isNotBlank(userInfo.friendphotopath)){
				FillImageFactory.fillImageView(userHeadImg, userInfo.friendphotopath);
			}
			userNameTv.setText(userInfo.friendshowname);
			remarkTv.setText(userInfo.friendcellphone);
			infoTv.setText("将他的手机号纳入比对范围");
		}
	}
	
	/**
	 * Request code for ULInviteUserUI, which GetSMSContent starts; onActivityResult reacts only to
	 * this code.
	 */
	public final int INVITE = 12;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// opBtn is non-null here, because INVITE is only started from the state-0 invite button
		// that fillContent created.
		if(requestCode==INVITE){
		    // A result of 1 from the invite screen means the invite went out. The button is
		    // relabelled, greyed and its listener removed, so it cannot be used again on this
		    // screen.
		    if(resultCode == 1){
		    	opBtn.setText("已邀请");
		    	// Padding is saved before setBackgroundResource and restored after it, because
		    	// setting a background drawable can replace the view's padding with the drawable's
		    	// own.
		    	ViewPaddingUtils.Padding padding = ViewPaddingUtils.getViewPadding(opBtn);
		    	opBtn.setBackgroundResource(R.drawable.button_light_gray);
		    	opBtn.setTextColor(getResources().getColor(R.color.c555));
		    	ViewPaddingUtils.setViewPadding(opBtn, padding);
		    	opBtn.setOnClickListener(null);
		    }
		}
	}
	
	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens UserDetailUI either for state 4 or, in other states, when frienduserid is
		// non-blank. Both branches send the same three extras; with no user id outside state 4 the
		// tap does nothing.
		userHeadImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userInfo!=null){
					if(userInfo.state==4){
						/*
						 * 进入用户详情
						 */
						Intent intent = new Intent(ULContactDetailUI.this, UserDetailUI.class);
						intent.putExtra("touserid", userInfo.frienduserid);
						intent.putExtra("photourl", userInfo.friendphotopath);
						intent.putExtra("nickname", userInfo.friendshowname);
						startActivity(intent);
					}else if(StringUtils.isNotBlank(userInfo.frienduserid)){
						/*
						 * 进入用户详情
						 */
						Intent intent = new Intent(ULContactDetailUI.this, UserDetailUI.class);
						intent.putExtra("touserid", userInfo.frienduserid);
						intent.putExtra("photourl", userInfo.friendphotopath);
						intent.putExtra("nickname", userInfo.friendshowname);
						startActivity(intent);
					}
				}
			}
		});
		
		switchImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The task reads the current isOpen to decide whether to close or open comparison
				// for this contact.
				new SwitchCompareTask(userInfo).execute();
			}
		});
	}
	
	/**
	 * Loads page curPage of the contacts shared with this friend. Each execute builds a fresh
	 * tempLists, so every page's rows are appended to results exactly once, in onPostExecute on
	 * the UI thread.
	 */
	class LoadSameFriendTask extends AsyncTask<Void, Void, Void>{

		String msg;
		
		String type;
		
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
			
			// On success the rows are appended and load-more is turned off after a short page. On
			// any failure curPage is rolled back, so the next load-more asks for the same page
			// again.
			if("1".equals(type)){
				boolean flag = tempLists.size()>=pageSize;
				
				listView.setPullLoadEnable(flag);
				results.addAll(tempLists);
				
				adapter.notifyDataSetChanged();
			}else{
				if(curPage>1){
					curPage--;
				}
				if(StringUtils.isNotBlank(msg)){
					showCustomToast(msg);
				}else{
					showCustomToast("网络异常!");
				}
			}
		}

		ArrayList<TUserRelationInfoRs> tempLists = null;
		
		LoadSameFriendTask(){
			tempLists = new ArrayList<TUserRelationInfoRs>();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/social/showSameFriendRelationDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String userno = SharedPreferencesUtil.getString("userno", "");
			// Names and values pair by position: "telphone" gets the stored "userno", and
			// "totelphone" gets the friend's cellphone.
			String content = HttpPostClient.sendReq(url, new String[]{"userid"
					,"telphone","totelphone"
					,"curPage"
					,"pageSize"}, userid,userno
					,userInfo.friendcellphone
					,curPage+""
					,pageSize+"");
			
			// A blank reply leaves type null, which onPostExecute reports as a network error.
			if(StringUtils.isNotBlank(content)){
				try{
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					
					if("1".equals(type)){
						JSONArray data = json.getJSONArray("data");
						for(int i=0;i<data.size();i++){
							TUserRelationInfoRs rs = JSONParseFactory.parseTUserRelationInfoRs(data.getJSONObject(i));
							tempLists.add(rs);
						}
					}
				}catch(Exception e){
					// A reply that fails to parse is treated like no reply, so the generic
					// network-error toast is shown instead of a stale msg.
					type = null;
					msg = null;
				}
			}
			
			return null;
		}
		
	}

	@Override
	public void onRefresh() {
		/*
		 * 此处无需下拉刷新
		 */
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request so the task asks for the next page; LoadSameFriendTask
		// undoes the step if the load fails.
		curPage++;
		new LoadSameFriendTask().execute();
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 when results is null; the list is created at construction, so in practice
			// this is its size.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a row is inflated only when no recycled view is given, and
			// its child views are cached in the tag so later rows skip findViewById.
			ViewHolder holder = null;
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.activity_user_relation_same_friend_tipitem, null);
				
				holder = new ViewHolder();
				holder.headImg = (ImageView)convertView.findViewById(R.id.user_head_img);
				holder.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				holder.sourceFromLabTv = (TextView)convertView.findViewById(R.id.source_from_lab_tv);
				holder.joingroupTv = (TextView)convertView.findViewById(R.id.invite_joingroup_tv);
				holder.groupNameTv = (TextView)convertView.findViewById(R.id.group_name_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			TUserRelationInfoRs rs = results.get(position);
			
			// Reset to the default head first, because a recycled row may still show the previous
			// contact's image. The no-user icon and the photo path then override it in turn.
			holder.headImg.setImageResource(R.drawable.default_head);
			if(StringUtils.isBlank(rs.touserid)){
				holder.headImg.setImageResource(R.drawable.icon_unuser_head);
			}
			if(StringUtils.isNotBlank(rs.touserphotopath)){
				FillImageFactory.fillImageView(holder.headImg, rs.touserphotopath,"");
			}
			holder.nameTv.setText(rs.tousershowname);
			// The join-group text is always cleared for these rows; groupNameTv is left as the
			// layout sets it.
			holder.joingroupTv.setText("");
			holder.sourceFromLabTv.setText(rs.tousercellphone);
			
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			ImageView headImg;
			/*
			 * 用户昵称
			 */
			TextView nameTv;
			TextView sourceFromLabTv;
			TextView joingroupTv;
			TextView groupNameTv;
		}
	}
	
	/**
	 * Sends a comparison request to frienduserid with an empty message. On success the whole
	 * operation panel is hidden so the request cannot be sent twice from this screen.
	 */
	class SendApplyTask extends AsyncTask<Void, Void, Void>{
		
		String msg;
		
		String type;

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
				showCustomToast("操作成功");
				
				operationPanel.setVisibility(View.GONE);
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
			String url = Net.URL + "phoneapp/social/sendCompareApply.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			
			String content = HttpPostClient.sendReq(url, new String[]{"userid"
					,"touserid","msg"}, userid,userInfo.frienduserid,"");
			
			if(StringUtils.isNotBlank(content)){
				JSONObject json = JSONObject.parseObject(content);
				type = json.getString("type");
				msg = json.getString("msg");
			}
			
			return null;
		}
		
	}
	
	/**
	 * Accepts the friend's pending comparison request (state 3). As with SendApplyTask, success
	 * hides the operation panel.
	 */
	class AgreeCompareTask extends AsyncTask<Void, Void, Void>{
		
		String msg;
		
		String type;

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
				showCustomToast("操作成功");
				
				operationPanel.setVisibility(View.GONE);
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
			String url = Net.URL + "phoneapp/social/agreeCompareApply.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			
			String content = HttpPostClient.sendReq(url, new String[]{"userid"
					,"touserid"}, userid,userInfo.frienduserid);
			
			if(StringUtils.isNotBlank(content)){
				JSONObject json = JSONObject.parseObject(content);
				type = json.getString("type");
				msg = json.getString("msg");
			}
			
			return null;
		}
		
	}
	
	/**
	 * Turns comparison on or off for one contact. The contact record's id is captured when the
	 * task is built, and the direction comes from the activity's isOpen when the request runs.
	 */
	class SwitchCompareTask extends AsyncTask<Void, Void, Void>{
		
		String msg;
		
		String type;
		
		MyFriendInfo info;
		
		String friendid;
		
		public SwitchCompareTask(MyFriendInfo info){
			this.info = info;
			friendid = info.id;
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
				showCustomToast("操作成功");
				
				// The icon is chosen from the old value before it flips: isOpen true shows the
				// closed icon, then becomes false.
				switchImg.setImageResource(isOpen?R.drawable.icon_switch_close:R.drawable.icon_switch_open);
				isOpen = !isOpen;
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
			String url = "";
			// An open switch calls the close endpoint and a closed one calls the open endpoint, so
			// each successful call matches the flip made in onPostExecute.
			if(isOpen){
				url = Net.URL + "phoneapp/social/closeFriendCompareFlag.do";
			}else{
				url = Net.URL + "phoneapp/social/openFriendCompareFlag.do";
			}
			
			String userid = SharedPreferencesUtil.getString("userid", "");
			
			String content = HttpPostClient.sendReq(url, new String[]{"userid"
					,"friendid"}, userid,friendid);
			
			if(StringUtils.isNotBlank(content)){
				JSONObject json = JSONObject.parseObject(content);
				type = json.getString("type");
				msg = json.getString("msg");
			}
			
			return null;
		}
		
	}
	
	/**
	 * Fetches the friend's profile and, on success, opens UserChatUI with it wrapped in a User
	 * under the extra "user". A success reply without a user id shows "user not found" instead.
	 */
	class QueryUserDetailTask extends AsyncTask<Void, Void, Void> {

		String msg;

		String type;

		String touserid;
		
		TUserinfo user;

		QueryUserDetailTask(String value) {
			this.touserid = value;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog("用户信息加载中...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissLoadingDialog();

			if ("1".equals(type)) {
				if(user!=null&&StringUtils.isNotBlank(user.id)){
					Intent intent = new Intent(ULContactDetailUI.this, UserChatUI.class);
					intent.putExtra("user", new User(user));
					startActivity(intent);
				}else{
					showCustomToast("用户不存在!");
				}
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
			String url = Net.URL + "phoneapp/user/getUserDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");

			String content = HttpPostClient.sendReq(url, new String[] { "userid", "touserid" }, userid, touserid);

			if (StringUtils.isNotBlank(content)) {
				// If parsing throws after type was already read as "1", user stays null and
				// onPostExecute shows the user-not-found toast rather than a network error.
				try {
					JSONObject obj = JSONObject.parseObject(content);

					if (obj != null) {
						type = obj.getString("type");
						msg = obj.getString("msg");
						if ("1".equals(type)) {
							JSONObject data = obj.getJSONObject("data");
							
							user= JSONParseFactory.parseTUserinfoJSONObject(data);
						}
					}
				} catch (Exception e) {

				}
			}

			return null;
		}

	}
	
	/**
	 * Asks the server how to invite a friend. An operType of 1 or 2 opens ULInviteUserUI for a
	 * result under INVITE with the SMS details; any other value shows the already-invited toast.
	 */
	class GetSMSContent extends AsyncTask<Void, Void, Void> {

		String msg;

		String type;
		
		String friendid;
		
		/**
		 * Created up front so that a reply without "data" still leaves a usable object; its
		 * operType then keeps its default, which falls into the already-invited branch.
		 */
		SmsContent smsContent = new SmsContent();
		
		GetSMSContent(String value){
			friendid  = value;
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

			if ("1".equals(type)) {
				if(smsContent.operType==1){
					Intent intent = new Intent(ULContactDetailUI.this, ULInviteUserUI.class);
					intent.putExtra("smscontent", smsContent);
					intent.putExtra("friendid", friendid);
					startActivityForResult(intent, INVITE);
				}else if(smsContent.operType==2){
					Intent intent = new Intent(ULContactDetailUI.this, ULInviteUserUI.class);
					intent.putExtra("smscontent", smsContent);
					intent.putExtra("friendid", friendid);
					startActivityForResult(intent, INVITE);
				}else{
					showCustomToast("已邀请!");
				}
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
			String url = Net.URL + "phoneapp/social/inviteFriend.do";
			String userid = SharedPreferencesUtil.getString("userid", "");

			// sendReqJson hands back an already parsed object, or null, which leaves type null and
			// leads to the network-error toast.
			JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "userid", "friendid" }, userid, friendid);

			if (obj != null) {
				type = obj.getString("type");
				msg = obj.getString("msg");
				JSONObject data = obj.getJSONObject("data");
				if (data != null) {
					smsContent.content = data.getString("content");
					smsContent.mobiles = data.getString("mobiles");
					// fastjson's getIntValue gives 0 for a missing key, so an absent operType also
					// ends in the already-invited branch.
					smsContent.operType = data.getIntValue("operType");
					smsContent.placeholderMap = data.getJSONObject("placeholderMap");
				}
			}

			return null;
		}

	}
}
