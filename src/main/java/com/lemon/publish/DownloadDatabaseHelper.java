/*
 * Creates the SQLite database downloadjd.db at version 1 with one table, whose rows hold a path, a
 * thread id and a downloaded length under an autoincrementing _id.
 */
package com.lemon.publish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

	public DownloadDatabaseHelper(Context context) {
		super(context, "downloadjd.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL("create table downloadjd(_id integer primary key autoincrement,path text,threadid integer,downloadlength integer)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
