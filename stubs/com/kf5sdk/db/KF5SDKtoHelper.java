package com.kf5sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kf5sdk.model.Message;

/** Stands in for the help-desk SDK's local store of each ticket's update time and read flag. */
public class KF5SDKtoHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public KF5SDKtoHelper(Context context) {
        super(context, "kf5_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (id TEXT PRIMARY KEY, update_time TEXT, read INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        db = getWritableDatabase();
    }

    /** Records the ticket's update time and read flag, replacing what was kept for its id. */
    public void updateDataByID(Message message) {
        if (db == null) {
            openDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("update_time", message.getUpdateTime());
        values.put("read", message.isRead() ? 1 : 0);
        db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }
}
