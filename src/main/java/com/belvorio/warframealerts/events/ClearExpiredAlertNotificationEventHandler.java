/*
 * Walks every saved alert notification, cancels the system notification of each one whose expiry
 * is not after the current time, and deletes its row by guid. Each row is handled in its own try,
 * so one bad row is logged and the loop moves on to the next. A failure outside the loop, such as
 * from the query or the first cursor move, is printed, and finally still closes any cursor that
 * was opened.
 */
package com.belvorio.warframealerts.events;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.sync.provider.contract.AlertNotificationContract.AlertNotifications;
import com.belvorio.warframealerts.types.AlertNotification;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

import java.util.Date;

public class ClearExpiredAlertNotificationEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:ClearExpiredAlertNotificationEventHandler");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(AlertNotifications.CONTENT_URI, null, null, null, null);
            cursor.moveToFirst();
            do {
                try {
                    AlertNotification notification = new AlertNotification(cursor);
                    Timber.d("Alert ID: " + notification.getId());
                    Timber.d("Alert Notification: " + notification.getGuid());
                    // An expiry equal to now counts as expired, since only a strictly later date
                    // keeps the notification.
                    if (notification.getExpiry().getDate().after(new Date())) {
                        Timber.d("Notification still valid, leaving");
                    } else {
                        Timber.d("Notification Expired: Removing");
                        notification.cancelFrom(mNotificationManager);
                        // The system notification is cancelled before its row is deleted, so the
                        // on-screen notification is gone by the time its guid record disappears.
                        cr.delete(AlertNotifications.CONTENT_URI, "guid=?", new String[]{notification.getGuid()});
                    }
                } catch (Exception ex) {
                    Timber.e("Exception:" + ex.getMessage());
                }
            } while (cursor.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
}
