/*
 * Sends an alert summary to a Pebble watch by broadcasting the Pebble SEND_NOTIFICATION intent.
 * Each constant holds a MessageBuilder whose compose formats the alert and calls
 * sendPebbleNotification; send only delegates to the constant's builder.
 */
package com.belvorio.warframealerts.types;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belvorio.warframealerts.analytics.AnalyticsTracker;

import timber.log.Timber;

public enum PebbleNotifier {
    /**
     * The body has three newline-terminated lines, for the location headline, the
     * remaining-minutes text and the reward description, under the fixed title "Warframe".
     */
    ALERT(1, new MessageBuilder() {
        @Override
        public void compose(Context c, AlertItem a) {
            StringBuilder sb = new StringBuilder();
            sb.append("Location: ").append(a.getLocation().getHeadline(c)).append("\n");
            sb.append("Expires: ").append(a.remainingMinutesText()).append("\n");
            sb.append("Rewards: ").append(a.getRewards().describe(c)).append("\n");
            sendPebbleNotification(c, "Warframe", sb.toString());
        }
    });

    public void send(Context context, AlertItem item) {
        this.sender.compose(context, item);
    }

    private int typeId;
    private MessageBuilder sender;

    public static final PebbleNotifier DEFAULT = PebbleNotifier.ALERT;

    PebbleNotifier(int id, MessageBuilder builder) {
        this.typeId = id;
        this.sender = builder;
    }

    public abstract static class MessageBuilder {

        public abstract void compose(Context context, AlertItem item);

        /**
         * notificationData is a JSON array holding one object with title and body keys, such as
         * [{"title":"Warframe","body":"Location: ..."}]. An analytics event is recorded before the
         * broadcast, and nothing here checks whether any receiver handles the broadcast.
         */
        public void sendPebbleNotification(Context context, String title, String body) {
            Timber.d("call:sendPebbleNotification()");
            final Intent intent = new Intent("com.getpebble.action.SEND_NOTIFICATION");

            final Map data = new HashMap();
            data.put("title", title);
            data.put("body", body);
            final JSONObject jsonData = new JSONObject(data);
            final String notificationData = new JSONArray().put(jsonData).toString();

            intent.putExtra("messageType", "PEBBLE_ALERT");
            intent.putExtra("sender", "Test Sender");
            intent.putExtra("notificationData", notificationData);

            AnalyticsTracker.getInstance(context).sendEvent("notification_pebble");

            Timber.d("Sending to Pebble: " + notificationData);

            context.sendBroadcast(intent);
        }
    }
}
