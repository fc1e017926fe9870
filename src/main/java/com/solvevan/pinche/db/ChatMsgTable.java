/*
 * Stores chat messages in a local SQLite table and reads them back one page at a time. The
 * constructor passes the table name and create statement to MyDBHelper. The data methods take the
 * cached handle from getConnection and close it after their statements, which is why getConnection
 * reopens it when it is found closed. saveChatMsg writes the new row id back into the message, and
 * updateChatMsg and deleteChatMsg then match rows on that id. The two query methods page through a
 * cursor sorted newest first and map its columns to ChatMsg fields by position.
 */
package com.solvevan.pinche.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solvevan.pinche.entity.ChatMsg;

import java.util.ArrayList;

public class ChatMsgTable  extends MyDBHelper{

	private static final String tableName = "chat";
	
	/**
	 * id is an integer primary key, so SQLite assigns it on insert when the column is omitted, as
	 * saveChatMsg does. The column order here does not matter to the queries, which read by
	 * position in their own columns array.
	 */
	public static final String createSql = "create table if not exists  "+tableName+" ( id integer primary key, " +                                            
							                "senduserpkid integer, "+
							                " senduserid varchar, "+
							                "sendnickname varchar, "+
							                "senduserhead varchar, "+
							                "revuserpkid integer, "+
							                " revuserid varchar, "+
							                "revnickname varchar, " +
							                "revuserhead varchar, "+
							                "content varchar, "+                
							                " voice varchar,"+
							                " voiceurl varchar," +
							                " voicelength integer," +
							                " msgtype varchar," +
							                " sendrecv integer,"+
							                " flag integer, "+
							                " extras varchar,"+
							                " planid varchar," +
							                " planname varchar," +
							                " showplan integer," +
							                " createtime long"+
											")";

	
	
	
	/**
	 * Cached handle that any data method may close, so callers go through getConnection rather
	 * than using this field directly.
	 */
	private SQLiteDatabase db;

	public ChatMsgTable(Context ctx) {
		super(ctx, tableName, tableName, createSql);
	}

	public SQLiteDatabase getConnection() {
		// The first call opens the database. After a data method has closed the handle, isOpen is
		// false and a fresh writable handle replaces it.
		if (db == null) {
			db = this.getWritableDatabase();
		}
		if (!db.isOpen()) {
			db = this.getWritableDatabase();
		}
		return db;
	}
	
