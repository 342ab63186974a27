/*
 * Publishes the content URI for alert rows: the shared ALERTS_CONTENT_URI base with the path
 * segment alerts appended.
 */
package com.belvorio.warframealerts.sync.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.belvorio.warframealerts.WarframeContract;

/**
 * Contract for Alert Data
 */
public class AlertContract {

    public static class Alerts implements BaseColumns {
        public static final Uri CONTENT_URI =
                WarframeContract.ALERTS_CONTENT_URI.buildUpon().appendPath("alerts").build();
    }
}
