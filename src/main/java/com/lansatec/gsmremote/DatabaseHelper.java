/*
 * Creates and migrates the app's SQLite database "elmcom" at schema version 3. onCreate builds the
 * commands, cars, pagebuts and smscodes tables. onUpgrade adds only whichever of pagebuts,
 * smscodes or the cwe column is absent, so it can run from any older version without creating
 * anything twice. smscodes gets nine default codes each time it is first created.
 */
package com.lansatec.gsmremote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		super(context, "elmcom", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table commands (cid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,cname text,ccom text,comcode text,carid INTEGER,cwe INTEGER);");
		db.execSQL("create table cars (carid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,carname text);");
		createPagebutsTable(db);
		
		if(!tableExists("smscodes", db))
		{
			createSmscodesTable(db);
			insertDefaultSmsCodes(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(!tableExists("pagebuts", db))
			createPagebutsTable(db);
		
		if(!tableExists("smscodes", db))
		{
			createSmscodesTable(db);
			insertDefaultSmsCodes(db);
		}
		
		// The query is used only for its column list, so it works even when no row has cid 1.
		Cursor c = db.query("commands", null , "cid=?" , new String[]{"1"},null,null,null);
		int cweIndex = c.getColumnIndex("cwe");
		
		if(cweIndex==-1)
		{
			String query = "ALTER TABLE commands ADD COLUMN cwe INTEGER";
			db.execSQL(query);
		}
		
		c.close();
	}
	
	void createPagebutsTable(SQLiteDatabase db)
	{
		db.execSQL("create table pagebuts (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,carid INTEGER,btp INTEGER,page INTEGER,num INTEGER,"
				+ "comid INTEGER,comid_s INTEGER,comid_k INTEGER,k_period INTEGER);");
	}
	
	void createSmscodesTable(SQLiteDatabase db)
	{
		db.execSQL("create table smscodes (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,page INTEGER,bnum INTEGER,code text,code_s text);");
	}
	
	public void insertDefaultSmsCodes(SQLiteDatabase db)
	{
		// Existing rows are removed first, so calling this again restores exactly the defaults.
		db.execSQL("delete from smscodes");
		ContentValues cv = new ContentValues();
		
		// This writes nine rows on page 0: for i = 3, bnum is "3", code is "*003#" and code_s is
		// "*003S#".
		for(int i=1;i<=9;i++)
		{
			cv.clear();
			cv.put("page", "0");
			cv.put("bnum", Integer.toString(i));
			cv.put("code", "*00"+Integer.toString(i)+"#");
			cv.put("code_s", "*00"+Integer.toString(i)+"S#");
			
			if(db.insert("smscodes", null, cv)==-1)
				Log.e("DBSMS","err insert");
		}
	}
	
	public boolean tableExists(String tableName, SQLiteDatabase db) 
	{
	    boolean r = false;
	    
	    try 
	    {
	        // sqlite_master lists schema objects, so any matching row means the table exists; an
	        // SQLException counts as absent.
	        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE name = ? and type='table'", new String[]{String.valueOf(tableName)});
	        if (cursor.moveToFirst()) 
	        {
	            cursor.close();
	            r = true;
	        }
	        else
	        	cursor.close();
	      
	    } 
	    catch (SQLException se) 
	    {
	    }
	    return r;
	}
	
	/**
	 * Left empty: opening runs no extra statements.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		
	}
}
