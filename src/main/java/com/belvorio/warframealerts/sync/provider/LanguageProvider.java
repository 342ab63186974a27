/*
 * Exposes the i18n SQLite table through the com.belvorio.warframealerts.i18n authority. The whole
 * table is addressed as string and single rows as string/ followed by an _id. Each operation maps
 * the URI to the table, adds an _id condition for item URIs and runs a SelectionBuilder statement
 * on dbHelper's database. Writes then notify the request URI, which query registers its cursors
 * on. onCreate sets context and dbHelper and so must run before any other call.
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
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.sync.provider.database.LangDatabaseHelper;

public class LanguageProvider extends ContentProvider {
    /**
     * Code 1 is the whole table and code 2 one row whose _id is the single path segment matched by
     * "*"; deeper paths get NO_MATCH.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // string
        uriMatcher.addURI("com.belvorio.warframealerts.i18n", "string", 1);

        // string/(id)
        uriMatcher.addURI("com.belvorio.warframealerts.i18n", "string/*", 2);
    }

    /**
     * Created in onCreate and used by every operation.
     */
    LangDatabaseHelper dbHelper;

    /**
     * Application context used to reach the ContentResolver for notifications.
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
                        .table("i18n")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            case 2:
                // For string/x the condition _id=? is bound to the text x ahead of any caller
                // selection.
                String id = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("i18n")
                        .where("_id=?", id)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.delete(db);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // Sent even when no row was deleted; false asks the resolver not to request a network
        // sync.
        context.getContentResolver().notifyChange(uri, null, false);

        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.warframealerts.i18nstrings";
                break;
            case 2:
                type = "vnd.android.cursor.item/vnd.warframealerts.i18nstring";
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
                // insertOrThrow throws SQLException on a constraint clash, such as a duplicate
                // key, instead of replacing the row, and returns the new row id.
                id = db.insertOrThrow(
                        "i18n",
                        null,
                        values
                );
                // The result URI is the content URI plus that row id; for example, row id 12 gives
                // CONTENT_URI + "/12".
                insertedUri = Uri.parse(I18nContract.I18nStrings.CONTENT_URI + "/" + id);
                break;
            case 2:
                // Inserts are accepted only through the table URI.
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        context.getContentResolver().notifyChange(uri, null, false);

        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        // getContext() is available once the framework calls onCreate; returning true reports a
        // successful load.
        context = getContext().getApplicationContext();
        dbHelper = new LangDatabaseHelper(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) throws NullPointerException {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SelectionBuilder queryBuilder = new SelectionBuilder();

        switch(uriMatcher.match(uri)) {
            // Case 2 has no break: after adding the _id condition it falls into case 1. Case 1
            // sets the table, appends the caller's selection and runs the query for both URI
            // kinds.
            case 2:
                queryBuilder.where("_id=?", uri.getLastPathSegment());
            case 1:
                queryBuilder.table("i18n")
                        .where(where, whereArgs);
                cursor = queryBuilder.query(db, projection, sortOrder);
                assert context != null;
                // Ties the cursor to the request URI, so notifyChange from delete, insert or
                // update can tell its observers to reload.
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

        // Uses the same URI-to-table mapping as delete; the count is what SelectionBuilder.update
        // reports.
        switch(uriMatcher.match(uri)) {
            case 1:
                queryBuilder = queryBuilder
                        .table("i18n")
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            case 2:
                String id = uri.getLastPathSegment();

                queryBuilder = queryBuilder
                        .table("i18n")
                        .where("_id=?", id)
                        .where(where, whereArgs);
                rowsAffected = queryBuilder.update(db, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        assert context != null;
        // Sent even when the update matched no rows.
        context.getContentResolver().notifyChange(uri, null, false);

        return rowsAffected;
    }
}
