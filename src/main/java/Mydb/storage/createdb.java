/*
 * Defines the local schema of buwam.db as nine tables, each keyed by an autoincrement jlid.
 * SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when the stored
 * version is below the version constant. onUpgrade drops every table and rebuilds the schema
 * through onCreate.
 */
package Mydb.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class createdb extends SQLiteOpenHelper 
{
	private static final String DBNAME = "buwam.db";
	
	/**
	 * Raising this value makes the next open run onUpgrade, which discards all stored rows.
	 */
	private static final int version = 1;
	
	public createdb(Context context)
	{
		super(context, DBNAME, null, version);
	}
	
	/**
	 * Runs only when the database file has no schema yet, so table changes here reach existing
	 * installs only after the version constant is raised.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE User (jlid integer primary key autoincrement,userinfo varchar(800))");
		db.execSQL("CREATE TABLE login (jlid integer primary key autoincrement,flag varchar(50))");
		db.execSQL("CREATE TABLE visit (jlid integer primary key autoincrement,flag varchar(50))");
		db.execSQL("CREATE TABLE image (jlid integer primary key autoincrement,flag1 varchar(500),flag2 varchar(500))");
		db.execSQL("CREATE TABLE setting (jlid integer primary key autoincrement,flag1 integer,flag2 varchar(500))");
		db.execSQL("CREATE TABLE contentlist (jlid integer primary key autoincrement,content_id varchar(100),content varchar(800),isvisit integer,mdate varchar(500),myfavorate integer)");
		db.execSQL("CREATE TABLE content (jlid integer primary key autoincrement,content_id varchar(100),content varchar(800))");
		db.execSQL("CREATE TABLE type (jlid integer primary key autoincrement,type_content varchar(500))");
		db.execSQL("CREATE TABLE auditlist (jlid integer primary key autoincrement,id varchar(100), audit_content varchar(800))");
	}
	
	/**
	 * Keeps no data across versions: every table is dropped, then onCreate recreates the schema
	 * empty; a table left out of this drop list would survive and make its CREATE TABLE in
	 * onCreate fail.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS User");
		db.execSQL("DROP TABLE IF EXISTS login");
		db.execSQL("DROP TABLE IF EXISTS visit");
		db.execSQL("DROP TABLE IF EXISTS image");
		db.execSQL("DROP TABLE IF EXISTS setting");
		db.execSQL("DROP TABLE IF EXISTS contentlist");
		db.execSQL("DROP TABLE IF EXISTS content");
		db.execSQL("DROP TABLE IF EXISTS type");
		db.execSQL("DROP TABLE IF EXISTS auditlist");
		onCreate(db);
	}
}
