package app.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageStore {
    public SQLiteDatabase database;
    public MessageDbHelper helper;
    /**
     * Column names in the order of the Message table created by MessageDbHelper.
     */
    public String[] columns = {"_id", "pn_alarm_id", "creation_time", "schedule_time", "message_group", "type", "message_content"};

    public MessageStore(Context context) {
        this.helper = new MessageDbHelper(context);
    }

    /**
     * On SQLException the database stays null, and delete then does nothing because its exception
     * is swallowed.
     */
    public void open() {
        try {
            this.database = this.helper.getWritableDatabase();
        } catch (SQLException ignored) {
        }
    }

    public void delete(String column, String value) {
        try {
            // column is concatenated into the clause, so it must be a column name; only value is
            // bound.
            this.database.delete("Message", column + "=?", new String[]{value});
        } catch (Exception ignored) {
        }
    }
}
