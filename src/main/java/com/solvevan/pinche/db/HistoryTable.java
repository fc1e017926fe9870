/*
 * Stores visited places as rows keyed by integer lat and lng, in a database file named after the
 * history table itself. save looks a place up through queryByCondition and then either refreshes
 * that row's timestamp or inserts a new row. queryHistoryRecord lists the newest entries up to a
 * caller-given cap. Every method closes the shared connection when it is done, so getConnection
 * has to reopen it on the next call.
 */
package com.solvevan.pinche.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvevan.pinche.entity.HistoryRecord;

import java.util.ArrayList;

/**
 * 历史记录表
 *
 */
public class HistoryTable extends MyDBHelper {
	
	private static final String tableName = "history";	
	public static final String createSql =
			"create table if not exists " + " history (" + " id integer primary key, " 
			+" lat integer, "
			+" lng integer, "
			+" name varchar, " 
			+" cityname varchar, "
			+" address varchar, "
			+" extras varchar, "
			+" createtime long"
			+")";
	/**
	 * The table name is also passed as the database file name, so this table lives in its own
	 * file.
	 */
	public HistoryTable(Context context) {
		super(context, tableName, tableName, createSql);
	}
	private SQLiteDatabase db;
	/**
	 * Returns the cached handle, reopening it when an earlier method has already closed it.
	 * Without the isOpen check, save would reuse the handle that queryByCondition just closed.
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

	
	public void save(HistoryRecord msg) {
		// The coordinates are bound as text against the integer columns. The result is ordered
		// newest first, so element 0 is the most recent match.
		ArrayList<HistoryRecord> list = this.queryByCondition(String.valueOf(msg.lat), String.valueOf(msg.lng));
		if(list != null && !list.isEmpty()) {
			HistoryRecord record = list.get(0);
			SQLiteDatabase sd = getConnection();
			// An existing place only gets its createtime set to the current time; its stored name,
			// address and city stay as they were.
			sd.execSQL("update "+tableName+" set "+" "+" createtime = ? where id = ?", 
					new Object[]{System.currentTimeMillis(),record.id});
			sd.close();
		}else{
			SQLiteDatabase sd = getConnection();
			// A new row takes the caller's createtime, not the current time.
			sd.execSQL("insert into "+tableName+" (lat, lng, name, address, cityname, createtime) values (?, ?, ?, ?, ?, ?)", 
					new Object[]{msg.lat,msg.lng,msg.name,msg.address,msg.cityname,msg.createtime});			
			sd.close();
		}	
	}
	
	public ArrayList<HistoryRecord> queryByCondition(String lat, String lng) {
		// Values are read by position, so this array's order must match the getter sequence below,
		// not the column order in createSql.
		String[] columns = new String[]{"id","lat","lng","name","address","cityname","createtime"};
		SQLiteDatabase sd = getConnection();		
		// Grouping by the primary key leaves every row as its own group.
		Cursor cr = sd.query(tableName, columns, " lat =?  and lng = ? ", new String[] {lat,lng} , "id", null, " createtime desc ");
		ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
		while (cr.moveToNext()) {			
			HistoryRecord obj = new HistoryRecord();
			int i =0;			
			obj.id = cr.getInt(i);i=i+1;
			obj.lat = cr.getInt(i);i=i+1;
			obj.lng = cr.getInt(i);i=i+1;
			obj.name = cr.getString(i);i=i+1;
			obj.address = cr.getString(i);i=i+1;
			obj.cityname = cr.getString(i);i=i+1;
			obj.createtime = cr.getLong(i);i=i+1;
			list.add(obj);
		}
		cr.close();
		sd.close();		
		return list;
	}

	public ArrayList<HistoryRecord> queryHistoryRecord(int maxNum) {
		String[] columns = new String[]{"id","lat","lng","name","address","cityname","createtime"};
		SQLiteDatabase sd = getConnection();		
		Cursor cr = sd.query(tableName, columns, null, null , "id", null, " createtime desc ");
		ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
		// The counter is tested before moveToNext, so at most maxNum rows are read. With maxNum 3
		// and ten rows, the three newest are returned; zero or less gives an empty list.
		while (maxNum-- > 0 && cr.moveToNext()) {
			HistoryRecord obj = new HistoryRecord();			
			int i =0;					
			obj.id = cr.getInt(i);i=i+1;
			obj.lat = cr.getInt(i);i=i+1;
			obj.lng = cr.getInt(i);i=i+1;
			obj.name = cr.getString(i);i=i+1;
			obj.address = cr.getString(i);i=i+1;
			obj.cityname = cr.getString(i);i=i+1;
			obj.createtime = cr.getLong(i);i=i+1;
			list.add(obj);
		}
		cr.close();
		sd.close();		
		return list;
	}	
}
