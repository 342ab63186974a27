/*
 * Turns a table name and any number of where clauses into the selection string and argument array
 * that SQLiteDatabase query, update and delete take. Calls to where() accumulate, so the builder
 * is filled first and then used; it has no reset, so each statement needs a new builder.
 */
package com.belvorio.warframealerts.compat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a table and where clauses, joined with AND, with their arguments; an empty clause is
 * skipped, so a provider can pass the caller's selection through whether it has one or not.
 */
public class SelectionBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The brackets keep an OR inside one clause from binding across the AND, e.g. "a=? OR b=?"
        // then "c=?" gives "(a=? OR b=?) AND (c=?)".
        this.selection.append('(').append(selection).append(')');
        // Arguments are appended in clause order, so they line up with the "?" marks in the joined
        // string.
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                this.selectionArgs.add(arg);
            }
        }
        return this;
    }

    private String getSelection() {
        // With no clause the selection is null, which makes update and delete act on every row of
        // the table.
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        return db.query(table, projection, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
