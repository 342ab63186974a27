/*
 * Checks the content providers and the filter database upgrade. roundTrip runs the same insert,
 * item query, update, delete, type and item-insert checks on four tables keyed by a text column.
 * The string table, addressed by row id, and unknown paths on three authorities are checked on
 * their own. The upgrade test builds an old filter.db by hand at several versions and opens it
 * through FilterDatabaseHelper.
 */
package com.belvorio.warframealerts.sync.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.AlertNotificationContract;
import com.belvorio.warframealerts.sync.provider.contract.FilterContract;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.sync.provider.database.FilterDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProvidersTest extends AppTestCase {

    /**
     * Inserts two rows, then reads, changes and deletes the first through its item URI, whose
     * last segment is the row's key in the given column.
     */
    private static void roundTrip(Context context, Uri table, String keyColumn, String changedColumn, String type) {
        for (String key : new String[]{"k1", "k2"}) {
            ContentValues values = new ContentValues();
            values.put(keyColumn, key);
            context.getContentResolver().insert(table, values);
        }
        Uri item = table.buildUpon().appendPath("k1").build();
        // The item URI alone finds k1, and a k2 selection on it finds nothing, so the key from the
        // path is combined with any selection.
        assertEquals(1, rows(context, item, null));
        assertEquals(0, rows(context, item, keyColumn + "='k2'"));
        ContentValues change = new ContentValues();
        change.put(changedColumn, "x");
        assertEquals(1, context.getContentResolver().update(item, change, null, null));
        assertEquals(1, rows(context, table, changedColumn + "='x'"));
        // Delete goes through the table URI with a bound argument; afterwards only k2 of the two
        // keys remains.
        assertEquals(1, context.getContentResolver().delete(table, keyColumn + "=?", new String[]{"k1"}));
        assertEquals(1, rows(context, table, keyColumn + " IN ('k1', 'k2')"));
        // getType on an item URI must give the item MIME type passed in.
        assertEquals(type, context.getContentResolver().getType(item));
        try {
            // Inserting on an item URI must throw UnsupportedOperationException rather than add a
            // row.
            context.getContentResolver().insert(item, new ContentValues());
            fail("insert on an item URI");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void olderFilterDatabasesAreUpgradedWithTheirSelections() {
        Context app = RuntimeEnvironment.getApplication();
        // Versions 1, 2 and 7 must keep their rows, while version 4 gets new tables.
        for (int version : new int[]{1, 2, 7, 4}) {
            // Each pass deletes the file first, so no version sees rows left by the previous pass.
            app.deleteDatabase("filter.db");
            SQLiteDatabase old = app.openOrCreateDatabase("filter.db", 0, null);
            old.execSQL("CREATE TABLE filters (filter_type TEXT PRIMARY KEY, filter_value TEXT)");
            // Only version 1 builds the element table without the filteritem_sortname column.
            old.execSQL("CREATE TABLE filter_elements (_id TEXT PRIMARY KEY, filteritem_category TEXT, "
                    + (version == 1 ? "" : "filteritem_sortname TEXT, ") + "selected INTEGER DEFAULT 1)");
            old.execSQL("INSERT INTO filters VALUES ('mincredits', '900')");
            // Alertium is stored unselected and a mincredits filter of 900 is stored, so the
            // checks can see whether the upgrade kept both.
            old.execSQL("INSERT INTO filter_elements (_id, filteritem_category, selected) VALUES ('Alertium', 'resource', 0)");
            // setVersion writes the SQLite user_version, which the open helper compares with its
            // own version when the database is opened.
            old.setVersion(version);
            old.close();
            SQLiteDatabase db = new FilterDatabaseHelper(app).getReadableDatabase();
            // a version that was never listed gets new, empty tables
            int kept = version == 4 ? 0 : 1;
            // The version number is the assertion message, so a failure names the pass that broke.
            assertEquals(version + "", kept, DatabaseUtils.queryNumEntries(db, "filter_elements", "_id='Alertium' AND selected=0"));
            assertEquals(version + "", kept, DatabaseUtils.queryNumEntries(db, "filters", "filter_value='900'"));
            db.close();
        }
    }

    @Test
    public void providersStoreReadChangeAndDeleteRows() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Each table is checked with its own key column, a second column to change and its item
        // MIME type.
        roundTrip(app, AlertContract.Alerts.CONTENT_URI, "guid", "location", "vnd.android.cursor.item/vnd.warframealerts.alert");
        roundTrip(app, AlertNotificationContract.AlertNotifications.CONTENT_URI, "guid", "expiry",
                "vnd.android.cursor.item/vnd.warframealerts.alertnotification");
        roundTrip(app, FilterContract.Filters.CONTENT_URI, "filter_type", "filter_value", "vnd.android.cursor.item/vnd.warframealerts.filter");
        roundTrip(app, FilterElementContract.FilterElements.CONTENT_URI, "_id", "filteritem_sortname",
                "vnd.android.cursor.item/vnd.warframealerts.filter_element");

        // strings are addressed by their row id
        ContentValues values = new ContentValues();
        values.put("lang_key", "A");
        values.put("lang_code", "en");
        // Insert on the string table returns a row URI that can be queried and deleted directly.
        Uri row = resolver.insert(I18nContract.I18nStrings.CONTENT_URI, values);
        assertEquals(1, rows(app, row, null));
        assertEquals(1, resolver.delete(row, null, null));

        // An unknown path on each of the three authorities must make query throw
        // UnsupportedOperationException.
        for (Uri unknown : new Uri[]{Uri.parse("content://com.belvorio.warframealerts.alerts/other"),
                Uri.parse("content://com.belvorio.warframealerts.filters/other"),
                Uri.parse("content://com.belvorio.warframealerts.i18n/other")}) {
            try {
                resolver.query(unknown, null, null, null, null);
                fail("query of " + unknown);
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
