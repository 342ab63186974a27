/*
 * Creates and versions the SQLite file alert.db with two tables: alerts, holding alert fields plus
 * raw JSON in jsonData, and alertnotifications, which pairs a guid with an expiry. Any version
 * change discards both tables and rebuilds them empty.
 */
package com.belvorio.warframealerts.sync.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Helper Class to assist in DB Creation
 */
public class AlertDatabaseHelper extends SQLiteOpenHelper {

    public AlertDatabaseHelper(Context context) {
        // Version 8: raising it makes SQLiteOpenHelper call onUpgrade on existing files.
        super(context, "alert.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alerts (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "guid TEXT," +
                "platform TEXT," +
                "mission_type TEXT," +
                "location TEXT," +
                "faction TEXT," +
                "activation TEXT," +
                "expiry TEXT," +
                "jsonData TEXT," +
                "sourcepath TEXT" + ")");

        db.execSQL("CREATE TABLE alertnotifications (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "guid TEXT," +
                "expiry TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration happens, so stored alerts and notification records are lost before onCreate
        // rebuilds the tables.
        db.execSQL("DROP TABLE IF EXISTS alerts");
        db.execSQL("DROP TABLE IF EXISTS alertnotifications");
        this.onCreate(db);
    }

}
