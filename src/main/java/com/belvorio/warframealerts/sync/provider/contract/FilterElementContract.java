/*
 * Derives the content URI for filter element rows from the filters authority.
 */
package com.belvorio.warframealerts.sync.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for Filter ELEMENT Data
 */
public class FilterElementContract {

    /**
     * Same string as FilterContract.BASE_URI, so element and filter URIs differ only in their
     * final path segment.
     */
    public static final Uri BASE_URI =
            Uri.parse("content://com.belvorio.warframealerts.filters");

    public static class FilterElements implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("elements").build();



    }


}
