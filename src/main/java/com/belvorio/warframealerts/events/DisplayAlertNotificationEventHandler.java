/*
 * Builds and shows the system notification for one alert carried in the bundle, using the saved
 * style, sound, vibration and notification-enabled preferences. It also sends the alert to a
 * Pebble watch when that is enabled. The alert is saved as an AlertNotification only when
 * notifications are enabled, and that record is what shows it. On every path, including the early
 * returns, finally triggers ALERT_CLEAR_EXPIRED_NOTIFICATION, so expired notifications are pruned
 * after each new one.
 */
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

import timber.log.Timber;

import org.json.JSONException;

public class DisplayAlertNotificationEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:DisplayAlertNotificationEventHandler");
        try {
            // A JSONException from reading the alert skips everything below to the outer catch.
            // Other exceptions are not caught there and leave the method once finally has run.
            AlertItem alertItem = new AlertItem(eventBundle.getBundle());
            Timber.d("Alert Item: " + alertItem.getGuid());
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent alertIntent = new Intent(context, AlertItemActivity.class);
            alertIntent.putExtra("guid", alertItem.getGuid());
            // Android ignores extras when it matches PendingIntents, so a per-alert action keeps
            // each notification's intent distinct even though every one uses request code 0.
            alertIntent.setAction("guid=" + alertItem.getGuid().toString());
            Timber.d("alertIntent.putExtra():" + alertItem.getGuid());
            PendingIntent notifyOpenIntent = PendingIntent.getActivity(context, 0, alertIntent, 0);

            NotificationCompat.Builder mBuilder;
            Timber.d("Creating Notification Style");
            try {
                mBuilder = PrefReader.getNotificationStyle(context).createNotification(context, alertItem);
            } catch (Exception e) {
                e.printStackTrace();
                // Without a builder nothing can be shown, so the handler stops here and reports
                // the event as handled; finally still runs.
                return true;
            }

            Timber.d("Getting Ringtone Preference");
            String ringtoneUri = PrefReader.getNotificationSound(context);
            if (ringtoneUri != null && !ringtoneUri.isEmpty()) {
                Uri ringtoneUriValue = Uri.parse(ringtoneUri);
                Timber.d("Ringtone: " + ringtoneUriValue.toString());
                // A saved URI that no longer resolves to a ringtone is not set as the sound, and
                // the miss is counted in analytics instead. A null or empty preference skips this
                // block entirely.
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
                if (ringtone != null) {
                    Timber.d("Ringtone Exists");
                    mBuilder.setSound(ringtoneUriValue);
                } else {
                    Timber.d("Ringtone Does Not Exists");
                    AnalyticsTracker.getInstance(context).sendEvent("notification_ringtone_notfound");
                }
            }

            Timber.d("Getting Vibration Pattern");
            try {
                if (PrefReader.isVibrateEnabled(context)) {
                    Timber.d("Vibrate Enabled");
                    // An exception from the vibrate preferences drops the whole notification, the
                    // same as a style failure.
                    PrefReader.getVibrateStyle(context).applyPattern(mBuilder);
                } else {
                    Timber.d("Vibrate Disabled");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }

            Timber.d("Getting Pebble Notification Status");
            boolean pebbleNotification = PrefReader.isPebbleEnabled(context);
            if (pebbleNotification) {
                // The Pebble message goes out before the notification-enabled check, so it is sent
                // even when phone notifications are switched off.
                PebbleNotifier.ALERT.send(context, alertItem);
            }

            // The audio readings below are only logged and don't change the builder.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            Timber.d("Ringer Mode: " + String.valueOf(audioManager.getRingerMode()));
            Timber.d("AudioManager.RINGER_MODE_NORMAL: " + String.valueOf(AudioManager.RINGER_MODE_NORMAL));
            Timber.d("Stream Volume: " + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)));
            Timber.d("Stream Max Volume: " + String.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)));

            Timber.d("Setting Content Intent");
            mBuilder.setContentIntent(notifyOpenIntent);

            Timber.d("Checking if notifications are enabled");
            if (PrefReader.isNotificationEnabled(context)) {
                Timber.d("Notifications Enabled");
                // saveFor stores the alert as a notification record before it is shown. If showing
                // fails, the error is printed and the saved record is left as it is.
                AlertNotification alertNotification = AlertNotification.saveFor(context, alertItem);
                Timber.d("NotificationID:" + alertNotification.getId());
                Timber.d("mBuilder:" + mBuilder.toString());

                try {
                    alertNotification.showOn(mNotificationManager, mBuilder.build());
                    Timber.d("Notify called");
                    AnalyticsTracker.getInstance(context).sendEvent("notification_displayed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            EventManager.getInstance().trigger(context, EventType.ALERT_CLEAR_EXPIRED_NOTIFICATION);
        }
        return true;
    }
}
