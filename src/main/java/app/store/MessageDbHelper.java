/*
 * Defines the SQLite file PN.db at schema version 1 with two tables: Message for stored
 * notification records and Endpoint for transport registration ids.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    public MessageDbHelper(Context context) {
        super(context, "PN.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every column besides _id is text not null, so a null value for any of them makes the
        // insert fail.
        database.execSQL("create table Message(_id integer primary key autoincrement, pn_alarm_id text not null, creation_time text not null, schedule_time text not null, message_group text not null, type text not null, message_content text not null);");
        database.execSQL("create table Endpoint(_id integer primary key, transport text not null, registration_id text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops both tables and rebuilds them, so stored messages and endpoints
        // are lost rather than migrated.
        database.execSQL("DROP TABLE IF EXISTS Message");
        database.execSQL("DROP TABLE IF EXISTS Endpoint");
        onCreate(database);
    }
}
