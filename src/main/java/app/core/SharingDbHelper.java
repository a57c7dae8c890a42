/*
 * Opens the local sharing store, a single glshare table holding text pairs whose keys are unique
 * and whose values may not be null.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper that creates and upgrades the sharing key/value table.
 */
public class SharingDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number triggers onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "solsatra_sharing";
    private static final String DATABASE_CREATE = "create table glshare (key text primary key, value text not null);";

    public SharingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored pairs, since the table is dropped and recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + "glshare");
        db.execSQL(DATABASE_CREATE);
    }
}
