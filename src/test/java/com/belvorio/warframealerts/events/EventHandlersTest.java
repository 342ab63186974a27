package com.belvorio.warframealerts.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.model.Alert;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.AlertNotificationContract;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.SourcePath;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class EventHandlersTest extends AppTestCase {

    /**
     * Sorting by guid makes the list order independent of insertion order.
     */
    private static List<String> guids(Context context) {
        List<String> guids = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(AlertContract.Alerts.CONTENT_URI, new String[]{"guid"}, null, null, "guid")) {
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        }
        return guids;
    }

    @Test
    public void pruningKeepsTheNewestExpiredAlertsAndEveryActiveOne() {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Three alerts expired 3000, 2000 and 1000 seconds ago, and one is still active for
        // another 1000 seconds. Expiry is stored in milliseconds.
        long[] expiries = {now - 3000000L, now - 2000000L, now - 1000000L, now + 1000000L};
        for (int i = 0; i < expiries.length; i++) {
            ContentValues values = new ContentValues();
            values.put("guid", "e" + i);
            values.put("expiry", String.valueOf(expiries[i]));
            app.getContentResolver().insert(AlertContract.Alerts.CONTENT_URI, values);
        }
        PreferencesHelper.getInstance(app).putString("pref_localfilter_pruneexpired", "3");
        new ClearOldAlertsEventHandler().handle(app, EventType.INIT_STARTUP, new EventBundle());
        // With the preference at "3", only the oldest expired alert, e0, is removed.
        assertEquals("[e1, e2, e3]", guids(app).toString());
        EventBundle keepNone = new EventBundle();
        // A KeepCount of 0 in the bundle of ALERT_CLEAN_INIT removes every expired alert, leaving
        // only the active e3.
        keepNone.putInt("KeepCount", 0);
        new ClearOldAlertsEventHandler().handle(app, EventType.ALERT_CLEAN_INIT, keepNone);
        assertEquals("[e3]", guids(app).toString());
    }

    @Test
    public void alertsAreFetchedForThePlatformsNamedInTheBundle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server offers one alert for each of the three platforms.
        writeData("alerts.json", "[" + alert("pc", "PC", "MT_SPY", 0, 60) + "," + alert("ps", "PS4", "MT_SPY", 0, 60) + ","
                + alert("xb", "XB1", "MT_SPY", 0, 60) + "]");
        EventBundle bundle = new EventBundle();
        bundle.putBoolean("PS4", true);
        bundle.putBoolean("XB1", true);
        new RetrieveAlertsFromServerEventHandler().handle(app, EventType.RETRIEVE_ALERTS_FROM_SERVER, bundle);
        // Only the platforms flagged true in the bundle are fetched, so the PC alert is not
        // stored.
        assertEquals("[ps, xb]", guids(app).toString());
        new RetrieveAlertsFromServerEventHandler().handle(app, EventType.ALERT_UPDATE_INIT, new EventBundle());
        // With an empty bundle under ALERT_UPDATE_INIT, the PC alert is added to the two already
        // stored.
        assertEquals("[pc, ps, xb]", guids(app).toString());
    }

    @Test
    public void serverWithoutTheDeviceGetsANewDeviceIdRequested() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Waits for the startup registration first, so it has finished before the sent messages
        // are cleared.
        waitFor(() -> sentActions().contains("REGISTER"));
        drop(com.belvorio.warframealerts.fcm.FcmMessenger.class);
        // Clearing the sent messages means the later REGISTER can only come from the upload
        // handler.
        FirebaseMessaging.getInstance().getSentMessages().clear();
        // With an empty device ID, the upload handler asks for registration instead of uploading.
        DeviceID.getInstance().setId("").save(app);
        new UploadFilterEventHandler().handle(app, EventType.UPLOAD_FILTERS_TO_SERVER, new EventBundle());
        waitFor(() -> sentActions().contains("REGISTER"));

        // after ten retries the upload is given up
        DeviceID.getInstance().setId("dev-3").save(app);
        EventBundle retried = new EventBundle();
        retried.putInt("RetryCount", 11);
        new UploadFilterEventHandler().handle(app, EventType.UPLOAD_FILTERS_TO_SERVER, retried);
        // A plain upload follows the given-up one. The settings revision of 1 shows that only this
        // upload reached the backend.
        new UploadFilterEventHandler().handle(app, EventType.UPLOAD_FILTERS_TO_SERVER, new EventBundle());
        waitFor(() -> backend.getSettings("dev-3") != null);
        assertEquals(1, backend.getSettings("dev-3").getInt("_rev"));
    }

    @Test
    public void changedInstanceIdIsRegisteredAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> sentActions().contains("REGISTER"));
        // Stores a stale token already marked as sent, together with a device ID.
        RegistrationID.getInstance().setId("old-token").setSent(true).save(app);
        DeviceID.getInstance().setId("dev-4").save(app);
        FirebaseMessaging.getInstance().getSentMessages().clear();
        new StartupRegistrationIdCheckEventHandler().handle(app, EventType.INIT_STARTUP, new EventBundle());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), RegistrationID.getInstance().getId());
        // Because a device ID exists, the replacement token is announced with CHECK_IN.
        assertTrue(sentActions().contains("CHECK_IN"));
    }

    @Test
    public void notificationsFollowTheirSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Alert times are in seconds, so the current time is divided down from milliseconds.
        long now = System.currentTimeMillis() / 1000L;
        // The activation and expiry given to the helper are overwritten, making the alert start
        // now and last 600 seconds.
        AlertItem item = new AlertItem(new Alert(new JSONObject(alert("n1", "PC", "MT_SPY", 0, 0))
                .put("activation", now).put("expiry", now + 600)), SourcePath.CM);
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        prefs.putBoolean("pref_notification_enabled", false);
        new DisplayAlertNotificationEventHandler().handle(app, EventType.ALERT_DISPLAY_NOTIFICATION, new EventBundle(item.toBundle()));
        // With notifications disabled, the handler posts nothing.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        prefs.putBoolean("pref_notification_enabled", true);
        prefs.putString("pref_notification_style", "2");
        prefs.putBoolean("pref_notification_vibrate", false);
        new DisplayAlertNotificationEventHandler().handle(app, EventType.ALERT_DISPLAY_NOTIFICATION, new EventBundle(item.toBundle()));
        // The notification is looked up by the alert's guid as tag and id 1.
        android.app.Notification shown = shadowOf(manager).getNotification("n1", 1);
        // Under style "2", the text reads "Alertium, 7600cr".
        assertEquals("Alertium, 7600cr", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        // Turning vibration off leaves no vibrate pattern on the notification.
        assertEquals(null, shown.vibrate);
        try (Cursor cursor = app.getContentResolver().query(AlertNotificationContract.AlertNotifications.CONTENT_URI, null, null, null, null)) {
            // Each shown notification is also recorded as a row in the notification table.
            assertEquals(1, cursor.getCount());
        }
    }
}
