/*
 * Runs a one-to-one chat screen with a partner user passed in the launching intent, or redirects
 * to login when no user id is stored. On entry it loads the newest page of stored messages from a
 * local table into the shared results list and starts a background fetch of both users' profiles
 * to refresh avatars. Text and press-and-hold voice messages are added to results at once with a
 * sending flag, posted to the chat server by SendMsgTask, then saved with a success or failure
 * flag. handlerRecvMsg takes in received messages, and pull-down loads older pages. While
 * recording, a worker thread counts time and posts volume or timeout messages to a main-thread
 * handler.
 */
package com.solvevan.pinche.activity.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.interperson.MyRecentChatUI;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.db.ChatMsgTable;
import com.solvevan.pinche.dialog.ChooseListDialog;
import com.solvevan.pinche.dialog.IDialogEvent;
import com.solvevan.pinche.dialog.IDialogListener;
import com.solvevan.pinche.entity.ChatItem;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.NotifycationApi;
import com.solvevan.pinche.utils.RecordUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.widget.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class UserChatUI extends BaseActivity implements IActivity,XListView.IXListViewListener{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older screen does not wipe a newer screen's reference.
	 */
	public static UserChatUI instance;
	/**
	 * True between onResume and onPause; being static, it reflects whichever chat screen last
	 * resumed or paused.
	 */
	public static boolean isForeground = false;
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player comes from getInstance and is not held by this screen, so playback is stopped
		// here explicitly when the screen is destroyed.
		VoicePlayer player = VoicePlayer.getInstance();
		player.stop();
		if(instance == this){
			instance = null;
		}
	}
	
	/**
	 * Drives the recording cycle: a press starts recording only from READ or END, ING lasts while
	 * held, and END follows a release, a cancel or a timeout.
	 */
	public enum VoiceState {VOICE_READ,//== 待录音
		VOICE_ING,//== 录音中
		VOICE_END,//== 录音结束
	};
	
	/**
	 * name() of each constant is stored in ChatMsg.msgtype and compared in the adapter and
	 * SendMsgTask, so renaming a constant changes what is stored and matched.
	 */
	public static enum MsgType{
		VOICE{
			
		},
		TEXT{
			
		};
	}
	
	
	
	/**
	 * Logged in means a non-blank user id in shared preferences.
	 */
	public boolean isLogin(){
		return StringUtils.isNotBlank(SharedPreferencesUtil.getString("userid", ""));
	}
	
	VoiceState state = VoiceState.VOICE_READ;
	
	Button sendMsgBtn;
	Button sendVoiceBtn;
	Button switchBtn;
	EditText chatmsgEt;
	User user;
	
	ChatMsgTable table = null;
	ArrayList<ChatMsg> results = null;
	
	/**
	 * One-based page of history loaded so far; onRefresh increments it before querying, so the
	 * first pull loads page 2.
	 */
	int curPage = 1;
	final int pageSize = 15;
	/**
	 * From the intent; when true and the recent-chat list has not been created, back opens that
	 * list instead of just finishing.
	 */
	boolean notify = false;
	
	LayoutInflater layoutInflater;
	
	//自己头像
	String selfUserPhotoUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a stored user id the screen opens login and finishes without inflating the
		// layout, so none of the fields below are set.
		if(!isLogin()){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}else{
			NotifycationApi.clearNotifycationTip(this);
			setContentView(R.layout.activity_chat);
			results = new ArrayList<ChatMsg>();
			layoutInflater = getLayoutInflater();
			instance = this;
			// Order matters: initParams sets user and table, which initViews reads for the title
			// and initChatMsg reads for the query, and the adapter from initViews must exist
			// before initChatMsg notifies it.
			initParams();
			initViews();
			initEvents();
			initChatMsg();
			SharedPreferencesUtil.putString("new_unread_msg", "");
			new QueryUserDetailTask(user.id).execute();
		}
	}
	
	public void initParams(){
		Intent intent = getIntent();
		// user must be present, because initViews and every query dereference it; planname falls
		// back to empty so it can be sent and shown without null text.
		user = (User) intent.getSerializableExtra("user");
		table = new ChatMsgTable(this);
		notify = intent.getBooleanExtra("notify", false);
		fromPlan = intent.getBooleanExtra("fromPlan", false);
		planid = intent.getStringExtra("planid");
		planname = intent.getStringExtra("planname");
		if(planname == null){
			planname = "";
		}
		// showPopWindow writes each recording under this directory, so it must exist first.
		FileUtils.createDirFile(FileUtils.VOICE_CACHE_PATH);
	}
	
	XListView chatListView = null;
	MyAdapter adapter = null;
	@Override
	public void initViews() {
		setCustomTitle("聊天:"+user.nickname);
		setBackbuttonVisible(true);
		sendMsgBtn = (Button)findViewById(R.id.send_msg_btn);
		sendVoiceBtn = (Button)findViewById(R.id.send_voice_btn);
		switchBtn = (Button)findViewById(R.id.switch_mode_btn);
		chatmsgEt = (EditText)findViewById(R.id.chatmsg_et);
		chatListView = (XListView) findViewById(R.id.chat_listview);
		chatListView.setXListViewListener(this);
		// Only pull-down for older history is used; pull-up loading is off and onLoadMore is
		// empty.
		chatListView.setPullLoadEnable(false);
		chatListView.hiddenRefreashTip(true);
		adapter = new MyAdapter();
		chatListView.setAdapter(adapter);
	}
	
	private void onLoadComplete() {
		chatListView.stopRefresh();
		chatListView.stopLoadMore();
	}
	
	
	public void initChatMsg(){
		String touserid = user.id;
		String userid = SharedPreferencesUtil.getString("userid", "");
		// Reads page curPage of up to pageSize messages between the two users; the page is
		// reversed before appending so the list ends with the entry that setSelection scrolls to
		// at the bottom.
		ArrayList<ChatMsg> tempLists = table.queryChatMsg(touserid, userid, 0, curPage, pageSize);
		boolean noMore = false;
		if(tempLists != null && !tempLists.isEmpty()){
			Collections.reverse(tempLists);
			results.addAll(tempLists);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(results.size());
			// A first page shorter than 15 rows means no older history, so pull-to-refresh is
			// turned off; exactly 15 leaves it on, and if no older page exists the next pull finds
			// it empty and disables it then.
			if(results.size() < pageSize){
				noMore = true;
			}else{
				noMore = false;
			}
		}else{
			noMore = true;
		}
		if(noMore){
			chatListView.setPullRefreshEnable(false);
		}
		table.updateChatMsgState(touserid, userid);
	}
	
	/**
	 * 处理接收到的消息
	 *
	 * @param chatItem
	 * @return 是否正和该用户聊天
	 */
	public boolean handlerRecvMsg(final ChatItem chatItem){
		// From the open partner: saved as READ with the partner's avatar, appended, scrolled into
		// view and true is returned. From anyone else: saved as UNREAD only, not shown, and false
		// is returned.
		boolean result = false;
		if(user.id.equals(chatItem.senduserid)){
			result = true;
			ChatMsg cmsg = new ChatMsg(chatItem);
			cmsg.flag = ChatMsg.READ;
			cmsg.revuserhead = user.userphotopath;
			table.saveChatMsg(cmsg);
			results.add(cmsg);
			adapter.notifyDataSetChanged();
			chatListView.setSelection(results.size());
		}else{
			ChatMsg cmsg = new ChatMsg(chatItem);
			cmsg.flag = ChatMsg.UNREAD;
			table.saveChatMsg(cmsg);
		}
		return result;
	}
	
	PopupWindow pop = null;
	/**
	 * Codes the timer thread posts to handler: UPDATE_VOLUME carries the amplitude as a Double,
	 * TOOLONG_VOLUME means MAX_TIME was reached.
	 */
	final int UPDATE_VOLUME = 0x02;
	final int TOOLONG_VOLUME = 0x01;
	//录音
	public void showPopWindow(){
		// Called on a press after state is set to VOICE_ING; the timer loop below runs only while
		// that state holds, so the state must be set before this call.
		View view = getLayoutInflater().inflate(R.layout.dialog_voice_record, null);
		pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		pop.setAnimationStyle(android.R.style.Animation_Toast);
		pop.update();
		pop.showAtLocation(view,Gravity.CENTER, 0, 0);
		voiceImage = (ImageView)view.findViewById(R.id.voice_volume_img);
		
		// Each recording gets a fresh random .amr file name, so clips referenced by earlier
		// messages are not overwritten.
		String mRecordPath = FileUtils.VOICE_CACHE_PATH + UUID.randomUUID().toString() + ".amr";
		mRecordUtil = new RecordUtil(mRecordPath);
		try {
			mRecordUtil.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			state = VoiceState.VOICE_READ;
			pop.dismiss();
			return;
		}
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts seconds in 0.2 s steps on this worker thread; the main thread reads it in
				// the release handler and in sendMsg.
				mRecordTime = 0;
				while (state == VoiceState.VOICE_ING) {
					// Reaching 60 s sets END, which ends the loop, and the handler then stops and
					// sends the clip on the main thread. Example: after roughly 300 ticks of 0.2 s
					// the sum reaches 60 and this branch fires.
					if(mRecordTime >= MAX_TIME){
						state = VoiceState.VOICE_END;
						Message msg = handler.obtainMessage(TOOLONG_VOLUME);
						msg.sendToTarget();
					}else{
						try {
							Thread.sleep(200);
							mRecordTime += 0.2D;
							// Checked again after sleeping because a release or cancel may have
							// ended recording meanwhile; no volume update is posted then.
							if(state == VoiceState.VOICE_ING){
								double volume = mRecordUtil.getAmplitude();
								Message msg = handler.obtainMessage(UPDATE_VOLUME,volume);
								msg.sendToTarget();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		thread.start();
	}
	
	public void stopRecordVoice(){
		// Called after a release, a cancel or a timeout; the popup is dismissed only if it is
		// still showing.
		try {
			mRecordUtil.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(pop != null && pop.isShowing()){
			pop.dismiss();
		}
	}
	
	public void sendMsg(MsgType type,String msgcontent){
		// Builds an outgoing message from the stored sender fields and the partner user.
		// internal_id is parsed only when non-blank, otherwise senduserpkid keeps its default.
		String userid = SharedPreferencesUtil.getString("userid", "");
		String internalIdStr = SharedPreferencesUtil.getString("internal_id", "");
		ChatMsg msg = new ChatMsg();
		msg.senduserid = userid;
		if(StringUtils.isNotBlank(internalIdStr)){
			msg.senduserpkid = Integer.parseInt(internalIdStr);
		}
		msg.sendnickname = SharedPreferencesUtil.getString("nickname", "");
		msg.revuserid = user.id;
		msg.revuserpkid = user.internalid;
		msg.revnickname = user.nickname;
		msg.revuserhead = user.userphotopath;
		msg.content = msgcontent;
		msg.flag = ChatMsg.SENDING;
		if(MsgType.VOICE == type){
			// Voice path and whole-second length come from the current recorder and mRecordTime,
			// so this must run before mRecordTime is reset. Example: 7.8 s is cast to 7 and sent
			// as "7".
			msg.voice = mRecordUtil.getVoicePath();
			msg.voiceLength = ((int)mRecordTime)+"";
		}
		msg.msgtype = type.name();
		msg.createtime = System.currentTimeMillis();
		msg.type = type;
		msg.planid = planid;
		msg.planname = planname;
		// showplan is 1 while fromPlan holds; SendMsgTask clears fromPlan after a successful send,
		// so later messages no longer carry the plan tip.
		msg.showplan = fromPlan?1:0;
		// The task adds the message to the list at once and stores it only after the server reply.
		new SendMsgTask(msg, false).execute();
	}
	
	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened from a notification with the recent-chat list not yet created: that list
				// is started with CLEAR_TOP before this screen finishes.
				if(notify && MyRecentChatUI.isCreate == false){
					Intent intent = new Intent(UserChatUI.this,MyRecentChatUI.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
			}
		});
		
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode hides the text box and send button, shows the hold-to-talk button and
				// hides the keyboard; keyboard mode reverses this.
				if(VOICE_MODE.equals(mode)){
					mode = KEYBOARD_MODE;
					switchBtn.setBackgroundResource(R.drawable.button_chat_text);
					sendVoiceBtn.setVisibility(View.GONE);
					chatmsgEt.setVisibility(View.VISIBLE);
					sendMsgBtn.setVisibility(View.VISIBLE);
				}else{
					mode = VOICE_MODE;
					switchBtn.setBackgroundResource(R.drawable.button_chat_voice);
					chatmsgEt.setVisibility(View.GONE);
					sendMsgBtn.setVisibility(View.GONE);
					sendVoiceBtn.setVisibility(View.VISIBLE);
					hideInputMethod();
				}
			}
		});
		
		sendVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the button's own touch handling run as well; the state
				// checks keep a second press during recording from starting another one.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					if(state == VoiceState.VOICE_END || state == VoiceState.VOICE_READ){
						state = VoiceState.VOICE_ING;
						showPopWindow();
					}
					break;
				}
				case MotionEvent.ACTION_UP:{
					// Only a release while recording acts; after a timeout the state is already
					// END, so the release does nothing and the clip is not sent twice.
					if(state == VoiceState.VOICE_ING){
						state = VoiceState.VOICE_END;
						// Pending volume updates are removed so a late one does not animate the
						// indicator after recording stops.
						handler.removeMessages(UPDATE_VOLUME);
						stopRecordVoice();
						voiceImage.clearAnimation();
						// Clips of 2 s or less are not sent; the user gets a too-short toast
						// instead.
						if(mRecordTime <= MIN_TIME){
							mRecordTime = 0;
							showCustomToast("录音时间过短");
						}else{
							sendMsg(MsgType.VOICE,"");
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:{
					// A cancelled gesture stops recording and resets the time without sending.
					if(state == VoiceState.VOICE_ING){
						state = VoiceState.VOICE_END;
						handler.removeMessages(UPDATE_VOLUME);
						stopRecordVoice();
						mRecordTime = 0;
					}
					break;
				}
				default:{
					break;
				}
				}
				return false;
			}
		});
		
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = chatmsgEt.getText().toString();
				// Blank text is ignored; the field is cleared in SendMsgTask.onPreExecute, and
				// only for text messages.
				if(StringUtils.isNotBlank(content)){
					sendMsg(MsgType.TEXT,content);
				}
			}
		});
	}
	
	public final String VOICE_MODE = "VOICE_MODE";
	public final String KEYBOARD_MODE = "KEYBOARD_MODE";
	String mode = KEYBOARD_MODE;
	
	/**
	 * 1,800,000 ms is 30 minutes; a time header appears above a message when more than this has
	 * passed since the previous one.
	 */
	public static final int PERIOD = 1800000;
	
	ImageView voiceImage;
	RecordUtil mRecordUtil = null;
	/**
	 * Seconds recorded so far, written by the timer thread and read or reset on the main thread.
	 */
	double mRecordTime = 0.0F;
	/**
	 * Limits in seconds, compared with mRecordTime: 60 ends recording automatically, 2 or less is
	 * too short to send.
	 */
	final long MAX_TIME = 60L;
	final long MIN_TIME = 2L;
	/**
	 * Volume frames; the handler plays the first length of them as a one-shot animation.
	 */
	int[] resids = new int[]{R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7};
	Random random = new Random();
	/**
	 * Built during construction on the main thread, so messages from the timer thread are handled
	 * on the UI thread where views may be changed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Timeout path: the timer thread has already set END, so this stops the recorder,
			// sends the clip with a length near 60 and then resets the time.
			if(TOOLONG_VOLUME == msg.what){
				voiceImage.setImageResource(resids[0]);
				stopRecordVoice();
				sendMsg(MsgType.VOICE,"");
				showCustomToast("录音时间过长");
				mRecordTime = 0;
			}else if(UPDATE_VOLUME == msg.what){
				Double volume = (Double) msg.obj;
				int length = 1;
				// Amplitude maps to a frame count by bands, above 28000 giving 6 down to above
				// 2000 giving 0; 2000 or less keeps the initial 1. Example: 24000 falls in the
				// above-23000 band, so length 4.
				if(volume > 28000){//6
					length = 6;
				}else if(volume > 25000){//5
					length = 5;
				}else if(volume > 23000){//4
					length = 4;
				}else if(volume > 20000){//3
					length = 3;
				}else if(volume > 17000){//2
					length = 2;
				}else if(volume > 12000){//1
					length = 1;
				}else if(volume > 2000){//0
					length = 0;
				}
				// Five or six frames play at 30 ms each, fewer at 70 ms each.
				int time = length > 4 ? 30 : 70;
				Log.i("add", volume +": "+length);
				if(length > 0){
					AnimationDrawable anim =  new AnimationDrawable();
					for(int i=0; i<length;i++){
						Drawable frame = getResources().getDrawable(resids[i]);
						anim.addFrame(frame, time);
					}
					anim.setOneShot(true);
					voiceImage.setImageDrawable(anim);
					anim.start();
				}else{
					voiceImage.setImageResource(resids[0]);
				}
			}
		};
	};
	
	//隐藏输入法
	private void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the text box, asking again with HIDE_NOT_ALWAYS if the
		// manager still reports itself active.
		imm.hideSoftInputFromWindow(chatmsgEt.getWindowToken(), 0);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(chatmsgEt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return results != null ? results.size() : 0;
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
		public int getItemViewType(int position) {
			// Two row types, sent and received, so a row is recycled only into a message of the
			// same direction; getView picks the layout with isMySend, which must agree with this
			// sendRecv test.
			return results.get(position).sendRecv == ChatMsg.SEND?0:1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMsg msg = results.get(position);
			ViewHolder holder = null;
			// Both layouts fill the same holder fields, so the binding below works on either row
			// type.
			if(convertView == null){
				if(msg.isMySend()){//我发出去的消息
					convertView = layoutInflater.inflate(R.layout.activity_chatto_item, null);
					holder = new ViewHolder();
					holder.tipContentTv = (TextView)convertView.findViewById(R.id.tips_content_tv);
					holder.msgTimeTv = (TextView)convertView.findViewById(R.id.msgtime_tv);
					holder.contentTv = (TextView)convertView.findViewById(R.id.msgcontent_tv);
					holder.voiceLengthTv = (TextView)convertView.findViewById(R.id.voicelength_tv);
					holder.userHead = (ImageView)convertView.findViewById(R.id.chatto_userhead_img);
					holder.waitingImg = (ImageView)convertView.findViewById(R.id.waiting_img);
					holder.tipImg = (ImageView)convertView.findViewById(R.id.tips_img);
					holder.voicePlayImg = (ImageView)convertView.findViewById(R.id.voicemsg_img);
					holder.msgPanel = convertView.findViewById(R.id.msg_panel);
				}else{
					convertView = layoutInflater.inflate(R.layout.activity_chatfrom_item, null);
					holder = new ViewHolder();
					holder.tipContentTv = (TextView)convertView.findViewById(R.id.tips_content_tv);
					holder.msgTimeTv = (TextView)convertView.findViewById(R.id.msgtime_tv);
					holder.contentTv = (TextView)convertView.findViewById(R.id.msgcontent_tv);
					holder.voiceLengthTv = (TextView)convertView.findViewById(R.id.voicelength_tv);
					holder.userHead = (ImageView)convertView.findViewById(R.id.chatto_userhead_img);
					holder.waitingImg = (ImageView)convertView.findViewById(R.id.waiting_img);
					holder.tipImg = (ImageView)convertView.findViewById(R.id.tips_img);
					holder.voicePlayImg = (ImageView)convertView.findViewById(R.id.voicemsg_img);
					holder.msgPanel = convertView.findViewById(R.id.msg_panel);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows keep old listeners and visibility, so each binding clears the avatar
			// click and hides the time header before setting what this message needs.
			holder.userHead.setOnClickListener(null);
			holder.msgTimeTv.setVisibility(View.GONE);
			// The first row always shows its time; later rows do only after a gap above PERIOD.
			// Example: messages at 10:00 and 10:31 are 31 minutes apart, so the second gets a
			// header.
			if(position == 0){
				String descString = DateUtils.getTimeDescript(new Date(msg.createtime));
				holder.msgTimeTv.setText(descString);
				holder.msgTimeTv.setVisibility(View.VISIBLE);
			}else if(position > 0){
				Long time1 = results.get(position - 1).createtime;
				Long time2 = msg.createtime;
				if(time2 - time1 > PERIOD){
					String descString = DateUtils.getTimeDescript(new Date(msg.createtime));
					holder.msgTimeTv.setVisibility(View.VISIBLE);
					holder.msgTimeTv.setText(descString);
				}
			}
			if(msg.isMySend()){//我发出去的消息
				//消息内容
				holder.contentTv.setText(msg.content);
				if(msg.isShowplan()){
					holder.tipContentTv.setVisibility(View.VISIBLE);
					holder.tipContentTv.setText("出行方案:"+msg.planname);
				}else{
					holder.tipContentTv.setVisibility(View.GONE);
				}
				//设置头像
				if(StringUtils.isNotBlank(selfUserPhotoUrl)){
					FillImageFactory.fillImageView(holder.userHead, selfUserPhotoUrl);
				}
				if(MsgType.VOICE.name().equals(msg.msgtype)){
					final ImageView image = holder.voicePlayImg;
					image.setVisibility(View.VISIBLE);
					// Tapping a sent clip toggles local playback: if marked playing it calls stop
					// and restores the still icon, otherwise it calls stop, plays this file and
					// shows the animation. isPlayer is flipped after either branch and reset to
					// false on completion.
					holder.msgPanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String path = msg.voice;
							if(msg.isPlayer){
								VoicePlayer player = VoicePlayer.getInstance();
								player.stop();
								Drawable draw = getResources().getDrawable(R.drawable.chatto_voice_playing);
								image.setImageDrawable(draw);
							}else{
								VoicePlayer player = VoicePlayer.getInstance();
								player.stop();
								player.player(path,new OnCompletion() {
									@Override
									public void onError() {
										showCustomToast("播放失败,文件不存在!");
									}
									@Override
									public void onCompletion() {
										msg.isPlayer = false;
										Drawable draw = getResources().getDrawable(R.drawable.chatto_voice_playing);
										image.setImageDrawable(draw);
									}
								});
								Drawable anim = getResources().getDrawable(R.drawable.chat_to_voice_play_anim);
								image.setImageDrawable(anim);
							}
							msg.isPlayer = !msg.isPlayer;
						}
					});
					holder.voiceLengthTv.setVisibility(View.VISIBLE);
					holder.voiceLengthTv.setText(msg.voiceLength+"''");
				}else{
					holder.msgPanel.setOnClickListener(null);
					holder.voiceLengthTv.setVisibility(View.GONE);
					holder.voicePlayImg.setVisibility(View.GONE);
				}
				// Long-click is cleared first and set again only for failed messages, so a
				// recycled row does not keep a retry menu.
				holder.msgPanel.setOnLongClickListener(null);
				if(msg.flag == ChatMsg.SENDING){//发送中
					holder.waitingImg.setVisibility(View.VISIBLE);
					holder.tipImg.setVisibility(View.GONE);
				}else if(msg.flag == ChatMsg.SENDFAILURE){//发送失败
					holder.waitingImg.setVisibility(View.GONE);
					holder.tipImg.setVisibility(View.VISIBLE);
					final ImageView waitingImg = holder.waitingImg;
					final ImageView tipImg = holder.tipImg;
					// Long-press on a failed message offers resend at index 0 or delete at index
					// 1; resend reuses this ChatMsg with isRetry true so it is not added again,
					// and delete removes it from both list and table.
					holder.msgPanel.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							final String[] items = {"重新发送","删除记录"};
							ChooseListDialog chooseDialog = new ChooseListDialog(UserChatUI.this, items,new IDialogListener() {
								@Override
								public void onSelect(Context ctx, IDialogEvent event, Object... params) {
									if(IDialogEvent.CHOOSE == event){
										if(params == null || params.length <= 0){
											return;
										}
										int position = (Integer) params[0];
										if(position == 0){//重新发送
											waitingImg.setVisibility(View.VISIBLE);
											tipImg.setVisibility(View.GONE);
											new SendMsgTask(msg, true).execute();
										}else if(1 == position){//删除记录
											results.remove(msg);
											table.deleteChatMsg(msg);
											adapter.notifyDataSetChanged();
										}
									}
								}
							});
							chooseDialog.show();
							return false;
						}
					});
				}else if(msg.flag == ChatMsg.SENDSUCCESS){//发送成功
					holder.waitingImg.setVisibility(View.GONE);
					holder.tipImg.setVisibility(View.GONE);
				}
			}
			else{//收到聊天消息;
				// Only received rows make the avatar open the partner's detail screen.
				holder.userHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent detail = new Intent(UserChatUI.this, UserDetailUI.class);
						detail.putExtra("touserid", user.id);
						detail.putExtra("photourl", user.userphotopath);
						detail.putExtra("nickname", user.nickname);
						startActivity(detail);
					}
				});
				//消息内容
				holder.contentTv.setText(msg.content);
				if(msg.isShowplan()){
					holder.tipContentTv.setVisibility(View.VISIBLE);
					holder.tipContentTv.setText("出行方案:"+msg.planname);
				}else{
					holder.tipContentTv.setVisibility(View.GONE);
				}
				if(MsgType.VOICE.name().equals(msg.msgtype)){
					final ImageView image = holder.voicePlayImg;
					image.setVisibility(View.VISIBLE);
					holder.msgPanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String path = msg.voice;
							// A received clip plays from msg.voice when that file exists;
							// otherwise it is downloaded from voiceUrl first and played on
							// completion.
							if(DownVoice.isExits(path)){
								playRecvVoice(msg, image);
							}else{
								DownVoice.downLoadVoicePlayer(msg.voiceUrl, new OnCompletion() {
									@Override
									public void onError() {
										showCustomToast("播放失败!");
									}
									@Override
									public void onCompletion() {
										playRecvVoice(msg, image);
									}
								});
							}
						}
					});
					holder.voiceLengthTv.setVisibility(View.VISIBLE);
					holder.voiceLengthTv.setText(msg.voiceLength+"''");
				}else{
					holder.msgPanel.setOnClickListener(null);
					holder.voiceLengthTv.setVisibility(View.GONE);
					holder.voicePlayImg.setVisibility(View.GONE);
				}
				FillImageFactory.fillImageView(holder.userHead, user.userphotopath,null);
			}
			return convertView;
		}
		
		/**
		 * Same toggle as for sent clips, using the received-side icon and animation.
		 */
		public void playRecvVoice(final ChatMsg msg,final ImageView image){
			String path = msg.voice;
			if(msg.isPlayer){
				VoicePlayer player = VoicePlayer.getInstance();
				player.stop();
				Drawable draw = getResources().getDrawable(R.drawable.chatfrom_voice_playing);
				image.setImageDrawable(draw);
			}else{
				VoicePlayer player = VoicePlayer.getInstance();
				player.stop();
				player.player(path,new OnCompletion() {
					@Override
					public void onError() {
						showCustomToast("播放失败,文件不存在!");
					}
					@Override
					public void onCompletion() {
						msg.isPlayer = false;
						Drawable draw = getResources().getDrawable(R.drawable.chatfrom_voice_playing);
						image.setImageDrawable(draw);
					}
				});
				Drawable anim = getResources().getDrawable(R.drawable.chat_from_voice_play_anim);
				image.setImageDrawable(anim);
			}
			msg.isPlayer = !msg.isPlayer;
		}
		
		class ViewHolder{
			View msgPanel;
			TextView tipContentTv;
			TextView msgTimeTv;
			TextView contentTv;
			TextView voiceLengthTv;
			ImageView voicePlayImg;
			ImageView userHead;
			ImageView waitingImg;
			ImageView tipImg;
		}
	}

	@Override
	public void onRefresh() {
		// Loads the next older page. Example: results holds 16..30 oldest first and page 2 arrives
		// as 15..1; reversing gives 30..16, appending gives 30..1, reversing back gives 1..30.
		curPage++;
		String touserid = user.id;
		String userid = SharedPreferencesUtil.getString("userid", "");
		ArrayList<ChatMsg> tempLists = table.queryChatMsg(touserid, userid, 0, curPage, pageSize);
		boolean noMore = false;
		if(tempLists != null && !tempLists.isEmpty()){
			Collections.reverse(results);
			results.addAll(tempLists);
			Collections.reverse(results);
			adapter.notifyDataSetChanged();
			// Jumps to row 1, near the top where the older page now sits.
			chatListView.setSelection(1);
			// Unlike initChatMsg this tests the fetched page, so fewer than 15 older rows means
			// history is exhausted.
			if(tempLists.size() < pageSize){
				noMore = true;
			}else{
				noMore = false;
			}
		}else{
			noMore = true;
		}
		onLoadComplete();
		if(noMore){
			chatListView.setPullRefreshEnable(false);
		}
	}

	@Override
	public void onLoadMore() {
		
	}
	
	//************************************页面通用参数*****************************************//
	String planid;
	String planname;
	/**
	 * Plan context from the intent, sent with each message while fromPlan holds.
	 */
	boolean fromPlan = false;
	
	//************************************页面通用异步任务*****************************************//
	class SendMsgTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Reply fields written in doInBackground and read in onPostExecute; type stays null when
		 * the request or parse fails, which counts as failure.
		 */
		String type;
		String msg;
		boolean isRetry = false;
		ChatMsg chatMsg;
		public SendMsgTask(ChatMsg msg,boolean isRetry){
			this.chatMsg = msg;
			this.isRetry = isRetry;
		}
		/**
		 * A first send adds the message with its SENDING flag and scrolls; a retry skips this
		 * because the message is already listed.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isRetry){
				results.add(chatMsg);
				adapter.notifyDataSetChanged();
				if(MsgType.TEXT == chatMsg.type){
					chatmsgEt.setText("");
				}
				chatListView.setSelection(results.size());
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success saves a new message or, for a retry, updates the stored row. Failure saves a
			// new message as SENDFAILURE; a failed retry leaves flag and row unchanged, so the row
			// shows as failed again.
			if("1".equals(type)){
				if(!isRetry){
					chatMsg.flag = ChatMsg.SENDSUCCESS;
					table.saveChatMsg(chatMsg);
				}else{
					chatMsg.flag = ChatMsg.SENDSUCCESS;
					table.updateChatMsg(chatMsg,ChatMsg.SENDSUCCESS);
				}
			}else{
				if(!isRetry){
					chatMsg.flag = ChatMsg.SENDFAILURE;
					table.saveChatMsg(chatMsg);
				}
			}
			adapter.notifyDataSetChanged();
		}
		@Override
		protected Void doInBackground(Void... params) {
			String content = "";
			String url = "";
			// Text posts form fields; voice uploads the file at chatMsg.voice with its length.
			// Numeric ids and the plan flag become strings by concatenation.
			if(MsgType.TEXT.name().equals(chatMsg.msgtype)){//文本
				url = "http://203.0.113.10/chatServer/phoneapp/chat/textChat.do";
				content = HttpPostClient.sendReq(url,
						new String[]{"userid","chatuserid","message","planid","planname","showPlanFlag"},
						""+chatMsg.senduserid
						,""+chatMsg.revuserid,
						chatMsg.content,chatMsg.planid,
						chatMsg.planname,""+chatMsg.showplan);
			}else if(MsgType.VOICE.name().equals(chatMsg.msgtype)){//音频
				url = "http://203.0.113.10/chatServer/phoneapp/chat/voiceChat.do";
				content = HttpPostClient.sendReqFile(url,
						new String[]{"voiceFile"},
						new File[]{new File(chatMsg.voice)},
						new String[]{"userid","chatuserid","voiceLength","planid","planname","showPlanFlag"},
						new String[]{""+chatMsg.senduserid,
								""+chatMsg.revuserid,chatMsg.voiceLength,chatMsg.planid,
								chatMsg.planname,""+chatMsg.showplan});
			}
			// The reply is JSON where type "1" means success; a parse error is caught and leaves
			// type null.
			if(StringUtils.isNotBlank(content)){
				try{
					JSONObject json = JSONObject.parseObject(content);
					type = json.getString("type");
					msg = json.getString("msg");
					if("1".equals(type)){
						fromPlan = false;
					}
				}catch(Exception e){
				}
			}
			return null;
		}
		
		
	}
	
	/**
	 * Started from onCreate with the partner id; makes two requests to the user-detail endpoint,
	 * the first replacing user with the partner's data on success.
	 */
	class QueryUserDetailTask extends AsyncTask<Void, Void, Void>{
		String type;
		String msg;
		String touserid;
		QueryUserDetailTask(String touserid){
			this.touserid = touserid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if("1".equals(type)){
				String userid = SharedPreferencesUtil.getString("userid", "");
				// On partner success the refreshed partner photo is passed to the table and the
				// list rebinds, so received rows and the own avatar update.
				table.updateChatMsgPhoto(touserid, userid,user.userphotopath);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = Net.URL + "phoneapp/user/getUserDetail.do";
			String userid = SharedPreferencesUtil.getString("userid", "");
			String content = HttpPostClient.sendReq(url,new String[]{"userid","touserid"},userid,touserid);
			if(StringUtils.isNotBlank(content)){
				try{
					JSONObject obj = JSONObject.parseObject(content);
					if(obj != null){
						type = obj.getString("type");
						msg = obj.getString("msg");
						if("1".equals(type)){
							JSONObject data = obj.getJSONObject("data");
							if(data != null){
								user = new User(data);
							}
						}
					}
				}catch(Exception e){}
			}
			// The current user id goes as both userid and touserid to fetch the own avatar, stored
			// even when the partner request failed; onPostExecute rebinds only on partner success.
			JSONObject self = HttpPostClient.sendReqJson(url,new String[]{"userid","touserid"},userid,userid);
			if(self != null){
				String type = self.getString("type");
				if("1".equals(type)){
					JSONObject data = self.getJSONObject("data");
					if(data != null){
						User use = new User(data);
						selfUserPhotoUrl = use.userphotopath;
					}
				}
			}
			return null;
		}
	}
}
