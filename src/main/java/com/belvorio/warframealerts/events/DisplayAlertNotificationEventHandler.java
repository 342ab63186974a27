package com.belvorio.warframealerts.events;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

import com.belvorio.warframealerts.AlertItemActivity;
import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.AlertNotification;
import com.belvorio.warframealerts.types.PebbleNotifier;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.crash.FirebaseCrash;

import logging.core.Logger;

import org.json.JSONException;

/**
 * Builds and shows a notification for the alert in the bundle, using the sound, vibration and
 * Pebble preferences.
 */
public class DisplayAlertNotificationEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Logger.log("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:DisplayAlertNotificationEventHandler");
        try {
            AlertItem alertItem = new AlertItem(eventBundle.getBundle());
            Logger.log("Alert Item: " + alertItem.getGuid());
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent alertIntent = new Intent(context, AlertItemActivity.class);
            alertIntent.putExtra("guid", alertItem.getGuid());
            // A distinct action per guid keeps PendingIntents for different alerts from matching,
            // so each one opens its own alert.
            alertIntent.setAction("guid=" + alertItem.getGuid().toString());
            Logger.log("alertIntent.putExtra():" + alertItem.getGuid());
            PendingIntent notifyOpenIntent = PendingIntent.getActivity(context, 0, alertIntent, 0);

            NotificationCompat.Builder mBuilder;
            Logger.log("Creating Notification Style");
            try {
                // If the style cannot build, no notification is shown; the finally block still
                // triggers expired-notification cleanup.
                mBuilder = PrefReader.getNotificationStyle(context).createNotification(context, alertItem);
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

            Logger.log("Getting Ringtone Preference");
            String ringtoneUri = PrefReader.getNotificationSound(context);
            // A null or empty preference means silent; a URI with no ringtone is skipped and
            // reported to analytics.
            if (ringtoneUri != null && !ringtoneUri.isEmpty()) {
                Uri ringtoneUriValue = Uri.parse(ringtoneUri);
                Logger.log("Ringtone: " + ringtoneUriValue.toString());
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
                if (ringtone != null) {
                    Logger.log("Ringtone Exists");
                    mBuilder.setSound(ringtoneUriValue);
                } else {
                    Logger.log("Ringtone Does Not Exists");
                    AnalyticsTracker.getInstance(context).sendEvent("notification_ringtone_notfound");
                }
            }

            Logger.log("Getting Vibration Pattern");
            try {
                if (PrefReader.isVibrateEnabled(context)) {
                    Logger.log("Vibrate Enabled");
                    PrefReader.getVibrateStyle(context).applyPattern(mBuilder);
                } else {
                    Logger.log("Vibrate Disabled");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A vibration setup failure drops the whole notification, not just the vibration.
                return true;
            }

            Logger.log("Getting Pebble Notification Status");
            boolean pebbleNotification = PrefReader.isPebbleEnabled(context);
            if (pebbleNotification) {
                // Sent before the enabled check, so Pebble gets alerts even when phone
                // notifications are off.
                PebbleNotifier.ALERT.send(context, alertItem);
            }

            // Only logged for diagnosis; the ringer state does not change what is built.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Logger.log("Ringer Mode: " + String.valueOf(audioManager.getRingerMode()));
            Logger.log("AudioManager.RINGER_MODE_NORMAL: " + String.valueOf(AudioManager.RINGER_MODE_NORMAL));
            Logger.log("Stream Volume: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)));
            Logger.log("Stream Max Volume: " + String.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)));

            Logger.log("Setting Content Intent");
            mBuilder.setContentIntent(notifyOpenIntent);

            Logger.log("Checking if notifications are enabled");
            // The notification record is saved only when notifications are enabled, so cleanup
            // tracks only shown ones.
            if (PrefReader.isNotificationEnabled(context)) {
                Logger.log("Notifications Enabled");
                AlertNotification alertNotification = AlertNotification.saveFor(context, alertItem);
                Logger.log("NotificationID:" + alertNotification.getId());
                Logger.log("mBuilder:" + mBuilder.toString());

                try {
                    alertNotification.showOn(mNotificationManager, mBuilder.build());
                    Logger.log("Notify called");
                    AnalyticsTracker.getInstance(context).sendEvent("notification_displayed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every exit, including the early returns, so stale notifications are pruned
            // after each attempt.
            EventManager.getInstance().trigger(context, EventType.ALERT_CLEAR_EXPIRED_NOTIFICATION);
        }
        return true;
    }
}
