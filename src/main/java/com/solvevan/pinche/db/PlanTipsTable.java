/*
 * Keeps carpool plans, at most one per internalid, in a database file named after the plantips
 * table. savePlan calls queryPlanTipsByinternalid and inserts only when no plan with that
 * internalid exists. The two list queries return plans ordered by starttime, latest first, and one
 * of them is capped by a count. Each method closes the shared connection after use, so
 * getConnection reopens it on the next call.
 */
package com.solvevan.pinche.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvevan.pinche.entity.PlanTips;

import java.util.ArrayList;

/**
 * 历史拼车记录记录表
 *
 */
public class PlanTipsTable extends MyDBHelper {
	
	private static final String tableName = "plantips";	
	public static final String createSql =
			"create table if not exists " + " plantips (" + " id integer primary key, " 
			+" internalid integer, "
			+" startaddr varchar, "
			+" destinationaddr varchar, " 
			+" plandatestr varchar, "
			+" earlisthour varchar, "
			+" earlistminute varchar, "
			+" flag integer, "
			+" starttime long, "
			+" createtime long"
			+")";
	public PlanTipsTable(Context context) {
		super(context, tableName, tableName, createSql);
	}
	private SQLiteDatabase db;
	/**
	 * Reopens the handle when an earlier method has closed it, which happens after every method in
	 * this class.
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
	 * Returns the row with the latest starttime for this internalid, or null when no row matches.
	 */
	public PlanTips queryPlanTipsByinternalid(String internalid) {
		// Positions in this array drive the getter indexes below: index 0 is id and index 9 is
		// createtime.
		String[] columns = new String[]{"id","internalid","startaddr","destinationaddr","plandatestr","earlisthour","earlistminute","flag","starttime", "createtime"};
		SQLiteDatabase sd = getConnection();		
		Cursor cr = sd.query(tableName, columns, "internalid = ?", new String[] {internalid} , "id", null, " starttime desc ");
		 PlanTips obj  = null;
		// Only the first row of the descending cursor is read.
		if(cr.moveToNext()){
			obj = new PlanTips();			
			int i =0;
			obj.id = cr.getInt(i);i=i+1;
			obj.internalid = cr.getInt(i);i=i+1;
			obj.startaddr = cr.getString(i);i=i+1;
			obj.destinationaddr = cr.getString(i);i=i+1;
			obj.plandatestr = cr.getString(i);i=i+1;
			obj.earlisthour = cr.getString(i);i=i+1;
			obj.earlistminute = cr.getString(i);i=i+1;
			obj.flag = cr.getInt(i);i=i+1;
			obj.starttime = cr.getLong(i);i=i+1;
			obj.createtime = cr.getLong(i);i=i+1;
		}
		cr.close();
		sd.close();
		return obj;
	}
	
	public void savePlan(PlanTips msg) {
		// The lookup closes the connection, so the insert below goes through a freshly reopened
		// one.
		PlanTips obj = this.queryPlanTipsByinternalid(String.valueOf(msg.internalid));
		// When a plan with this internalid already exists, nothing is written, and the newer
		// fields in msg are dropped rather than merged.
		if(obj == null) {
			SQLiteDatabase sd = getConnection();
			sd.execSQL("insert into "+tableName+" (internalid, startaddr, destinationaddr, plandatestr, earlisthour, earlistminute, flag, starttime, createtime)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)"
					+ "", 
					new Object[]{msg.internalid, msg.startaddr, msg.destinationaddr, msg.plandatestr, msg.earlisthour,
					msg.earlistminute,  msg.flag, msg.starttime, msg.createtime});			
			sd.close();
		}	
	}
	
	public ArrayList<PlanTips> queryByCondition(String lat, String lng) {
		String[] columns = new String[]{"id","internalid","startaddr","destinationaddr","plandatestr","earlisthour","earlistminute","flag","starttime", "createtime"};
		SQLiteDatabase sd = getConnection();		
		// No where clause is passed, so the list holds every stored plan, latest starttime first,
		// with no size limit.
		Cursor cr = sd.query(tableName, columns, null, null , "id", null, " starttime desc ");
		ArrayList<PlanTips> list = new ArrayList<PlanTips>();
		while (cr.moveToNext()) {			
			int i =0;
			PlanTips obj = new PlanTips();		
			obj.id = cr.getInt(i);i=i+1;
			obj.internalid = cr.getInt(i);i=i+1;
			obj.startaddr = cr.getString(i);i=i+1;
			obj.destinationaddr = cr.getString(i);i=i+1;
			obj.plandatestr = cr.getString(i);i=i+1;
			obj.earlisthour = cr.getString(i);i=i+1;
			obj.earlistminute = cr.getString(i);i=i+1;
			obj.flag = cr.getInt(i);i=i+1;
			obj.starttime = cr.getLong(i);i=i+1;
			obj.createtime = cr.getLong(i);i=i+1;
			list.add(obj);
		}
		cr.close();
		sd.close();		
		return list;
	}

	public ArrayList<PlanTips> queryPlanTips(int maxNum) {
		String[] columns = new String[]{"id","internalid","startaddr","destinationaddr","plandatestr","earlisthour","earlistminute","flag","starttime", "createtime"};
		SQLiteDatabase sd = getConnection();		
		Cursor cr = sd.query(tableName, columns, null, null , "id", null, " starttime desc ");
		ArrayList<PlanTips> list = new ArrayList<PlanTips>();
		// The counter is tested before moveToNext, so at most maxNum plans are returned. With
		// maxNum 0 or less, the list is empty.
		while (maxNum-- > 0 && cr.moveToNext()) {
			int i =0;
			PlanTips obj = new PlanTips();				
			obj.id = cr.getInt(i);i=i+1;
			obj.internalid = cr.getInt(i);i=i+1;
			obj.startaddr = cr.getString(i);i=i+1;
			obj.destinationaddr = cr.getString(i);i=i+1;
			obj.plandatestr = cr.getString(i);i=i+1;
			obj.earlisthour = cr.getString(i);i=i+1;
			obj.earlistminute = cr.getString(i);i=i+1;
			obj.flag = cr.getInt(i);i=i+1;
			obj.starttime = cr.getLong(i);i=i+1;
			obj.createtime = cr.getLong(i);i=i+1;
			list.add(obj);
		}
		cr.close();
		sd.close();		
		return list;
	}	
}
