/*
 * Thin access layer over the Message table. open() must run before delete, insert or query,
 * because each of them uses the database field it sets. If open fails, that field stays null and
 * every later call swallows its exception, so it has no effect or returns an empty list. Rows come
 * back as string arrays in the order of columns.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageStore {
    public SQLiteDatabase database;
    public MessageDbHelper helper;
    /**
     * query fills each row array in this order, so row[0] is _id and row[6] is message_content.
     */
    public String[] columns = {"_id", "pn_alarm_id", "creation_time", "schedule_time", "message_group", "type", "message_content"};

    public MessageStore(Context context) {
        this.helper = new MessageDbHelper(context);
    }

    public void open() {
        try {
            this.database = this.helper.getWritableDatabase();
        } catch (SQLException ignored) {
        }
    }

    public void delete(String column, String value) {
        try {
            // The column name is joined into the where clause while the value is bound as a
            // parameter; for example, delete("type", "x") runs type=? with x.
            this.database.delete("Message", column + "=?", new String[]{value});
        } catch (Exception ignored) {
        }
    }

    public void insert(String alarmId, String creationTime, String scheduleTime, String group, String type, String content) {
        try {
            ContentValues values = new ContentValues();
            values.put("pn_alarm_id", alarmId);
            values.put("creation_time", creationTime);
            values.put("schedule_time", scheduleTime);
            values.put("message_group", group);
            values.put("type", type);
            values.put("message_content", content);
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so a
            // null argument for a not-null column silently stores nothing.
            this.database.insert("Message", null, values);
        } catch (Exception ignored) {
        }
    }

    /**
     * The rows whose column holds value (every row when column is null), each in the order of columns.
     */
    public List<String[]> query(String column, String value) {
        List<String[]> rows = new ArrayList<String[]>();
        // With a null column there is no where clause and no arguments. try-with-resources closes
        // the cursor even when reading fails, and a failure partway through returns the rows read
        // so far.
        try (Cursor cursor = this.database.query("Message", columns, column == null ? null : column + "=?", column == null ? null : new String[]{value}, null, null, null)) {
            while (cursor.moveToNext()) {
                String[] row = new String[columns.length];
                for (int i = 0; i < row.length; i++) {
                    // getString also returns the integer _id as text.
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } catch (Exception ignored) {
        }
        return rows;
    }
}
