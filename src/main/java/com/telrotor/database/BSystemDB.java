/*
 * Wraps a SystemDB helper to insert, query, update and delete rows in the host_info and user_info
 * tables. The constructor opens one writable handle that every method shares until Close is
 * called. The query methods read cursor columns by position, so they rely on the column order
 * fixed in BulidHostArray and BulidUserArray. Most methods catch their own exceptions, log them
 * and return false, null or -1. QueryHostList is the exception and lets failures reach the caller.
 */
package com.telrotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telrotor.beans.HostInfo;
import com.telrotor.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class BSystemDB {
	/**
	 * helper creates and opens the database file, and db is the single writable handle that every
	 * method below uses.
	 */
	SystemDB helper;
	SQLiteDatabase db;
	private String TAG="S3Alarm";
	/**
	 * Opening the writable database lets SQLiteOpenHelper run SystemDB.onCreate on first use, or
	 * onUpgrade after a version change, before any method runs.
	 */
	public BSystemDB(Context context){
		helper=new SystemDB(context);
		db =helper.getWritableDatabase();
	}
	/**
	 * Inserts a host row with only user_id, host_name and host_number set, leaving every other
	 * column NULL. Returns true only when SQLite reports a new row id.
	 */
	public boolean AddHostInfo(String userid,String host_name,String host_number){
		boolean b=false;
		try{
			ContentValues values=new ContentValues();
			values.put("user_id", userid);
			values.put("host_name", host_name);
			values.put("host_number", host_number);
			// SQLiteDatabase.insert signals failure by returning -1 rather than throwing, so both
			// that value and a caught exception give false.
			long i= db.insert(SystemDB.HOST_INFO,null, values);
			if(i==-1)
				b= false;
			else
				b= true;
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "AddHostInfo");
		}		
		return b;
	}
	/**
	 * Performs the same insert as AddHostInfo but returns the row id, or -1 on failure. Because id
	 * is INTEGER PRIMARY KEY, a returned 5 means the new host can be read back with
	 * QueryHostById("5").
	 */
	public long AddHostInfo1(String userid,String host_name,String host_number){
		long b=-1;
		try{  		
		   ContentValues values=new ContentValues();		 
		   values.put("user_id", userid);
		   values.put("host_name", host_name);
		   values.put("host_number", host_number);
		   b= db.insert(SystemDB.HOST_INFO,null, values);
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "AddHostInfo");
		}
		return b;
	}
	/**
	 * Inserts a user, and SQLite assigns user_id. Nothing checks whether the name already exists,
	 * so a duplicate name adds a second row, and the name lookups later return only the first row
	 * the cursor yields.
	 */
	public boolean AddUserInfo(String username,String password){
		boolean b=false;
		try{
		   ContentValues values=new ContentValues();	
		   values.put("user_name", username);
		   values.put("user_password", password);
		   long i=db.insert(SystemDB.USER_INFO, null, values);
		   if(i==-1)
			   b= false;
		   else
			   b= true;
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "AddHostInfo");
		}	
		return b;
	}
	/**
	 * Looks up a user by exact name and password through bound arguments. On a match it returns a
	 * UserInfo with only the id (column 0) and the name (column 1) set. It returns null when there
	 * is no match or the query throws.
	 */
	public UserInfo getUserInfo(String name,String password){
		UserInfo user=null;
		try{				
			String[] columns=BulidUserArray();
			String  selection="user_name=? and user_password=?";
			String[]selectionArgs={name,password};
			Cursor cur=db.query(SystemDB.USER_INFO, columns, selection, selectionArgs, null, null, null);				
			// The break means only the first matching row is used, even if several rows match.
			while(cur.moveToNext()){
				user=new UserInfo();
				user.setUserid(cur.getInt(0));				
				user.setUsername(cur.getString(1));
				break;
			}
			if(cur!=null)
				cur.close();			
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "QueryHostByNumber -" + e.getMessage());
		}
		return user;
	}
	/**
	 * Runs the same lookup as the overload above but matches on user_name alone, so any password
	 * is accepted.
	 */
	public UserInfo getUserInfo(String name){
		UserInfo user=null;
		try{				
			String[] columns=BulidUserArray();
			String  selection="user_name=?";
			String[]selectionArgs={name};
			Cursor cur=db.query(SystemDB.USER_INFO, columns, selection, selectionArgs, null, null, null);				
			while(cur.moveToNext()){
				user=new UserInfo();
				user.setUserid(cur.getInt(0));				
				user.setUsername(cur.getString(1));
				break;
			}
			if(cur!=null)
				cur.close();			
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "QueryHostByNumber -" + e.getMessage());
		}
		return user;
	}
	public boolean ExistHost(String host_number){
		return true;
	}
	/**
	 * Returns every host whose user_id matches, in cursor order, or an empty list when none match.
	 * It has no try/catch, so a database error propagates to the caller.
	 */
	public List<HostInfo> QueryHostList(String  userid){
		List<HostInfo> lst=new ArrayList<HostInfo>();
		String[] columns=BulidHostArray();
		String  selection="user_id=?";
        // String.valueOf turns a null userid into the text "null", so the query then matches only
        // rows whose user_id is literally that text.
        String[]selectionArgs={String.valueOf(userid)};
		Cursor cur=db.query(SystemDB.HOST_INFO, columns, selection, selectionArgs, null, null, null);
		cur.moveToFirst();
		HostInfo host=null;
		cur.moveToFirst();
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and the empty list is returned.
		while(!cur.isAfterLast()){
			host=new HostInfo();
			// These indexes follow BulidHostArray exactly: index 22 is password and 40 is rfidnum.
			// Reordering that array without changing every mapper shifts each value into the wrong
			// field.
			host.setId(cur.getInt(0));
			host.setHost_name(cur.getString(1));
			host.setHost_number(cur.getString(2));
			host.setArm(cur.getString(3));
			host.setAthome(cur.getString(4));
			host.setDisarm(cur.getString(5));
			host.setZone1(cur.getString(6));
			host.setZone2(cur.getString(7));
			host.setZone3(cur.getString(8));
			host.setZone4(cur.getString(9));
			host.setZone5(cur.getString(10));
			host.setZone6(cur.getString(11));
			host.setZone7(cur.getString(12));
			host.setZone8(cur.getString(13));
			host.setZone9(cur.getString(14));
			host.setItem1(cur.getString(15));
			host.setItem2(cur.getString(16));
			host.setItem3(cur.getString(17));
			host.setItem4(cur.getString(18));
			host.setDelaytime(cur.getString(19));
			host.setRingtime(cur.getString(20));
			host.setVolunm(cur.getString(21));
			host.setPassword(cur.getString(22));
			host.setAlonedely(cur.getString(23));
			host.setLanguage(cur.getString(24));
			host.setNumber1(cur.getString(25));
			host.setNumber2(cur.getString(26));
			host.setNumber3(cur.getString(27));
			host.setNumber4(cur.getString(28));
			host.setNumber5(cur.getString(29));
			host.setISNUM1(cur.getString(30));
			host.setISNUM2(cur.getString(31));
			host.setISNUM3(cur.getString(32));
			host.setISNUM4(cur.getString(33));
			host.setISNUM5(cur.getString(34));
			host.setISMES1(cur.getString(35));
			host.setISMES2(cur.getString(36));
			host.setISMES3(cur.getString(37));
			host.setISMES4(cur.getString(38));
			host.setISMES5(cur.getString(39));
			host.setRfid(cur.getString(40));
			host.setOnecard(cur.getString(41));
			host.setExittime(cur.getString(42));
			lst.add(host);
			cur.moveToNext();
		}	
		if(cur!=null)
			cur.close();
		return lst;
	}
	/**
	 * Returns the first host whose host_number equals the argument, or null when none matches or
	 * the query throws. If several rows share a number, the rest are ignored.
	 */
	public HostInfo QueryHostByNumber(String host_number){
		HostInfo host=null;
		try{				
			String[] columns=BulidHostArray();
			String  selection="host_number=?";
			String[]selectionArgs={host_number};
			Cursor cur=db.query(SystemDB.HOST_INFO, columns, selection, selectionArgs, null, null, null);				
			while(cur.moveToNext()){
				host=new HostInfo();
				host.setId(cur.getInt(0));
				host.setHost_name(cur.getString(1));
				host.setHost_number(cur.getString(2));
				host.setArm(cur.getString(3));
				host.setAthome(cur.getString(4));
				host.setDisarm(cur.getString(5));
				host.setZone1(cur.getString(6));
				host.setZone2(cur.getString(7));
				host.setZone3(cur.getString(8));
				host.setZone4(cur.getString(9));
				host.setZone5(cur.getString(10));
				host.setZone6(cur.getString(11));
				host.setZone7(cur.getString(12));
				host.setZone8(cur.getString(13));
				host.setZone9(cur.getString(14));
				host.setItem1(cur.getString(15));
				host.setItem2(cur.getString(16));
				host.setItem3(cur.getString(17));
				host.setItem4(cur.getString(18));
				host.setDelaytime(cur.getString(19));
				host.setRingtime(cur.getString(20));
				host.setVolunm(cur.getString(21));
				host.setPassword(cur.getString(22));
				host.setAlonedely(cur.getString(23));
				host.setLanguage(cur.getString(24));
				host.setNumber1(cur.getString(25));
				host.setNumber2(cur.getString(26));
				host.setNumber3(cur.getString(27));
				host.setNumber4(cur.getString(28));
				host.setNumber5(cur.getString(29));
				host.setISNUM1(cur.getString(30));
				host.setISNUM2(cur.getString(31));
				host.setISNUM3(cur.getString(32));
				host.setISNUM4(cur.getString(33));
				host.setISNUM5(cur.getString(34));
				host.setISMES1(cur.getString(35));
				host.setISMES2(cur.getString(36));
				host.setISMES3(cur.getString(37));
				host.setISMES4(cur.getString(38));
				host.setISMES5(cur.getString(39));
				host.setRfid(cur.getString(40));
				host.setOnecard(cur.getString(41));
				host.setExittime(cur.getString(42));
				break;
			}
			if(cur!=null)
				cur.close();			
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "QueryHostByNumber -" + e.getMessage());
		}
		return host;
	}
	/**
	 * Resolves by host_name the same way QueryHostByNumber resolves by number, taking the first
	 * row only and returning null when nothing matches.
	 */
	public HostInfo QueryHostByName(String host_name){
		HostInfo host=null;
		try{				
			String[] columns=BulidHostArray();
			String  selection="host_name=?";
			String[]selectionArgs={host_name};
			Cursor cur=db.query(SystemDB.HOST_INFO, columns, selection, selectionArgs, null, null, null);				
			while(cur.moveToNext()){
				host=new HostInfo();
				host.setId(cur.getInt(0));
				host.setHost_name(cur.getString(1));
				host.setHost_number(cur.getString(2));
				host.setArm(cur.getString(3));
				host.setAthome(cur.getString(4));
				host.setDisarm(cur.getString(5));
				host.setZone1(cur.getString(6));
				host.setZone2(cur.getString(7));
				host.setZone3(cur.getString(8));
				host.setZone4(cur.getString(9));
				host.setZone5(cur.getString(10));
				host.setZone6(cur.getString(11));
				host.setZone7(cur.getString(12));
				host.setZone8(cur.getString(13));
				host.setZone9(cur.getString(14));
				host.setItem1(cur.getString(15));
				host.setItem2(cur.getString(16));
				host.setItem3(cur.getString(17));
				host.setItem4(cur.getString(18));
				host.setDelaytime(cur.getString(19));
				host.setRingtime(cur.getString(20));
				host.setVolunm(cur.getString(21));
				host.setPassword(cur.getString(22));
				host.setAlonedely(cur.getString(23));
				host.setLanguage(cur.getString(24));
				host.setNumber1(cur.getString(25));
				host.setNumber2(cur.getString(26));
				host.setNumber3(cur.getString(27));
				host.setNumber4(cur.getString(28));
				host.setNumber5(cur.getString(29));
				host.setISNUM1(cur.getString(30));
				host.setISNUM2(cur.getString(31));
				host.setISNUM3(cur.getString(32));
				host.setISNUM4(cur.getString(33));
				host.setISNUM5(cur.getString(34));
				host.setISMES1(cur.getString(35));
				host.setISMES2(cur.getString(36));
				host.setISMES3(cur.getString(37));
				host.setISMES4(cur.getString(38));
				host.setISMES5(cur.getString(39));
				host.setRfid(cur.getString(40));
				host.setOnecard(cur.getString(41));
				host.setExittime(cur.getString(42));
				break;
			}
			if(cur!=null)
				cur.close();			
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "QueryHostByNumber -" + e.getMessage());
		}
		return host;
	}
	/**
	 * Takes the numeric id as text, for example the value returned by AddHostInfo1 converted with
	 * String.valueOf, and returns that host or null.
	 */
	public HostInfo QueryHostById(String hostId){
		HostInfo host=null;
		try{			
			String[] columns=BulidHostArray();
			String  selection="id=?";
			String[]selectionArgs={hostId};
			Cursor cur=db.query(SystemDB.HOST_INFO,columns,selection,selectionArgs,null,null,null);				
			while(cur.moveToNext()){
				host=new HostInfo();
				host.setId(cur.getInt(0));
				host.setHost_name(cur.getString(1));
				host.setHost_number(cur.getString(2));
				host.setArm(cur.getString(3));
				host.setAthome(cur.getString(4));
				host.setDisarm(cur.getString(5));
				host.setZone1(cur.getString(6));
				host.setZone2(cur.getString(7));
				host.setZone3(cur.getString(8));
				host.setZone4(cur.getString(9));
				host.setZone5(cur.getString(10));
				host.setZone6(cur.getString(11));
				host.setZone7(cur.getString(12));
				host.setZone8(cur.getString(13));
				host.setZone9(cur.getString(14));
				host.setItem1(cur.getString(15));
				host.setItem2(cur.getString(16));
				host.setItem3(cur.getString(17));
				host.setItem4(cur.getString(18));
				host.setDelaytime(cur.getString(19));
				host.setRingtime(cur.getString(20));
				host.setVolunm(cur.getString(21));
				host.setPassword(cur.getString(22));
				host.setAlonedely(cur.getString(23));
				host.setLanguage(cur.getString(24));
				host.setNumber1(cur.getString(25));
				host.setNumber2(cur.getString(26));
				host.setNumber3(cur.getString(27));
				host.setNumber4(cur.getString(28));
				host.setNumber5(cur.getString(29));
				host.setISNUM1(cur.getString(30));
				host.setISNUM2(cur.getString(31));
				host.setISNUM3(cur.getString(32));
				host.setISNUM4(cur.getString(33));
				host.setISNUM5(cur.getString(34));
				host.setISMES1(cur.getString(35));
				host.setISMES2(cur.getString(36));
				host.setISMES3(cur.getString(37));
				host.setISMES4(cur.getString(38));
				host.setISMES5(cur.getString(39));
				host.setRfid(cur.getString(40));
				host.setOnecard(cur.getString(41));
				host.setExittime(cur.getString(42));
				break;
			}
			if(cur!=null)
				cur.close();			
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "QueryHostById -" + e.getMessage());
		}
		return host;
	}
	/**
	 * Overwrites zone1 through zone9 on every row with this host_number and leaves other columns
	 * alone. When no row matches, nothing changes and the caller is not told.
	 */
	public void SetZone(String host_number,String zone1,String zone2,String zone3,String zone4,String zone5,String zone6,String zone7,String zone8,String zone9 ){
		try{
			ContentValues values=new ContentValues();	
			values.put("zone1", zone1);
			values.put("zone2", zone2);
			values.put("zone3", zone3);
			values.put("zone4", zone4);
			values.put("zone5", zone5);
			values.put("zone6", zone6);
			values.put("zone7", zone7);
			values.put("zone8", zone8);
			values.put("zone9", zone9);
			String[]whereValues={host_number};
			String  whereStr="host_number=?";
			db.update(SystemDB.HOST_INFO, values,whereStr,whereValues);
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "SetZoneError");
		}
	}
	/**
	 * Renames a user in user_info, then rewrites host_info.user_id from the old name to the new
	 * one. Hosts are therefore linked by user name text, not by the numeric user_info.user_id. The
	 * two updates are not in a transaction, so if the second throws, the first stays applied.
	 */
	public void ChangeUser(String oldName,String newName){
		try{
			ContentValues values=new ContentValues();
			values.put("user_name", newName);
			db.update(SystemDB.USER_INFO, values,"user_name=?",new String[]{oldName});
			values=new ContentValues();
			values.put("user_id", newName);
			db.update(SystemDB.HOST_INFO, values,"user_id=?",new String[]{oldName});
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "ChangeUser");
		}
	}
	/**
	 * Writes every stored host column except user_id from the bean onto the row with host.getId().
	 * Returns true only when at least one row changed, and false when no row has that id or an
	 * exception occurs.
	 */
	public boolean UpdateHost(HostInfo host){
		boolean b=true;
		try{
			ContentValues values=new ContentValues();		 
			values.put("host_name", host.getHost_name());
			values.put("host_number", host.getHost_number());
			values.put("ARM",host.getArm());
			values.put("ATHOME",host.getAthome());
			values.put("DISARM",host.getDisarm());
			values.put("zone1",host.getZone1());
			values.put("zone2",host.getZone2());
			values.put("zone3",host.getZone3());
			values.put("zone4",host.getZone4());
			values.put("zone5",host.getZone5());
			values.put("zone6",host.getZone6());
			values.put("zone7",host.getZone7());
			values.put("zone8",host.getZone8());
			values.put("zone9",host.getZone9());
			values.put("ITEM1",host.getItem1());
			values.put("ITEM2",host.getItem2());
			values.put("ITEM3",host.getItem3());
			values.put("ITEM4",host.getItem4());
			values.put("delaytime",host.getDelaytime());
			values.put("ringtime",host.getRingtime());
			values.put("volunm",host.getVolunm());
			values.put("password",host.getPassword());
			values.put("alonedely",host.getAlonedely());
			values.put("language",host.getLanguage());
			values.put("number1",host.getNumber1());
			values.put("number2",host.getNumber2());
			values.put("number3",host.getNumber3());
			values.put("number4",host.getNumber4());
			values.put("number5",host.getNumber5());
			values.put("ISNUM1",host.getISNUM1());
			values.put("ISNUM2",host.getISNUM2());
			values.put("ISNUM3",host.getISNUM3());
			values.put("ISNUM4",host.getISNUM4());
			values.put("ISNUM5",host.getISNUM5());
			values.put("ISMES1",host.getISMES1());
			values.put("ISMES2",host.getISMES2());
			values.put("ISMES3",host.getISMES3());
			values.put("ISMES4",host.getISMES4());
			values.put("ISMES5",host.getISMES5());
			// The bean's rfid value is stored in the column named rfidnum, matching index 40 in
			// BulidHostArray.
			values.put("rfidnum",host.getRfid());
			values.put("onecard",host.getOnecard());
			values.put("exittime",host.getExittime());
			String[]whereValues={String.valueOf(host.getId())};
			String  whereStr="id=?";
			b=db.update(SystemDB.HOST_INFO, values,whereStr,whereValues)>0;		
		}catch(Exception e){
			e.printStackTrace();
			b=false;
			Log.i(TAG, "更新主机信息出错");
		}		
		return b;
	}
	/**
	 * Returns true only when exactly one row is deleted. Since id is the primary key, a result of
	 * 0 means no host had that id.
	 */
	public boolean DeleteHost(String hostId){
		boolean b=false;
		try{
			String  whereClause="id=?";
			String[]whereArgs={hostId};		
			if(db.delete(SystemDB.HOST_INFO,whereClause,whereArgs)==1)
				b= true;
			else
				b= false;
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG, "删除出错-DeleteHost");
		}
		return b;
	}
	/**
	 * Defines the projection, and therefore the cursor index, that every host query maps by
	 * position. user_id is not included, so HostInfo objects built here never carry it. A new
	 * column has to be added to the SystemDB schema, to this array and to each mapper.
	 */
	private String[] BulidHostArray(){
		String[] columns={		
		    "id",   //0
		  	"host_name",   //1
		  	"host_number",  //2
		  	"ARM",  //3
		  	"ATHOME",  //4
		  	"DISARM",  //5
		  	"zone1",  //6
		  	"zone2",  //7
		  	"zone3",  //8
		  	"zone4",  //9
		  	"zone5",  //10
		  	"zone6",  //11
		  	"zone7",  //12
		  	"zone8",  //13
		  	"zone9",  //14
		  	"ITEM1",  //15
		  	"ITEM2",  //16
		  	"ITEM3",  //17
		  	"ITEM4",  //18
		  	"delaytime",  //19
		  	"ringtime",   //20
		  	"volunm",    //21
		  	"password",   //22
		  	"alonedely",  //23
		  	"language",  //24
		  	"number1",  //25
		  	"number2",  //26
		  	"number3",  //27
		  	"number4",  //28
		  	"number5",  //29
		  	"ISNUM1",  //30
		  	"ISNUM2",  //31
		  	"ISNUM3",  //32
		  	"ISNUM4",  //33
		  	"ISNUM5",  //34
		  	"ISMES1",  //35
		  	"ISMES2",  //36
		  	"ISMES3",  //37
		  	"ISMES4",  //38
		  	"ISMES5",  //39
		  	"rfidnum",  //40
		  	"onecard",   //41
		  	"exittime"   //42
		};
		return columns;
	}
	/**
	 * user_password is fetched at index 2, but the getUserInfo methods read only indexes 0 and 1.
	 */
	private String[] BulidUserArray(){
		String[] columns={		
		    "user_id",   //0
		  	"user_name",   //1
		  	"user_password"
		};	
		return columns;
	}
	/**
	 * Closes the helper and then the shared handle. After this, every other method on this
	 * instance fails, and it has to be recreated.
	 */
	public void Close(){
		helper.close();
		db.close();
	}
}
