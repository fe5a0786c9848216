/*
 * Exposes the downloadjd table through a ContentProvider. onCreate builds the database helper, and
 * every other call takes a database from it. Each operation first checks the URI against the
 * single registered pattern. A URI that does not match makes delete and update return 0 and insert
 * and query return null.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {
	public static String authority = "downloadjd";
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	public static String tableName = "downloadjd";
	private SQLiteOpenHelper dbHelper;

	static {
		uriMatcher.addURI(authority, tableName, 10);
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (uriMatcher.match(uri) == 10) {
			count = db.delete(tableName, selection, selectionArgs);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri row = null;
		if (uriMatcher.match(uri) == 10) {
			long id = db.insert(tableName, "_id", values);
			if (id != -1) {
				row = ContentUris.withAppendedId(uri, id);
			}
		}
		return row;
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; the database file is opened lazily by the first
		// get*Database call in the other methods.
		dbHelper = new DownloadDatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case 10:
			// No grouping or having; selection and sort order pass straight through to SQLite.
			cursor = db.query(tableName, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (uriMatcher.match(uri) == 10) {
			count = db.update(tableName, values, selection, selectionArgs);
		}
		return count;
	}

}
