/*
 * Creates and migrates filter.db, which holds filters (one filter_value per filter_type, the
 * primary key) and filter_elements (category, sort name and a selected flag defaulting to 1, keyed
 * by a TEXT _ID). onUpgrade chains step methods by start version. Each step renames the live table
 * to a versioned backup, creates the current schema and copies rows across. For a given version
 * the filters step runs before the elements step. An unknown start version, or a SQLiteException
 * reaching onUpgrade, drops both live tables and calls onCreate, losing saved selections.
 */
package com.belvorio.warframealerts.sync.provider.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.belvorio.warframealerts.types.FilterItem;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper Class to assist in DB Creation
 */
public class FilterDatabaseHelper extends SQLiteOpenHelper {

    public FilterDatabaseHelper(Context context) {
        super(context, "filter.db", null, 8);
    }

    /**
     * Keeps the old table as filter_elements_v1 and copies rows, using the old _ID as the new sort
     * name.
     */
    public void upgradeFrom1To2(SQLiteDatabase db) throws SQLiteException {
        Timber.i("Upgrade from DB Version 1 to 2");

        // Clears a backup left by an earlier attempt so the rename cannot fail on an existing
        // name.
        db.execSQL("DROP TABLE IF EXISTS filter_elements_v1");
        db.execSQL("ALTER TABLE filter_elements RENAME TO filter_elements_v1");
        db.execSQL("CREATE TABLE filter_elements (" +
                BaseColumns._ID + " TEXT PRIMARY KEY," +
                "filteritem_category TEXT," +
                "filteritem_sortname TEXT," +
                "selected INTEGER DEFAULT 1" + ")");
        // The old _ID fills both _ID and filteritem_sortname; a duplicate key aborts the copy with
        // an exception that onUpgrade turns into a rebuild.
        db.execSQL("INSERT OR ABORT INTO filter_elements SELECT " + BaseColumns._ID + "," + "filteritem_category," + BaseColumns._ID + ",selected FROM filter_elements_v1");
    }

    /**
     * Same columns as version 2; SELECT * below relies on the backup having these four columns in
     * this order.
     */
    public void upgradeFrom2To7(SQLiteDatabase db) throws SQLiteException {
        Timber.i("Upgrade from DB Version 2 to 7");

        db.execSQL("DROP TABLE IF EXISTS filter_elements_v2");
        db.execSQL("ALTER TABLE filter_elements RENAME TO filter_elements_v2");
        db.execSQL("CREATE TABLE filter_elements (" +
                BaseColumns._ID + " TEXT PRIMARY KEY," +
                "filteritem_category TEXT," +
                "filteritem_sortname TEXT," +
                "selected INTEGER DEFAULT 1" + ")");
        db.execSQL("INSERT OR ABORT INTO filter_elements SELECT " + "* " + " FROM filter_elements_v2");
    }

