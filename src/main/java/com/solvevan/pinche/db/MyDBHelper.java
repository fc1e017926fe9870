/*
 * Base SQLiteOpenHelper for the per-table classes. Each subclass supplies a table name and a
 * create statement, which run when the database is first created and run again after a drop
 * whenever VERSION rises.
 */
package com.solvevan.pinche.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDBHelper extends SQLiteOpenHelper{	
	public static final int VERSION = 20;
    private static final String dbName= "pinche.sqlite";
    protected String tableName = null;
    protected String createSql = null;    
    public Context context;
    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
        super(context, name, factory, version);
        this.context = context;
    }    

    /**
     * name is the database file name; the subclasses pass their table name here, which gives one
     * file per table, all at VERSION.
     */
    public MyDBHelper(Context context, String name, String tbName, String createSql) {
        super(context, name, null, VERSION);
        this.context = context;
        this.tableName = tbName;
        this.createSql =  createSql;  
    }
   
    @Override
    public void onCreate(SQLiteDatabase db) {  
        	// Helpers built with the four-argument constructor leave createSql null, so creating
        	// their database makes no table.
        	if(this.createSql != null){
            db.execSQL(createSql);            	
        	}
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	    // An upgrade discards the table and all its rows, then recreates it empty from
    	    // createSql.
    	    if(this.createSql != null){
	        Log.w("DBHelper", tableName + ":Upgrading database from version "
	                + oldVersion + " to " + newVersion
	                + ", which will destroy all old data");
	         db.execSQL("DROP TABLE IF EXISTS " + tableName);
	         db.execSQL(createSql); 
    	    } 
    }
    
}
