/*
 * Exposes the filters and filter_elements SQLite tables through the
 * com.belvorio.warframealerts.filters authority, keying filter rows by filter_type and element
 * rows by _id. Every operation maps the URI through the static uriMatcher to a table and, for item
 * URIs, a key condition from the last path segment. It then runs a SelectionBuilder statement on
 * dbHelper's database. Writes notify the request URI, which query registers on its cursors.
 * onCreate has to run before anything else because it sets context and dbHelper.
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
import com.belvorio.warframealerts.sync.provider.contract.FilterContract;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.sync.provider.database.FilterDatabaseHelper;

public class FilterProvider extends ContentProvider {
    /**
     * Codes 1 and 3 address whole tables. Code 2 matches one filter by its filter_type and code 4
     * one element by _id, each taken from the single segment that "*" matches.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // filters
        uriMatcher.addURI("com.belvorio.warframealerts.filters", "filters", 1);

        // filters/(filter_type)
        uriMatcher.addURI("com.belvorio.warframealerts.filters", "filters/*", 2);

        // elements
        uriMatcher.addURI("com.belvorio.warframealerts.filters", "elements", 3);

        // elements/(_id)
        uriMatcher.addURI("com.belvorio.warframealerts.filters", "elements/*", 4);
    }

    /**
     * Built in onCreate from the application context and shared by every operation.
     */
    FilterDatabaseHelper dbHelper;

    /**
     * Application context used to reach the ContentResolver for change notifications.
     */
    Context context;

    /**
     * Deletes filters or filter_elements depending on the URI provided.
     *
     * {@inheritDoc}
     * @return The number of affected rows.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int rowsAffected;
        SelectionBuilder queryBuilder = new SelectionBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            case 1:
                queryBuilder = queryBuilder
                        .table("filters")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            case 2:
                String filterType = uri.getLastPathSegment();

                // For filters/x the condition filter_type=? is bound to x and added ahead of any
                // caller selection.
                queryBuilder = queryBuilder
                        .table("filters")
                        .where("filter_type=?", filterType)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);

                break;
            case 3:
                queryBuilder = queryBuilder
                        .table("filter_elements")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            case 4:
                String id = uri.getLastPathSegment();

                // Element item URIs bind the path segment to _id as text; for example, elements/5
                // binds "5".
                queryBuilder = queryBuilder
                        .table("filter_elements")
                        .where("_id=?", id)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            default:
                // Unmatched URIs throw before any row is touched or any notification is sent.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // Notifies observers of the request URI even when zero rows were deleted; false asks the
        // resolver not to request a network sync.
        context.getContentResolver().notifyChange(uri, null, false);

        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        // Table URIs get dir types and keyed URIs get item types.
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.warframealerts.filters";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.warframealerts.filter";
                break;
            case 3:
                type = "vnd.android.cursor.dir/vnd.warframealerts.filter_elements";
                break;
            case 4:
                type = "vnd.android.cursor.item/vnd.warframealerts.filter_element";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return type;
    }

    /**
     * Inserts a filter or a filter_element depending on the URI provided.
     *
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        assert db != null;

        switch (uriMatcher.match(uri)) {
            case 1:
                // insertOrThrow throws SQLException on a constraint clash, such as a duplicate
                // key, rather than replacing the row as INSERT OR REPLACE would. The row id it
                // returns is not used.
                db.insertOrThrow("filters", null, values);
                // The URI returned ends in the row's key, as the item paths are keyed by
                // filter_type and _id.
                insertedUri = FilterContract.Filters.CONTENT_URI.buildUpon().appendPath(values.getAsString("filter_type")).build();
                break;
            case 2:
                // Inserts are accepted only through the table URIs, codes 1 and 3.
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            case 3:
                db.insertOrThrow("filter_elements", null, values);
                // The element URI ends in the _id from values, matching the item path that query,
                // update and delete read; for example, _id 5 gives elements/5.
                insertedUri = FilterElementContract.FilterElements.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
                break;
            case 4:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // The table URI is notified, not the item URI just built.
        context.getContentResolver().notifyChange(uri, null, false);

        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        // getContext() is available once the framework attaches the provider and calls onCreate;
        // returning true reports a successful load.
        context = getContext().getApplicationContext();
        dbHelper = new FilterDatabaseHelper(getContext().getApplicationContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) throws NullPointerException {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SelectionBuilder queryBuilder = new SelectionBuilder();

        // Codes 1 and 2 share a branch, as do codes 3 and 4. Matching again tells the keyed case
        // apart, so only that case gets the filter_type or _id condition.
        switch(uriMatcher.match(uri)) {
            case 1:
                // fall through
            case 2:
                if (uriMatcher.match(uri) == 2) {
                    queryBuilder.where("filter_type=?", uri.getLastPathSegment());
                }
                queryBuilder.table("filters")
                    .where(where, whereArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                // Ties the cursor to the request URI, so notifyChange calls from the write methods
                // can tell its observers the data changed.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                break;
            case 3:
                // fall through
            case 4:
                if (uriMatcher.match(uri) == 4) {
                    queryBuilder.where("_id=?", uri.getLastPathSegment());
                }
                queryBuilder.table("filter_elements")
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
        int rowsAffected;
        SelectionBuilder queryBuilder = new SelectionBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Uses the same URI-to-table mapping as delete; the count returned is what
        // SelectionBuilder.update reports for the built selection.
        switch(uriMatcher.match(uri)) {
            case 1:
                queryBuilder = queryBuilder
                        .table("filters")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            case 2:
                // For filters/x the filter_type=? condition is bound to x ahead of the caller's
                // selection.
                String type = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("filters")
                        .where("filter_type=?", type)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            case 3:
                queryBuilder = queryBuilder
                        .table("filter_elements")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            case 4:
                String id = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("filter_elements")
                        .where("_id=?", id)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // The notification is sent even when the update changed no rows.
        context.getContentResolver().notifyChange(uri, null, false);

        return rowsAffected;
    }
}