    /**
     * Reads every element into FilterItem objects before replacing the table, then writes them
     * back with CONFLICT_REPLACE, so an item colliding with an existing key replaces that row
     * instead of failing.
     */
    public void upgradeFrom7To8(SQLiteDatabase db) throws SQLiteException {
        Timber.i("Upgrade from DB Version 7 to 8");
        // Any exception, not only SQLiteException, is handled below by leaving an empty
        // filter_elements table.
        try {
            Cursor c = db.query("filter_elements", new String[]{BaseColumns._ID, "filteritem_category", "filteritem_sortname", "selected"}, null, null, null, null, null);
            // The do-while runs its body once before testing moveToNext, so a FilterItem is built
            // even for an empty result; items that fail to build are logged and left out.
            c.moveToFirst();
            List<FilterItem> items = new ArrayList<>();
            do {
                try {
                    items.add(new FilterItem(c));
                } catch (Exception e) {
                    Timber.e(e,"Exception:%s",e.getMessage());
                }
            } while (c.moveToNext());
            c.close();
            db.execSQL("DROP TABLE IF EXISTS filter_elements_v7");
            db.execSQL("ALTER TABLE filter_elements RENAME TO filter_elements_v7");
            db.execSQL("CREATE TABLE filter_elements (" +
                    BaseColumns._ID + " TEXT PRIMARY KEY," +
                    "filteritem_category TEXT," +
                    "filteritem_sortname TEXT," +
                    "selected INTEGER DEFAULT 1" + ")");
            for (FilterItem item : items) {
                db.insertWithOnConflict("filter_elements", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Timber.e(e,"Exception:%s",e.getMessage());
            // Drops whatever filter_elements the steps above reached and recreates it empty;
            // filter_elements_v7 stays.
            db.execSQL("DROP TABLE IF EXISTS filter_elements");
            db.execSQL("CREATE TABLE filter_elements (" +
                    BaseColumns._ID + " TEXT PRIMARY KEY," +
                    "filteritem_category TEXT," +
                    "filteritem_sortname TEXT," +
                    "selected INTEGER DEFAULT 1" + ")");
        }
    }

    /**
     * Copies filters into an identical schema via SELECT *, keeping filters_v2; a duplicate
     * filter_type aborts with an SQLiteException.
     */
    public void upgradeFiltersFrom2To7(SQLiteDatabase db) throws SQLiteException {
        Timber.i("Upgrade from DB Version 2 to 7");

        db.execSQL("DROP TABLE IF EXISTS filters_v2");
        db.execSQL("ALTER TABLE filters RENAME TO filters_v2");
        db.execSQL("CREATE TABLE filters (" +
                "filter_type TEXT PRIMARY KEY," +
                "filter_value TEXT" + ")");
        db.execSQL("INSERT OR ABORT INTO filters SELECT " + "* " + " FROM filters_v2");
    }

    /**
     * When starting from 2, this runs right after upgradeFiltersFrom2To7, on the table that step
     * just filled.
     */
    public void upgradeFiltersFrom7To8(SQLiteDatabase db) throws SQLiteException {
        Timber.i("Upgrade from DB Version 7 to 8");

        db.execSQL("DROP TABLE IF EXISTS filters_v7");
        db.execSQL("ALTER TABLE filters RENAME TO filters_v7");
        db.execSQL("CREATE TABLE filters (" +
                "filter_type TEXT PRIMARY KEY," +
                "filter_value TEXT" + ")");
        db.execSQL("INSERT OR ABORT INTO filters SELECT " + "* " + " FROM filters_v7");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE filters (" +
                "filter_type TEXT PRIMARY KEY," +
                "filter_value TEXT" + ")");

        db.execSQL("CREATE TABLE filter_elements (" +
                BaseColumns._ID + " TEXT PRIMARY KEY," +
                "filteritem_category TEXT," +
                "filteritem_sortname TEXT," +
                "selected INTEGER DEFAULT 1" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.d("call:onUpgrade()");
        Timber.w("Upgrading database from version " + oldVersion + " to " + newVersion);
        try {
            // Cases fall through on purpose: a lower start version runs every later step in order,
            // and only case 7 breaks.
            switch (oldVersion) {
                // Example: oldVersion 1 runs five steps, from upgradeFrom1To2 through
                // upgradeFrom7To8; oldVersion 2 runs four.
                case 1:
                    upgradeFrom1To2(db);
                case 2:
                    upgradeFiltersFrom2To7(db);
                    upgradeFrom2To7(db);
                case 7:
                    upgradeFiltersFrom7To8(db);
                    upgradeFrom7To8(db);
                    break;
                // Versions not listed lose both tables, which onCreate then creates anew.
                default:
                    // Example: a file at version 5 reaches here and keeps no filters or
                    // selections.
                    Timber.i("Standard Upgrade: Drop / Create");
                    db.execSQL("DROP TABLE IF EXISTS filters");
                    db.execSQL("DROP TABLE IF EXISTS filter_elements");
                    this.onCreate(db);
            }
        } catch (SQLiteException e) {
            // Because the exception is caught here, the transaction SQLiteOpenHelper wraps around
            // onUpgrade still commits, with empty live tables; backups made by earlier steps
            // remain.
            Timber.e(e, "Exception attempting upgrade: Proceeding to Drop / Create");
            db.execSQL("DROP TABLE IF EXISTS filters");
            db.execSQL("DROP TABLE IF EXISTS filter_elements");
            this.onCreate(db);
        }
    }

}
