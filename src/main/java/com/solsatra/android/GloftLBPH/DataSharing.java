/*
 * Stores and reads string values by key through a SharingDbHelper that is made on first use; every
 * method is synchronized on the class, so Init cannot swap the helper while a read or write is
 * running.
 */
package com.solsatra.android.GloftLBPH;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.SharingDbHelper;

/**
 * Key/value store kept in the "solsatra_sharing" database (table glshare). Unknown keys read as "".
 */
public class DataSharing {
	private static SharingDbHelper helper;

	public static synchronized void Init() {
		// Closing the old helper before making a new one means a second Init reopens the database
		// and does not leave the first connection open.
		if (helper != null) helper.close();
		helper = new SharingDbHelper(FrameworkApplication.getContext());
	}

	public static synchronized String getSharedValue(String key) {
		if (helper == null) Init();
		Cursor c = helper.getReadableDatabase().query("glshare", new String[] {"value"}, "key=?", new String[] {key}, null, null, null);
		try {
			// When no row matches, the result is the empty string; the finally closes the cursor
			// on both paths.
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public static synchronized void setSharedValue(String key, String value) {
		if (helper == null) Init();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// CONFLICT_REPLACE replaces a row that breaks a table constraint instead of failing the
		// insert.
		helper.getWritableDatabase().insertWithOnConflict("glshare", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