	//保存数据
		public void saveChatMsg(ChatMsg msg){
			SQLiteDatabase sqlite = getConnection();
			// Nineteen values, bound in the same order as the column list below, with flag,
			// createtime, planid, planname and showplan at the end; id is left to SQLite.
			Object[] params = new Object[]{msg.senduserpkid,msg.senduserid,msg.sendnickname,
					msg.senduserhead,msg.revuserpkid,msg.revuserid,msg.revnickname,
					msg.revuserhead,msg.content,msg.voice,msg.voiceUrl,msg.voiceLength,
					msg.msgtype,msg.sendRecv,msg.flag,msg.createtime,msg.planid,msg.planname,msg.showplan};
			
			sqlite.execSQL("insert into "+tableName+" (senduserpkid, senduserid, sendnickname, senduserhead, " +
					"revuserpkid, revuserid, revnickname, revuserhead, content, " +
					"voice," +
					" voiceurl," +
					" voicelength," +
					" msgtype," +
					" sendrecv," +
					" flag," +
					" createtime," +
					" planid," +
					" planname," +
					" showplan)" +
					" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					params);
			// The new row's id, so that a later update or delete of this message finds it.
			msg.id = (int) DatabaseUtils.longForQuery(sqlite, "select last_insert_rowid()", null);

			sqlite.close();
		}
		
		// 更新消息状态
		public void updateChatMsg(ChatMsg msg,int flag){
			
				SQLiteDatabase sqlite = getConnection();
				
				// Matches on msg.id, so msg needs the id set by saveChatMsg or read back by a
				// query. The flag argument is written, not msg.flag.
				sqlite.execSQL("update  "+tableName+" set flag = ? where id = ?",
						new Object[] { flag, msg.id });
				sqlite.close();
			
		}
		
		// 删除消息，无id时按发送时间和接收人删除
		public void deleteChatMsg(ChatMsg msg){
			
			SQLiteDatabase sqlite = getConnection();
			// Without an id, every row with the same createtime and revuserid is deleted, which
			// can be more than one message.
			if(msg.id != null){
				sqlite.execSQL(" delete from "+tableName+"  where id = ?",
						new Object[] { msg.id });
			}else{
				sqlite.execSQL(" delete from "+tableName+"  where createtime = ? and revuserid = ?",
						new Object[] { msg.createtime,msg.revuserid });
			}
			
			sqlite.close();
	}
			
		
		
		public ArrayList<ChatMsg> queryRecentChat(String userid,int page ,int pagesize){
			
			String[] columns = new String[]{"id","senduserpkid","senduserid","sendnickname","senduserhead",
					"revuserpkid","revuserid","revnickname","revuserhead","content",
					"voice","voiceurl","voicelength","msgtype","sendrecv","flag","createtime","planid","planname",
					"showplan"};
			SQLiteDatabase sqlite = getConnection();

			// Only each partner's latest message is kept, and grouping by revuserid yields one row
			// per conversation partner; the ORDER BY then sorts those grouped rows by createtime.
			Cursor cursor = sqlite.query(tableName, columns, "senduserid = ? and createtime = (select max(t.createtime) from "
					+ tableName + " t where t.senduserid = " + tableName + ".senduserid and t.revuserid = " + tableName + ".revuserid)",
					new String[]{userid}, "revuserid",  null, " createtime  desc");
			ArrayList<ChatMsg> msgsMap = new ArrayList<ChatMsg>();
			
			// Pages are 1-based: page 2 with pagesize 10 reads cursor positions 10 to 19. The loop
			// also stops at the row count, so the last page may be short and a page past the end
			// returns an empty list.
			int start = (page-1)*pagesize;
			int end = page*pagesize;
			
			int len=cursor.getCount();
			for (int i=start;i<len && i<end;i++) {
				if (!cursor.moveToPosition(i)) {
					return msgsMap;
				}
				int index = 0;
				ChatMsg msg = new ChatMsg();
				// index walks the columns array in order, so a new column must be added there and
				// read here at the same position.
				msg.id = cursor.getInt(index++);
				msg.senduserpkid = cursor.getInt(index++);
				msg.senduserid = cursor.getString(index++);
				msg.sendnickname = cursor.getString(index++);
				msg.senduserhead = cursor.getString(index++);
				msg.revuserpkid = cursor.getInt(index++);
				msg.revuserid = cursor.getString(index++);
				msg.revnickname = cursor.getString(index++);
				msg.revuserhead = cursor.getString(index++);
				msg.content = cursor.getString(index++);
				msg.voice = cursor.getString(index++);
				msg.voiceUrl = cursor.getString(index++);
				msg.voiceLength = cursor.getString(index++);
				msg.msgtype = cursor.getString(index++);
				msg.sendRecv = cursor.getInt(index++);
				msg.flag = cursor.getInt(index++);
				msg.createtime = cursor.getLong(index++);
				msg.planid = cursor.getString(index++);
				msg.planname = cursor.getString(index++);
				msg.showplan = cursor.getInt(index++);
				msgsMap.add(msg);
			}
			cursor.close();
			sqlite.close();
			return msgsMap;
		
		}
		
		//更新消息读取状态
		public void updateChatMsgState(String touserid,String userid){
			SQLiteDatabase sqlite = getConnection();
			// Only rows still at ChatMsg.UNREAD for this receiver and sender pair change to 4;
			// rows with any other flag keep it.
			sqlite.execSQL(" update  "+tableName+" set flag = 4 where revuserid = ? and senduserid = ?  and flag = ? ",
					new Object[] { touserid, userid, Integer.valueOf(ChatMsg.UNREAD) });
			
			sqlite.close();
		}
		
		//更新信息头像
		public void updateChatMsgPhoto(String touserid,String userid,String photo){
			SQLiteDatabase sqlite = getConnection();
			// Updates the stored head for one partner across every message this user sent to that
			// partner.
			sqlite.execSQL(" update  "+tableName+" set revuserhead =? where revuserid = ? and senduserid = ?  ",
					new Object[] {photo, touserid, userid });
			
			sqlite.close();
		}
		
		
		/**
		 *查询聊天信息
		 */
		public  ArrayList<ChatMsg> queryChatMsg(String touserid,String userid,int flag,int page ,int pagesize) {
			
			String[] columns = new String[]{"id","senduserpkid","senduserid","sendnickname","senduserhead",
					"revuserpkid","revuserid","revnickname","revuserhead","content",
					"voice","voiceurl","voicelength","msgtype","sendrecv","flag","createtime","planid","planname",
					"showplan"};
					
			SQLiteDatabase sqlite = getConnection();
			
			// Grouping by the primary key leaves one row per id, so every message of the pair
			// comes back, newest first.
			Cursor cursor = sqlite.query(tableName, columns,
					"revuserid = ? and senduserid = ?" , new String[]{touserid,userid}, "id",null, " createtime  desc");

			ArrayList<ChatMsg>  chatMsgs = new  ArrayList<ChatMsg>();
			
			// Uses the same 1-based paging as queryRecentChat: page 1 covers positions 0 to
			// pagesize-1.
			int start = (page-1)*pagesize;
			int end = page*pagesize;
			
			int len=cursor.getCount();
			for (int i=start;i<len && i<end;i++) {
				if (!cursor.moveToPosition(i)) {
					return chatMsgs;
				}
				int index = 0;
				ChatMsg msg = new ChatMsg();
				msg.id = cursor.getInt(index++);
				msg.senduserpkid = cursor.getInt(index++);
				msg.senduserid = cursor.getString(index++);
				msg.sendnickname = cursor.getString(index++);
				msg.senduserhead = cursor.getString(index++);
				msg.revuserpkid = cursor.getInt(index++);
				msg.revuserid = cursor.getString(index++);
				msg.revnickname = cursor.getString(index++);
				msg.revuserhead = cursor.getString(index++);
				msg.content = cursor.getString(index++);
				msg.voice = cursor.getString(index++);
				msg.voiceUrl = cursor.getString(index++);
				msg.voiceLength = cursor.getString(index++);
				msg.msgtype = cursor.getString(index++);
				msg.sendRecv = cursor.getInt(index++);
				msg.flag = cursor.getInt(index++);
				msg.createtime = cursor.getLong(index++);
				msg.planid = cursor.getString(index++);
				msg.planname = cursor.getString(index++);
				msg.showplan = cursor.getInt(index++);
				chatMsgs.add(msg);
			}

			cursor.close();
			sqlite.close();
			
			return chatMsgs;
		}
}
