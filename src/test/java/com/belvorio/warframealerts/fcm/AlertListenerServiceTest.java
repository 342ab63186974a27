/*
 * Drives the Firebase messaging services with built RemoteMessages and checks their effects. These
 * include stored alerts, posted notifications, Pebble broadcasts, analytics events, messages sent
 * upstream, backend settings and stored strings. The alertMessage helper builds a version-3 PC
 * alert that started a minute ago. The command helper builds the key-value messages used for
 * server commands.
 */
package com.belvorio.warframealerts.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.AlertNotificationContract;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AlertListenerServiceTest extends AppTestCase {

    /**
     * The expiry is given in seconds from now, so a negative value yields an already expired
     * alert. The registrationId is compared with the stored one on receipt.
     */
    private static RemoteMessage alertMessage(String guid, String registrationId, long expiryFromNow) {
        long now = System.currentTimeMillis() / 1000L;
        return new RemoteMessage.Builder("app")
                .addData("guid", guid).addData("version", "3").addData("platform", "PC")
                .addData("activation", String.valueOf(now - 60)).addData("expiry", String.valueOf(now + expiryFromNow))
                .addData("missionType", "MT_SURVIVAL").addData("faction", "FC_GRINEER").addData("location", "SolNode94")
                .addData("minEnemyLevel", "1").addData("maxEnemyLevel", "5")
                .addData("rewards", "{\"credits\":7600,\"items\":[]}")
                .addData("registrationID", registrationId)
                .build();
    }

    /**
     * The extra arguments must come in key-value pairs. An odd count makes more[i + 1] run past
     * the end of the array.
     */
    private static RemoteMessage command(String key, String value, String... more) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app").addData(key, value);
        for (int i = 0; i < more.length; i += 2) {
            builder.addData(more[i], more[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void pushedAlertIsStoredAndNotified() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        prefs.putBoolean("pref_notification_pebble", true);
        prefs.putString("pref_notification_vibrate_style", "2");
        // Matches the registrationID carried by the messages, so they count as routed correctly.
        RegistrationID.getInstance().setId("reg-1").save(app);
        AlertListenerService service = Robolectric.setupService(AlertListenerService.class);

        service.onMessageReceived(alertMessage("g1", "reg-1", 3600));
        // Pushed alerts are stored with the source path CM.
        assertEquals(1, rows(app, AlertContract.Alerts.CONTENT_URI, "guid='g1' AND sourcepath='CM'"));
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted off the receiving call, so the test waits for it.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("FC_GRINEER", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text is the minutes left in brackets followed by the location.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).matches("\\[\\d+m\\] SolNode94"));
        // Vibrate style "2" gives the pattern of no delay, then 300 ms.
        assertArrayEquals(new long[]{0, 300}, shown.vibrate);
        // With the Pebble preference on, a notification broadcast is sent as well.
        Intent pebble = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.getpebble.action.SEND_NOTIFICATION", pebble.getAction());
        assertEquals(1, rows(app, AlertNotificationContract.AlertNotifications.CONTENT_URI, "guid='g1'"));

        // the same alert again updates the stored row; an expired one is stored but not shown
        service.onMessageReceived(alertMessage("g1", "reg-1", 1800));
        service.onMessageReceived(alertMessage("g2", "reg-1", -60));
        // g1 is updated rather than duplicated, and the expired g2 is still stored, giving 2 rows.
        assertEquals(2, rows(app, AlertContract.Alerts.CONTENT_URI, null));
        waitFor(() -> FirebaseAnalytics.getInstance(app).getEvents().contains("received_expired_alert"));
        // Neither message produced INVALID_ROUTE, because both carried the stored ID.
        assertTrue(!sentActions().contains("INVALID_ROUTE"));

        // a message meant for another registration id tells the server the route is wrong
        service.onMessageReceived(alertMessage("g3", "reg-other", 3600));
        assertTrue(sentActions().contains("INVALID_ROUTE"));
    }

    @Test
    public void commandsAreCarriedOut() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The catalog holds a single entry, so the filter table should reach exactly one row.
        writeData("catalog.json", "{\"/Lotus/Types/Items/MiscItems/Alertium\":{\"type\":\"resource\",\"category\":\"resource\"}}");
        AlertListenerService service = Robolectric.setupService(AlertListenerService.class);

        // the server's device id is kept and the catalog is downloaded, then the filters uploaded
        service.onMessageReceived(command("action", "DEVICEID", "deviceID", "dev-9"));
        // The device ID is set within the call itself; the filter and backend steps that follow
        // are awaited.
        assertEquals("dev-9", DeviceID.getInstance().getId());
        waitFor(() -> rows(app, FilterElementContract.FilterElements.CONTENT_URI, null) == 1);
        waitFor(() -> backend.getSettings("dev-9") != null);
        // Records the revision so that UPDATE_FILTERS can be shown to produce a newer upload.
        int revision = backend.getSettings("dev-9").getInt("_rev");
        service.onMessageReceived(command("action", "UPDATE_FILTERS"));
        waitFor(() -> backend.getSettings("dev-9").getInt("_rev") > revision);

        // a forced string update brings the strings back even when the file is unchanged
        writeData("i18n/language_v7.en.json", "{\"MT_SURVIVAL\":\"Survival\"}");
        service.onMessageReceived(command("action", "update_i18n"));
        service.onMessageReceived(command("action", "update_i18n"));
        // After two forced updates in a row, en holds exactly 2 strings.
        assertEquals(2, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='en'"));

        service.onMessageReceived(command("special", "checkin"));
        // The "special" key is handled as well as "action"; checkin leads to a REGISTER message.
        waitFor(() -> sentActions().contains("REGISTER"));
        service.onMessageReceived(command("action", "nonsense"));
        // An unknown action is reported to analytics under a name built from its value.
        waitFor(() -> FirebaseAnalytics.getInstance(app).getEvents().contains("unknown_special_nonsense"));
    }

    @Test
    public void expiredNotificationsAreRemoved() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // One notification expired a minute ago and one expires in an hour, with times in
        // milliseconds. Their guids become "n-60000" and "n3600000".
        for (long offset : new long[]{-60000L, 3600000L}) {
            ContentValues values = new ContentValues();
            values.put("guid", "n" + offset);
            values.put("expiry", String.valueOf(System.currentTimeMillis() + offset));
            app.getContentResolver().insert(AlertNotificationContract.AlertNotifications.CONTENT_URI, values);
        }
        EventManager.getInstance().trigger(app, EventType.ALERT_CLEAR_EXPIRED_NOTIFICATION);
        waitFor(() -> rows(app, AlertNotificationContract.AlertNotifications.CONTENT_URI, null) == 1);
        // Only the notification that has not yet expired remains.
        assertEquals(1, rows(app, AlertNotificationContract.AlertNotifications.CONTENT_URI, "guid='n3600000'"));
    }

    @Test
    public void tokenRefreshKeepsTheNewToken() throws Exception {
        Robolectric.setupService(AlertInstanceIdService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), RegistrationID.getInstance().getId());
        // Clearing the in-memory ID and loading it again proves that the refreshed token was
        // saved, not only held in memory.
        RegistrationID.getInstance().setId(null).load(RuntimeEnvironment.getApplication());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), RegistrationID.getInstance().getId());
    }
}
