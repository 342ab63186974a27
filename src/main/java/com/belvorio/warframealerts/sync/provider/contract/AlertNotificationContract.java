/*
 * Publishes the content URI for alert notification rows by appending alertnotifications to the
 * ALERTS_CONTENT_URI base, so it shares the alert URI's authority.
 */
package com.belvorio.warframealerts.sync.provider.contract;

import android.net.Uri;
import android.provider.BaseColumns;

import com.belvorio.warframealerts.WarframeContract;

/**
 * Contract for Alert Notification Data
 */
public class AlertNotificationContract {

    public static class AlertNotifications implements BaseColumns {
        public static final Uri CONTENT_URI =
                WarframeContract.ALERTS_CONTENT_URI.buildUpon().appendPath("alertnotifications").build();
    }
}
