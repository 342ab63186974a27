/*
 * Defines the filters authority as a base URI and derives the content URI for filter rows by
 * appending the segment filters.
 */
package com.belvorio.warframealerts.sync.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for Filter Data
 */
public class FilterContract {

    public static final Uri BASE_URI =
            Uri.parse("content://com.belvorio.warframealerts.filters");

    public static class Filters implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("filters").build();


    }


}
