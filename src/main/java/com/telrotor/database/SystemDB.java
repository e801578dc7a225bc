/*
 * Creates the S3System.db schema through SQLiteOpenHelper. The CREATE TABLE statements for
 * host_info and user_info are built as strings. onCreate runs both on the first open. onUpgrade
 * drops both tables and recreates them, so raising the version erases all stored hosts and users.
 */
package com.telrotor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SystemDB extends SQLiteOpenHelper {
	private static final String DB_NAME="S3System.db";
	/**
	 * Raising this number triggers onUpgrade on existing installs, which deletes every row in both
	 * tables.
	 */
	private static final int version=4;
	public static final String   HOST_INFO= "host_info";
	public static final String   USER_INFO="user_info";
	
	public SystemDB(Context context) {
		super(context, DB_NAME, null, version);
	}
	/**
	 * Every column is TEXT except id, which is INTEGER PRIMARY KEY, so SQLite assigns id when an
	 * insert omits it. Column names here must match the ones BSystemDB puts and queries.
	 */
	private String getHost(){
		StringBuffer sql=new StringBuffer();
		sql.append("CREATE TABLE "+ HOST_INFO +" (");
		sql.append("id INTEGER PRIMARY KEY,");
		sql.append("user_id TEXT,");
		sql.append("host_name TEXT,");
		sql.append("host_number TEXT,");
		sql.append("ARM TEXT,");
		sql.append("ATHOME TEXT,");
		sql.append("DISARM TEXT,");
		sql.append("zone1 TEXT,");
		sql.append("zone2 TEXT,");
		sql.append("zone3 TEXT,");
		sql.append("zone4 TEXT,");
		sql.append("zone5 TEXT,");
		sql.append("zone6 TEXT,");
		sql.append("zone7 TEXT,");
		sql.append("zone8 TEXT,");
		sql.append("zone9 TEXT,");
		sql.append("ITEM1 TEXT,");
		sql.append("ITEM2 TEXT,");
		sql.append("ITEM3 TEXT,");
		sql.append("ITEM4 TEXT,"); 
		sql.append("delaytime TEXT,");
		sql.append("ringtime TEXT,");
		sql.append("volunm TEXT,");
		sql.append("password TEXT,");
		sql.append("alonedely TEXT,");
		sql.append("language TEXT,");
		sql.append("number1 TEXT,");
		sql.append("number2 TEXT,");
		sql.append("number3 TEXT,");
		sql.append("number4 TEXT,");
		sql.append("number5 TEXT,"); 
		sql.append("ISNUM1 TEXT,");
		sql.append("ISNUM2 TEXT,");
		sql.append("ISNUM3 TEXT,");
		sql.append("ISNUM4 TEXT,");
		sql.append("ISNUM5 TEXT,");
		sql.append("ISMES1 TEXT,");
		sql.append("ISMES2 TEXT,");
		sql.append("ISMES3 TEXT,");
		sql.append("ISMES4 TEXT,");
		sql.append("ISMES5 TEXT,");
		sql.append("rfidnum TEXT,");
		sql.append("onecard TEXT,");
		// The last column has no trailing comma and closes the parenthesis, so any new column must
		// be inserted before this line with a comma.
		sql.append("exittime TEXT )"); 
		return sql.toString();
	}
	private String getUser(){
		StringBuffer sql=new StringBuffer();
		sql.append("CREATE TABLE "+USER_INFO+" (");
		sql.append("user_id INTEGER PRIMARY KEY,");
		sql.append("user_name TEXT,");
		sql.append("user_password TEXT)");
		return sql.toString();
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getHost());
		db.execSQL(getUser());
	}
	/**
	 * The version numbers are ignored, so an upgrade from any version, for example 3 to 4, drops
	 * both tables and rebuilds them empty instead of migrating the data.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+HOST_INFO);
		db.execSQL("DROP TABLE IF EXISTS "+USER_INFO);
		onCreate(db);
	}
}
