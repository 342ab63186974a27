/*
 * Defines the i18n authority as a base URI and derives from it the content URI for localized
 * string rows, under the path segment string.
 */
package com.belvorio.warframealerts.sync.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for localized String Data
 */
public class I18nContract {

    public static final Uri BASE_URI =
            Uri.parse("content://com.belvorio.warframealerts.i18n");


    public static class I18nStrings implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("string").build();
    }


}
