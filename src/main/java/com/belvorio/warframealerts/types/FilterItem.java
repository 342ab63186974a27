/*
 * Holds one row of the filter-element content provider: an item id, a FilterKey category, a sort
 * name and a selected flag. Items come from a Cursor, from a LocalizedText, or from a lookup by id
 * through findById. Changes go back out as a ContentProviderOperation for a batch insert or
 * update, or as ContentValues. Every constructor sets the id through setItemId, which reduces it
 * with AppUtils.lastPathSegment, so all paths store the same form.
 */
package com.belvorio.warframealerts.types;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.model.LocalizedText;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract.FilterElements;
import com.belvorio.warframealerts.util.AppUtils;

import timber.log.Timber;

public class FilterItem {
    private String itemId;
    private FilterKey category;
    private String sortName;
    /**
     * Starts as true; the Cursor constructor overwrites it and the LocalizedText constructor sets
     * it to true again.
     */
    private Boolean selected = true;

    /* Constructors begin */
    public FilterItem(Context context, Cursor cursor) {
        // The context is not used; this only delegates to the cursor constructor.
        this(cursor);
    }

    /**
     * Expects the cursor to be positioned on a row that has the _id, filteritem_category,
     * filteritem_sortname and selected columns. The selected column is an integer, and only the
     * value 1 counts as selected; 0 or any other number reads as false.
     */
    public FilterItem(Cursor cursor) {
        setItemId(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
        setCategory(FilterKey.lookupKey(cursor.getString(cursor.getColumnIndex("filteritem_category"))));
        setSortName(cursor.getString(cursor.getColumnIndex("filteritem_sortname")));
        setSelected(1 == cursor.getInt(cursor.getColumnIndex("selected")));
    }

    /**
     * The sort name stays null here, so an INSERT built from such an item writes a null sort name.
     * The stored id equals item.getEncodedKey(), because both apply lastPathSegment to the key.
     */
    public FilterItem(LocalizedText item) {
        setItemId(item.getKey());
        setCategory(item.getCategory());
        setSelected(true);
    }
    /* +===================================
            Static constructors
     * ===================================+ */

    public static FilterItem findByRecord(Context context, LocalizedText item) {
        return findById(context, item.getKey());
    }

    /**
     * Queries by exact _id. It returns null when no row matches or when the query or the row
     * mapping throws, and the finally block closes the cursor on every path.
     */
    public static FilterItem findById(Context context, String filterItemId) {
        Cursor c = null;
        Timber.d("call:FindByKey(%s)", filterItemId);
        try {
            c = context.getContentResolver().query(
                    FilterElements.CONTENT_URI, null, BaseColumns._ID + "=?",
                    new String[]{filterItemId}, null);
            // Positions the cursor on the first row before the constructor reads its columns; with
            // zero rows, the count check returns null instead.
            c.moveToFirst();
            return (c.getCount() > 0 ? new FilterItem(context, c) : null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) c.close();
        }
    }
    /* -===================================
            End Static constructors
     * ===================================- */

    public ContentProviderOperation buildOperation(OperationType type) {
        ContentProviderOperation.Builder b = null;
        switch (type) {
            case INSERT:
                b = ContentProviderOperation.newInsert(FilterElements.CONTENT_URI);
                b.withValue(BaseColumns._ID, getItemId());
                b.withValue("filteritem_category", getCategory().getKeyString());
                break;
            case UPDATE:
                b = ContentProviderOperation.newUpdate(FilterElements.CONTENT_URI);
                b.withSelection("filteritem_category" + "=? AND " + BaseColumns._ID + "=?", new String[] {getCategory().getKeyString(), getItemId()});
                break;
        }
        b.withValue("filteritem_sortname", getSortName());
        b.withValue("selected", getSelectedValue());
        return b.build();
    }

    /**
     * A full row snapshot that includes the id and category, with selected stored as 1 or 0 to
     * match what the cursor constructor reads back.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("filteritem_category", getCategory().getKeyString());
        cv.put(BaseColumns._ID, getItemId());
        cv.put("filteritem_sortname", getSortName());
        cv.put("selected", (isSelected() ? 1 : 0));
        return cv;
    }

    /* +===================================
            Setters
     * ===================================+ */
    public FilterItem setCategory(FilterKey category) {
        this.category = category;
        return this;
    }

    public FilterItem setSelected(Boolean selected) {
        this.selected = selected;
        return this;
    }

    public FilterItem setItemId(String value) {
        this.itemId = AppUtils.lastPathSegment(value);
        return this;
    }

    public FilterItem setSortName(String value) {
        this.sortName = value;
        return this;
    }
    /* -===================================
        End Setters
     * ===================================- */

    /* +===================================
            Getters
     * ===================================+ */
    public String getItemId() {
        return this.itemId;
    }

    public FilterKey getCategory() {
        return this.category;
    }

    public String getSortName() {
        return this.sortName;
    }

    public Integer getSelectedValue() {
        return (selected ? 1 : 0);
    }

    public Boolean isSelected() {
        return getSelected();
    }

    public Boolean getSelected() {
        return selected;
    }
    /* -===================================
        End Getters
     * ===================================- */

}
