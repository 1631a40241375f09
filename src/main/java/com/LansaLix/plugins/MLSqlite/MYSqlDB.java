/*
 * Plugin holding one SQLite database file inside the activity's workPath. The constructor opens or
 * creates the file, SQLitExec runs statements, and SQLitClose closes it; the lifecycle hooks are
 * empty.
 */
package com.LansaLix.plugins.MLSqlite;

import android.database.sqlite.SQLiteDatabase;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;

public class MYSqlDB implements MLPlugin {

	private SQLiteDatabase database;

	public MYSqlDB(String name,  MLinkBaseActivity ctx) {

		super();
		// With workPath "/w" and name "a.db", the file is "/w/a.db".
		String path = ctx.workPath + "/" +name;
		this.database = ctx.openOrCreateDatabase(path, MLinkBaseActivity.MODE_PRIVATE, null);

	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
	public boolean SQLitExec(String sql) {
	       try{
	           // execSQL runs a single statement that returns no rows; any exception becomes
	           // false.
	           database.execSQL(sql);
	           return true;
	       }catch(Exception e){
	           return false;
	       }	      
	}
	
	public void SQLitClose(){
		database.close();
	}

	@Override
	public int hashcode() {

		return this.hashCode();
	}

	@Override
	public void onPluginStart() {

	}

	@Override
	public void onPluginPause() {

	}

	@Override
	public void onPluginResume() {

	}

	@Override
	public void onPluginCreate() {

	}

	@Override
	public void onPluginDestroy() {

	}

}
