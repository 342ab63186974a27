package com.belvorio.warframealerts;

import android.net.Uri;

/**
 * Constants for content-provider URIs and the codes used for URI matching.
 */
public class WarframeContract {

    //An enumeration of possible match results
    public enum MatchCode {
        /**
         * Each code is a distinct match value; adding an entry needs a code that no other entry
         * already uses.
         */
        ALERT_LIST(100),
        FILTER_ELEMENT_LIST(110);

        private Integer code;

        MatchCode(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    //the content URI for the top-level authority
    public static final Uri CONTENT_URI = Uri.parse("content://com.belvorio.warframealerts");
    /**
     * This is a separate authority from CONTENT_URI, not a path beneath it.
     */
    public static final Uri ALERTS_CONTENT_URI = Uri.parse("content://com.belvorio.warframealerts.alerts");


}
