/*
 * Exposes the alerts and alertnotifications SQLite tables through the
 * com.belvorio.warframealerts.alerts authority. Each operation matches the URI with the static
 * uriMatcher and picks the table; for item URIs it also adds a guid condition taken from the last
 * path segment. It then builds the statement with SelectionBuilder and runs it on the database
 * from dbHelper. Writes then notify the request URI, and query registers its cursor on that same
 * URI so those notifications reach it. onCreate must run first, since it sets context and
 * dbHelper, which the other methods use.
 */
package com.belvorio.warframealerts.sync.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belvorio.warframealerts.compat.SelectionBuilder;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.AlertNotificationContract;
import com.belvorio.warframealerts.sync.provider.database.AlertDatabaseHelper;

public class AlertProvider extends ContentProvider {
    /**
     * Codes 1 and 3 match a whole table, and codes 2 and 4 a single row by guid. "*" matches
     * exactly one path segment, so a URI such as alerts/a/b gets NO_MATCH and every method throws
     * UnsupportedOperationException.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // alerts
        uriMatcher.addURI("com.belvorio.warframealerts.alerts", "alerts", 1);

        // alerts/(guid)
        uriMatcher.addURI("com.belvorio.warframealerts.alerts", "alerts/*", 2);

        // alertnotifications
        uriMatcher.addURI("com.belvorio.warframealerts.alerts", "alertnotifications", 3);

        // alertnotifications/(guid)
        uriMatcher.addURI("com.belvorio.warframealerts.alerts", "alertnotifications/*", 4);
    }

    /**
     * Set in onCreate; each operation asks it for a readable or writable database.
     */
    AlertDatabaseHelper dbHelper;

    /**
     * Application context from onCreate; it is handed to AlertDatabaseHelper and used to reach the
     * ContentResolver for change notifications.
     */
    Context context;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SelectionBuilder queryBuilder = new SelectionBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsAffected;

        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder = queryBuilder
                        .table("alerts")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            case 2:
                // For item URIs the guid from the path is added as its own condition before the
                // caller's where clause, so a delete on alerts/abc carries guid=? bound to abc
                // plus any selection passed in.
                String guid = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("alerts")
                        .where("guid=?", guid)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            case 3:
                queryBuilder = queryBuilder
                        .table("alertnotifications")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            case 4:
                String id = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("alertnotifications")
                        .where("guid=?", id)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            default:
                // An unmatched URI throws here, before any row is touched or any notification is
                // sent.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // Observers of the request URI are told about the change. Null excludes no observer, and
        // false asks the resolver not to request a network sync for it.
        context.getContentResolver().notifyChange(uri, null, false);

        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        // Table URIs report a vnd.android.cursor.dir type and guid URIs an item type, so clients
        // can tell a list from a single row.
        switch (uriMatcher.match(uri)) {

            case 1:
                type = "vnd.android.cursor.dir/vnd.warframealerts.alerts";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.warframealerts.alert";
                break;
            case 3:
                type = "vnd.android.cursor.dir/vnd.warframealerts.alertnotifications";
                break;
            case 4:
                type = "vnd.android.cursor.item/vnd.warframealerts.alertnotification";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri;
        long id;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        assert db != null;

        switch (uriMatcher.match(uri)) {

            case 1:
                // replaceOrThrow runs INSERT OR REPLACE, so a row clashing with a unique key is
                // replaced instead of rejected. Other failures throw SQLException, and the new row
                // id is returned.
                id = db.replaceOrThrow(
                        "alerts",
                        null,
                        values
                );
                // The result URI is the content URI plus the SQLite row id; for example, row id 7
                // gives CONTENT_URI + "/7".
                insertedUri = Uri.parse(AlertContract.Alerts.CONTENT_URI + "/" + id);
                break;
            // Inserts are accepted only through the table URIs, codes 1 and 3.
            case 2:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            case 3:
                id = db.replaceOrThrow(
                        "alertnotifications",
                        null,
                        values);
                insertedUri = Uri.parse(AlertNotificationContract.AlertNotifications.CONTENT_URI + "/" + id);
                break;
            case 4:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // The table URI passed in is notified, not the new row's URI.
        context.getContentResolver().notifyChange(uri, null, false);

        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        // getContext() is available once the framework attaches the provider and calls onCreate;
        // returning true reports a successful load.
        context = getContext().getApplicationContext();
        dbHelper = new AlertDatabaseHelper(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) throws NullPointerException {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SelectionBuilder queryBuilder = new SelectionBuilder();

        // Codes 1 and 2 share one branch, and codes 3 and 4 another. The repeated match call
        // decides whether the guid condition is added before the table and the caller's selection.
        switch(uriMatcher.match(uri)) {
            case 1:
                // fall through
            case 2:
                if (uriMatcher.match(uri) == 2) {
                    queryBuilder.where("guid=?", uri.getLastPathSegment());
                }
                queryBuilder.table("alerts")
                        .where(where, whereArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                // Ties the cursor to the request URI, so the notifyChange calls made by delete,
                // insert and update can signal its observers that the data changed.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            case 3:
                // fall through
            case 4:
                if (uriMatcher.match(uri) == 4) {
                    queryBuilder.where("guid=?", uri.getLastPathSegment());
                }
                queryBuilder.table("alertnotifications")
                        .where(where, whereArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SelectionBuilder queryBuilder = new SelectionBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsAffected;

        // Uses the same URI-to-table mapping as delete; rowsAffected is the count
        // SelectionBuilder.update reports for the built selection.
        switch(uriMatcher.match(uri)) {
            case 1:
                 queryBuilder = queryBuilder
                         .table("alerts")
                         .where(where, whereArgs);
                 rowsAffected = queryBuilder.update(db, values);
                break;
            case 2:
                String guid = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("alerts")
                        .where("guid=?", guid)
                        .where(where, whereArgs);

                rowsAffected = queryBuilder.update(db, values);
                break;
            case 3:
                queryBuilder = queryBuilder
                        .table("alertnotifications")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            case 4:
                String id = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("alertnotifications")
                        .where("guid=?", id)
                        .where(where, whereArgs);

                rowsAffected = queryBuilder.update(db, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // Sent even when no row changed; for example, an update matching zero rows still notifies.
        context.getContentResolver().notifyChange(uri, null, false);

        return rowsAffected;
    }
}
