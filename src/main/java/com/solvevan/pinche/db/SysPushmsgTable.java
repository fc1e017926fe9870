/*
 * Stores push messages per user in a database file named after the syspushmsg table. save inserts
 * each message as a new row. queryTopPushMsg and querySysPushmsg read one user's messages ordered
 * by pushtime, newest first; the first returns only the top one and the second returns all of
 * them. Each call closes the shared connection, which getConnection reopens when it is next
 * needed.
 */
package com.solvevan.pinche.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvevan.pinche.entity.SysPushmsg;

import java.util.ArrayList;

/**
 * SysPushmsg 表
 *
 */
public class SysPushmsgTable extends MyDBHelper {
	
	private static final String tableName = "syspushmsg";	
	public static final String createSql =
			"create table if not exists " + " " + tableName +"  ( " + " id integer primary key, "
			+" msgid varchar, "
			+" title varchar, "
			+" content varchar, "
			+" extras varchar, "
			+" userid varchar, "
			+" isread integer, "
			+" pushtime long"
			+")";
	public SysPushmsgTable(Context context) {
		super(context, tableName, tableName, createSql);
	}
	private SQLiteDatabase db;
	/**
	 * Reopens the cached handle when a previous call has closed it.
	 */
	public SQLiteDatabase getConnection(){
		if(db == null){			
			db = this.getWritableDatabase();
		}
		if(!db.isOpen()){
			db = this.getWritableDatabase();
		}
		return db;
	}

	
	/**
	 * Every call adds a row, so saving the same msgid twice yields two rows.
	 */
	public void save(SysPushmsg msg) {
		SQLiteDatabase sd = getConnection();
		sd.execSQL("insert into "+tableName+" (msgid, title, content, extras, userid, isread, pushtime) values (?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{msg.msgid,msg.title,msg.content,msg.extras,msg.userid,msg.isread,msg.pushtime});			
		sd.close();
	}

	public SysPushmsg queryTopPushMsg(String userid) {
		String[] columns = new String[]{"id","msgid","title","content","extras","userid","isread","pushtime"};
		SQLiteDatabase sd = getConnection();
		// String.valueOf turns a null userid into the text "null", so a null argument matches only
		// rows stored with that text.
		Cursor cr = sd.query(tableName, columns, "userid = ?", new String[] {String.valueOf(userid)} , "id", null, " pushtime desc ");
			SysPushmsg obj = null;
		// The loop breaks after the first row, so the result is the message with the latest
		// pushtime, or null when the user has none.
		while (cr.moveToNext()) {			
			obj = new SysPushmsg();
			int i =0;
			obj.id = cr.getInt(i);i=i+1;
			obj.msgid = cr.getString(i);i=i+1;
			obj.title = cr.getString(i);i=i+1;
			obj.content = cr.getString(i);i=i+1;
			obj.extras = cr.getString(i);i=i+1;
			obj.userid = cr.getString(i);i=i+1;
			obj.isread = cr.getInt(i);i=i+1;
			obj.pushtime = cr.getLong(i);i=i+1;
			break;
		}
		cr.close();
		sd.close();		
		return obj;
	}

	public ArrayList<SysPushmsg> querySysPushmsg(String userid) {
		String[] columns = new String[]{"id","msgid","title","content","extras","userid","isread","pushtime"};
		SQLiteDatabase sd = getConnection();
		// All of the user's messages, read or unread, are returned newest first.
		Cursor cr = sd.query(tableName, columns, "userid = ?", new String[] {String.valueOf(userid)} , "id", null, " pushtime desc ");
		ArrayList<SysPushmsg> list = new ArrayList<SysPushmsg>();
		while (cr.moveToNext()) {			
			SysPushmsg obj = new SysPushmsg();
			int i =0;
			obj.id = cr.getInt(i);i=i+1;
			obj.msgid = cr.getString(i);i=i+1;
			obj.title = cr.getString(i);i=i+1;
			obj.content = cr.getString(i);i=i+1;
			obj.extras = cr.getString(i);i=i+1;
			obj.userid = cr.getString(i);i=i+1;
			obj.isread = cr.getInt(i);i=i+1;
			obj.pushtime = cr.getLong(i);i=i+1;
			list.add(obj);
		}
		cr.close();
		sd.close();		
		return list;
	}	
}
