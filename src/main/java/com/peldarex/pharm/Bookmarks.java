/*
 * SQLite helper storing bookmarked drugs in one table of title, idx and an autoincrement _id. Each
 * method opens the database, runs one query and, except getBookmarks, closes it again;
 * getBookmarks returns a live cursor, so the database stays open for the caller.
 */
package com.peldarex.pharm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Bookmarks extends SQLiteOpenHelper {
	 
	private static final String DATABASE = "drugs";
	private static final int VERSION = 1;
	
	private static final String TABLE = "bookmarks";
	private static String[] columns = new String[] { "title", "idx", "_id" };
	private static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
			"_id" + " integer primary key autoincrement, " +
			"`title` varchar(50) not null, " +
			"`idx` int not null);";
	
	/**
	 * Static handle reassigned by every method, so it holds whichever connection was opened last.
	 */
	public static SQLiteDatabase db; 

	public Bookmarks(Context context) {
	 super(context, DATABASE, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	 db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void addBookmark(String title, int index) {
		db = this.getWritableDatabase();
		// Titles act as a key: the insert happens only when no row already has this exact title.
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, "title = ? ", 
				new String[]{ String.valueOf(title) }, null, null, null );
		if(!cursor.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			cv.put("idx", index);
			db.insert(TABLE, null, cv );
		}
		cursor.close();
		db.close();
	}
	
	public Cursor getBookmarks(CharSequence nameFilter) {
		db = this.getReadableDatabase();
		Cursor cursor;
		// A non-empty filter matches titles containing it anywhere, e.g. "asp" matches "Aspirin"
		// since SQLite LIKE ignores ASCII case; results always sort by title.
		if(nameFilter != null && nameFilter.length() != 0) {
			cursor = db.query(TABLE, getFields(), "title like ? ", 
					new String[]{ "%"+nameFilter+"%" }, null, null, "title");
		} else {
			cursor = db.query(TABLE, getFields(), null, 
					null, null, null, "title");
		}
		// The caller owns the cursor and must close it; closing db here would invalidate it.
		return cursor;
	}
	
	public Boolean haveBookmark(String title) {
		db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, "title = ? ", 
				new String[]{ String.valueOf(title) }, null, null, null );
		int res = cursor.getCount();
		cursor.close();
		db.close();
		return (res == 0) ? false : true;
	}
	
	public void delBookmark(String title) {
		db = this.getWritableDatabase();
		db.delete(TABLE, "title=?", new String[]{ title });
		db.close();
	}
	
	public String[] getFields() {
		return columns;
	}
}
