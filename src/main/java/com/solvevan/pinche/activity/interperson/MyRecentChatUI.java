/*
 * Lists the user's recent chats from the local chat table, followed by the newest system push
 * message shown under the app's team name. The list is rebuilt in onResume and the adapter
 * notified, so it reflects changes made on screens opened from it. Each row binds either a
 * ChatMsg, which opens UserChatUI for that partner, or a SysPushmsg, which opens SysPushmsgUI.
 * isCreate records whether an instance exists between onCreate and onDestroy.
 */
package com.solvevan.pinche.activity.interperson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevan.pinche.BaseActivity;
import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.FillImageFactory;
import com.solvevan.pinche.activity.IActivity;
import com.solvevan.pinche.activity.center.SysPushmsgUI;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.db.ChatMsgTable;
import com.solvevan.pinche.db.SysPushmsgTable;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.entity.SysPushmsg;
import com.solvevan.pinche.entity.User;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * @ClassName: MyRecentChatUI
 * @Description: 最近聊天界面
 */
public class MyRecentChatUI extends BaseActivity implements IActivity {

	/**
	 * Static, so it is shared by every instance and readable from other classes; it is set true in
	 * onCreate and false in onDestroy.
	 */
	public static boolean isCreate = false;

	ListView listView;

	MyAdapter adapter = null;

	ChatMsgTable chatMsgTable = null;

	SysPushmsgTable pushMsgTable = null;

	/**
	 * Raw list that mixes ChatMsg and SysPushmsg entries, which getView tells apart with
	 * instanceof. It stays null until the first onResume.
	 */
	ArrayList results = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecent_chat);
		isCreate = true;
		initParams();
		initViews();
		initEvents();
	}


	public void initParams() {
		chatMsgTable = new ChatMsgTable(this);
		pushMsgTable = new SysPushmsgTable(this);
	}

	@Override
	public void initViews() {
		setCustomTitle("我的聊天");
		setBackbuttonVisible(true);
		listView = (ListView) findViewById(R.id.recent_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	public void loadRecentChat() {
		String userid = SharedPreferencesUtil.getString(
				"userid", "");
		// Replaced on every call, so repeated resumes do not stack rows. At most one push message
		// is appended, and always after the chat rows.
		results = chatMsgTable.queryRecentChat(userid, 1, 50);
		SysPushmsg msg = pushMsgTable.queryTopPushMsg(userid);// 获取离当前日期最近的一条
		if (msg != null) {
			// The title is overwritten in memory, so the row reads as the app name plus "团队"
			// instead of whatever title the record had.
			msg.title = getString(R.string.app_name) + "团队";
			results.add(msg);
		}
	}

	@Override
	public void initEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isCreate = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here covers both the first display after onCreate and every return from a screen
		// opened from this list.
		loadRecentChat();
		adapter.notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while results is null, so the adapter can be attached in initViews before
			// any data is loaded.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled, so every view below gets its visibility, text and click listener
			// set on each bind. Leaving one out would carry state over from the row last shown in
			// that view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_myrecent_chat_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Object obj = results.get(position);
			if (obj instanceof ChatMsg) {
				final ChatMsg msg = (ChatMsg) obj;
				holder.usernameTv.setText(msg.revnickname);
				// Unread chats show the marker; every other flag value hides it.
				if (ChatMsg.UNREAD == msg.flag.intValue()) {// 未浏览
					holder.unreadImg.setVisibility(View.VISIBLE);
				}else{
					holder.unreadImg.setVisibility(View.GONE);
				}
				// Only TEXT messages show their content; any other type shows the voice icon
				// instead.
				if (UserChatUI.MsgType.TEXT.name().equals(msg.msgtype)) {// 文本消息
					holder.lastcontentTv.setText(msg.content);
					holder.lastcontentTv.setVisibility(View.VISIBLE);
					holder.voiceImg.setVisibility(View.GONE);
				} else {
					holder.lastcontentTv.setVisibility(View.GONE);
					holder.voiceImg.setVisibility(View.VISIBLE);
				}
				String descString = DateUtils
						.getTimeDescript(new Date(msg.createtime));
				holder.chatTimeTv.setText(descString);
				// The default head is set first, so a recycled row does not keep the previous
				// user's picture while fillImageView supplies this one.
				holder.userHead.setImageResource(R.drawable.default_head);
				FillImageFactory.fillImageView(holder.userHead,msg.revuserhead);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRecentChatUI.this,
								UserChatUI.class);
						// The chat partner is built from the message itself and passed as the
						// "user" extra to UserChatUI.
						intent.putExtra("user", new User(msg));
						startActivity(intent);
					}
				});

			} else if (obj instanceof SysPushmsg) {
				final SysPushmsg msg = (SysPushmsg) obj;
				holder.usernameTv.setText(msg.title);
				holder.lastcontentTv.setText(msg.content);
				holder.lastcontentTv.setVisibility(View.VISIBLE);
				holder.voiceImg.setVisibility(View.GONE);
				holder.unreadImg.setVisibility(View.GONE);
				String descString = DateUtils
						.getTimeDescript(new Date(msg.pushtime));
				holder.chatTimeTv.setText(descString);
				// Push rows use the launcher icon as their avatar and never show the unread
				// marker.
				holder.userHead.setImageResource(R.drawable.ic_launcher);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRecentChatUI.this,
								SysPushmsgUI.class);
						startActivity(intent);
					}
				});

			}

			return convertView;
		}

		class ViewHolder {
			TextView chatTimeTv;
			TextView usernameTv;
			TextView lastcontentTv;
			ImageView userHead;
			ImageView voiceImg;
			ImageView unreadImg;

			ViewHolder(View convertView) {
				chatTimeTv = (TextView) convertView
						.findViewById(R.id.chattime_tv);
				usernameTv = (TextView) convertView
						.findViewById(R.id.username_tv);
				lastcontentTv = (TextView) convertView
						.findViewById(R.id.thelastcontent_tv);
				userHead = (ImageView) convertView
						.findViewById(R.id.user_head_img);
				voiceImg = (ImageView) convertView
						.findViewById(R.id.voice_img);
				unreadImg = (ImageView) convertView
						.findViewById(R.id.unread_img);
			}
		}

	}

}
