/*
 * Wraps a SQLiteOpenHelper for a local database named companylist that holds one company table.
 * The constructor asks the helper for a writable database right away. This creates the table on
 * first use or rebuilds it on a version change, and the result is kept for getDb. getInstance
 * keeps the first instance it makes, together with its Context.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper {

	private SQLiteDatabase db;
	
	private SqlLiteHelper helper;
	
	private Context mContext;
	
	public DatabaseHelper(Context ctx){
		this.mContext = ctx;
		helper = new SqlLiteHelper(ctx);
		setDb(helper.getWritableDatabase());
	}
	
	/**
	 * Closes the helper first, then the stored database if it is still open; getDb still returns
	 * that same, now closed, object afterwards.
	 */
	public void closeDb(){
		helper.close();
		if(db != null && db.isOpen()){
			db.close();
		}
	}
	
	public void openDb(){
		helper.onOpen(db);
	}
	
	private static DatabaseHelper instance = null;
	public static DatabaseHelper getInstance(Context ctx){
		if(instance == null){
			instance = new DatabaseHelper(ctx);
		}
		return instance;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
	
	private class SqlLiteHelper extends SQLiteOpenHelper{

		private final static String DB_NAME = "companylist";
		
		private final static int DB_VERSION = 2;
		
		public SqlLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table if not exists company(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "sortDesc text,"
					+ "characterDesc text,"
					+ "registerAddressDesc text,"
					+ "companyShortDesc text,"
					+ "companyCode text,"
					+ "companyDesc text,"
					+ "dateInvest date,"
					+ "corporateRepresentative text,"
					+ "sort text,"
					+ "character text,"
					+ "indexCompany text,"
					+ "maglevelDesc text,"
					+ "isAttention text)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 // Every version increase drops the company table and recreates it empty, so rows
			 // stored under the old version are lost; going from 1 to 2 clears it, for example.
			 if(newVersion>oldVersion){ 
				 dropTable(db); 
				 onCreate(db);
			  } 
		}
		
		
		/**
		 * 删除数据表
		 * @param db
		 */
		private void dropTable(SQLiteDatabase db){
			String sql = "DROP TABLE IF EXISTS company";
			db.execSQL(sql);
		}

		
	}
	
}
