/*
 * Creates and versions lang.db, whose single i18n table stores lang_value per lang_key and
 * lang_code; any version change drops the table and recreates it empty.
 */
package com.belvorio.warframealerts.sync.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Helper Class to assist in DB Creation
 */
public class LangDatabaseHelper extends SQLiteOpenHelper {

    public LangDatabaseHelper(Context context) {
        // Version 7, separate from the 8 used by alert.db and filter.db, since each file is
        // versioned on its own.
        super(context, "lang.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE i18n (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY," +
                "lang_key TEXT," +
                "lang_code TEXT," +
                "lang_value TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS i18n");
        this.onCreate(db);
    }

}
