package com.solvevan.pinche.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.center.SysPushmsgUI;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.activity.record.MyUnreplayActivity;
import com.solvevan.pinche.activity.record.PlanDetailUI;
import com.solvevan.pinche.db.ChatMsgTable;
import com.solvevan.pinche.db.SysPushmsgTable;
import com.solvevan.pinche.entity.ChatItem;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.entity.SysPushmsg;
import com.solvevan.pinche.parse.JSONParseFactory;
import com.solvevan.pinche.utils.NotifycationApi;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.StringUtils;

/**
 * 推送接收。自定义消息是聊天消息，通知是系统消息。
 * Chat messages go to the open chat screen or are stored unread with a notification. System
 * messages are stored and set the tab badges; opening one goes where SysPushmsgUI sends its row,
 * or to that list.
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * 系统消息的附加字段。type 2:待答复的申请 3:待执行的出行 5:新朋友 6:公示中的出行
	 */
	public static class Extra {
		public int type;
		public String toplanid;

		public Extra(JSONObject obj) {
			type = obj.getIntValue("type");
			toplanid = obj.getString("toplanid");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			processChatMessage(context, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			processSysMessage(context, intent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			openSysMessage(context, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		}
	}

	private void processChatMessage(Context context, String message) {
		if (StringUtils.isBlank(message)) {
			return;
		}
		ChatItem item = null;
		try {
			item = JSONParseFactory.parseChatItem(JSONObject.parseObject(message));
		} catch (Exception e) {
			return;
		}
		ChatMsg msg = new ChatMsg(item);
		// An open chat screen stores the message itself, as read when it is from the user being
		// chatted with and as unread otherwise.
		if (UserChatUI.instance != null && UserChatUI.isForeground
				&& !UserChatUI.instance.isFinishing()) {
			if (UserChatUI.instance.handlerRecvMsg(item)) {
				return;
			}
		} else {
			msg.flag = ChatMsg.UNREAD;
			new ChatMsgTable(context).saveChatMsg(msg);
		}
		NotifycationApi.showNotifycationTip(context, msg);
		if (NavMainActivity.instance != null) {
			NavMainActivity.instance.onHandlerNewMsg();
		}
	}

	private void processSysMessage(Context context, Intent intent) {
		SysPushmsg msg = new SysPushmsg();
		msg.msgid = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
		msg.title = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		msg.content = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
		msg.extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		msg.userid = SharedPreferencesUtil.getString("userid", "");
		msg.isread = 0;
		msg.pushtime = System.currentTimeMillis();
		new SysPushmsgTable(context).save(msg);

		MyReceiver.Extra extra = JSONParseFactory.parseExtra(msg.extras);
		if (extra != null) {
			if (2 == extra.type) {
				SharedPreferencesUtil.putString("push_tips_flag", "true");
				SharedPreferencesUtil.putString("push_new_replay_flag", "true");
			} else if (3 == extra.type || 6 == extra.type) {
				SharedPreferencesUtil.putString("push_tips_flag", "true");
			} else if (5 == extra.type) {
				SharedPreferencesUtil.putString("push_newfriend_flag", "true");
			}
		}
		if (NavMainActivity.instance != null) {
			NavMainActivity.instance.showTipsFlag();
		}
	}

	private void openSysMessage(Context context, String extras) {
		MyReceiver.Extra extra = JSONParseFactory.parseExtra(extras);
		int type = extra != null ? extra.type : 0;
		Intent i;
		if (2 == type) {// 顺风车待响应队列
			i = new Intent(context, MyUnreplayActivity.class);
			i.putExtra("titleresid", R.string.mytrack_item1);
			i.putExtra("queryType", "2");
		} else if (3 == type) {
			i = new Intent(context, PlanDetailUI.class);
			i.putExtra("planid", extra.toplanid);
			i.putExtra("titleresid", R.string.mytrack_item3);
		} else if (5 == type) {
			SharedPreferencesUtil.putString("nav_click_index", "true");
			i = new Intent(context, NavMainActivity.class);
			i.putExtra("selectIndex", 3);
		} else if (6 == type) {
			i = new Intent(context, PlanDetailUI.class);
			i.putExtra("titleresid", R.string.mytrack_item2);
			i.putExtra("planid", extra.toplanid);
		} else {
			i = new Intent(context, SysPushmsgUI.class);
			i.putExtra("notification", true);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
