/*
 * Wraps SQLite access in two modes: the one-argument constructor goes through the createdb helper,
 * which performSQl, GetData and CleanAllTable use, while the path constructor opens an existing
 * database file directly for the methods ending in ED. Each instance supports only the methods of
 * the mode it was built in, since the other handle stays null.
 */
package Mydb.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DB 
{ 
	private createdb dbOpenHelper ;
	SQLiteDatabase db1;
	public DB(Context context)
	{
		dbOpenHelper = new createdb(context) ;
	}
	
	public DB(Context context,String DBpath)
	{
		// Opens the file read-write without creating it, so the path must point to an existing
		// database.
		db1= SQLiteDatabase.openDatabase(DBpath, null, SQLiteDatabase.OPEN_READWRITE) ;	
	}
	
	public void performSQl(String strsql)
	{
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL(strsql);
	}
	
	/**
	 * The returned Cursor belongs to the caller, who must close it; StrArr fills the ?
	 * placeholders in order.
	 */
	public Cursor GetData(String strsql,String[] StrArr)
	{
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		return db.rawQuery(strsql, StrArr);
	}
	
	public void performSQlED(String strsql)
	{
		db1.execSQL(strsql);
	}
	
	public Cursor GetDataED(String strsql,String[] StrArr)
	{
		return db1.rawQuery(strsql, StrArr);
	}
	
	/**
	 * Empties the listed tables row by row; the first exception skips every remaining step and is
	 * only logged with its message.
	 */
	public void CleanAllTable()
	{
			
			try{
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				db.delete("User", null, null);
				db.delete("login", null, null);		
				db.delete("visit", null, null);
				db.delete("image", null, null);
				db.delete("setting", null, null);
				db.delete("contentlist", null, null);
				db.delete("content", null, null);
				db.delete("type", null, null);
				
				
				db.execSQL("EROP TABLE IF EXISTS User");
				db.execSQL("EROP TABLE IF EXISTS login");
				db.execSQL("EROP TABLE IF EXISTS visit");
				db.execSQL("EROP TABLE IF EXISTS image");
				db.execSQL("EROP TABLE IF EXISTS setting");
				db.execSQL("EROP TABLE IF EXISTS contentlist");
				db.execSQL("EROP TABLE IF EXISTS content");
				db.execSQL("EROP TABLE IF EXISTS type");
				db.execSQL("EROP TABLE IF EXISTS auditlist");
				
			}
			catch(Exception e )
			{ Log.v("clennnnnn", e.getMessage());}
	}
}
