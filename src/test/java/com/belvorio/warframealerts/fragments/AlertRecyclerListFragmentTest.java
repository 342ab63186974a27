/*
 * Tests the alert list screen: downloading into an empty list, swipe and menu refresh, and card
 * binding. It also covers stopping the refresh indicator on failure, the menu's other screens and
 * messages, and the clear-expired and clear-database actions. The start helper serves English
 * strings, marks the changelog shown and builds AlertListActivity. The pull helper fires the swipe
 * listener directly. Each test then waits for the list or the provider tables to reach an expected
 * state.
 */
package com.belvorio.warframealerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvorio.warframealerts.AlertListActivity;
import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.adapters.AlertCardAdapter;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.events.RetrieveAlertsFromServerEventHandler;
import com.belvorio.warframealerts.events.RetrieveI18nEventHandler;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.model.Alert;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.SourcePath;
import com.belvorio.warframealerts.util.PrefReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

public class AlertRecyclerListFragmentTest extends AppTestCase {

    /**
     * Every test using start gets the same strings, so titles, locations and reward names resolve
     * the same way across tests.
     */
    private ActivityController<AlertListActivity> start() throws Exception {
        writeData("i18n/language_v7.en.json", "{\"MT_SURVIVAL\":\"Survival\",\"MT_SPY\":\"Spy\",\"SolNode94\":\"Apollodorus|Mercury\","
                + "\"Alertium\":\"Nitain Extract\"}");
        PrefReader.markChangelogShown(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(AlertListActivity.class).setup();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void emptyListDownloadsTheAlertsAndShowsThemAsCards() throws Exception {
        // The server offers a PC and a PS4 alert, but only the PC alert shows as a card.
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("p1", "PS4", "MT_SPY", -60, 3600) + "]");
        try (ActivityController<AlertListActivity> c = start()) {
            final RecyclerView list = c.get().findViewById(R.id.alerts_recyclerview);
            waitFor(() -> list.getChildCount() == 1 && text(list, 0, R.id.listitem_alert_list_title).equals("Survival"));
            waitFor(() -> text(list, 0, R.id.listitem_alert_list_location).equals("Apollodorus"));
            assertEquals("7600 cr\nNitain Extract 1x", text(list, 0, R.id.listitem_alert_list_detail));
            assertTrue(text(list, 0, R.id.listitem_alert_list_expire).matches("\\d+m \\d+s"));
            ImageView bell = list.getChildAt(0).findViewById(R.id.listitem_alert_list_alerttype);
            // The bell icon is checked by the resource it was created from.
            assertEquals(R.drawable.ic_nobell, shadowOf(bell.getDrawable()).getCreatedFromResId());

            // swipe to refresh fetches what the server has now
            writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("a2", "PC", "MT_SPY", -60, 7200) + "]");
            pull(c.get().findViewById(R.id.alerts_swiperefresh));
            // After the refresh there are two cards, with the Spy alert a2 in the first row.
            waitFor(() -> list.getChildCount() == 2 && text(list, 0, R.id.listitem_alert_list_title).equals("Spy"));
        }
    }

    /**
     * Calling setRefreshing(true) does not notify the refresh listener, so the private listener is
     * read by reflection and called directly, as a real swipe would.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void aLateLookupDoesNotOverwriteACardBoundAgain() throws Exception {
        try (ActivityController<AlertListActivity> c = start()) {
            AlertListActivity activity = c.get();
            // Caching Survival means the second item's title resolves at once, while MT_UNKNOWN
            // needs a lookup that finishes later.
            LocaleCache.getInstance().put(Language.fromPreferences(activity), "MT_SURVIVAL", "Survival");
            AlertCardAdapter adapter = new AlertCardAdapter(activity, null, Arrays.asList(
                    new AlertItem(new Alert(new JSONObject(alert("u1", "PC", "MT_UNKNOWN", -60, 3600)).put("activation", 1L).put("expiry", 2L)), SourcePath.DOWNLOAD),
                    new AlertItem(new Alert(new JSONObject(alert("a1", "PC", "MT_SURVIVAL", -60, 3600)).put("activation", 1L).put("expiry", 2L)), SourcePath.DOWNLOAD)));
            // A single holder is bound to both items in turn, as when a recycled view is reused
            // for another row.
            AlertCardAdapter.AlertViewHolder holder = adapter.newViewHolder((RecyclerView) activity.findViewById(R.id.alerts_recyclerview), 0);
            adapter.bindItem(holder, 0);
            adapter.bindItem(holder, 1);
            // The sleep lets the late lookup for the first item finish. Idling the main looper
            // then runs any update it posted, which must not replace "Survival".
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Survival", holder.titleView.getText().toString());
        }
    }

    @Test
    public void aFailedDownloadStopsTheRefreshIndicatorAtOnce() throws Exception {
        // the server answers 500 with a plain-text body; the 20 s fallback must not be needed
        writeData("alerts.json", "not json");
        try (ActivityController<AlertListActivity> c = start()) {
            final SwipeRefreshLayout swipe = c.get().findViewById(R.id.alerts_swiperefresh);
            pull(swipe);
            // The indicator must go off on its own after the failed download.
            waitFor(() -> !swipe.isRefreshing());
        }
    }

    @Test
    public void menuRefreshesAndOpensScreens() throws Exception {
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "]");
        try (ActivityController<AlertListActivity> c = start()) {
            AlertListActivity activity = c.get();
            final RecyclerView list = activity.findViewById(R.id.alerts_recyclerview);
            waitFor(() -> list.getChildCount() == 1);

            writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("a2", "PC", "MT_SPY", -60, 7200) + "]");
            // The refresh menu item fetches again, picking up the second alert.
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            waitFor(() -> list.getChildCount() == 2);

            shadowOf(activity).clickMenuItem(R.id.action_test);
            // The test menu item sends a WHATISMYREGID message.
            waitFor(() -> sentActions().contains("WHATISMYREGID"));

            shadowOf(activity).clickMenuItem(R.id.action_sendmail);
            Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
            // Sending mail goes through a chooser intent rather than a direct activity.
            assertEquals(Intent.ACTION_CHOOSER, mail.getAction());

            shadowOf(activity).clickMenuItem(R.id.action_show_changelog);
            assertTrue(current(activity) instanceof ChangelogFragment);
            // Back returns from the changelog to the list before settings is opened.
            activity.onBackPressed();
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            assertTrue(current(activity) instanceof SettingsFragment);
            activity.onBackPressed();
            assertTrue(current(activity) instanceof AlertRecyclerListFragment);
        }
    }

    @Test
    public void clearingDownloadsTheEnabledPlatformsAndTheStringsAgain() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // strings and two PC alerts, one expired, are stored before the list starts
        writeData("alerts.json", "[" + alert("old", "PC", "MT_SPY", -7200, -3600) + "," + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "]");
        // Alerts are stored through the handler before the screen starts, including one that
        // expired an hour ago.
        new RetrieveAlertsFromServerEventHandler().handle(app, EventType.ALERT_UPDATE_INIT, new EventBundle());
        writeData("i18n/language_v7.en.json", "{\"MT_SURVIVAL\":\"Survival\",\"MT_SPY\":\"Spy\",\"SolNode94\":\"Apollodorus|Mercury\","
                + "\"Alertium\":\"Nitain Extract\"}");
        new RetrieveI18nEventHandler().handle(app, EventType.I18N_DOWNLOAD_STATIC_INIT, new EventBundle());
        // Enabling PS4 adds a platform to download. XB1 stays off, so x1 must never be stored.
        PreferencesHelper.getInstance(app).putBoolean("pref_srvfilter_platform_ps4", true);
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("p1", "PS4", "MT_SPY", -60, 3600)
                + "," + alert("x1", "XB1", "MT_SPY", -60, 3600) + "]");
        try (ActivityController<AlertListActivity> c = start()) {
            AlertListActivity activity = c.get();

            // "clear expired" removes the expired alert and downloads the enabled platforms
            shadowOf(activity).clickMenuItem(R.id.action_clear_expired);
            // Clearing expired alerts removes "old", and the download that follows adds p1,
            // leaving a1 and p1.
            waitFor(() -> rows(app, AlertContract.Alerts.CONTENT_URI, null) == 2
                    && rows(app, AlertContract.Alerts.CONTENT_URI, "guid='p1'") == 1);

            // clearing the database empties both tables; the empty list downloads alerts and strings
            shadowOf(activity).clickMenuItem(R.id.action_cleardatabase);
            // The list, now empty, downloads both the strings and the enabled platforms' alerts.
            waitFor(() -> rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='en'") == 5
                    && rows(app, AlertContract.Alerts.CONTENT_URI, "guid='a1'") > 0
                    && rows(app, AlertContract.Alerts.CONTENT_URI, "guid='p1'") > 0);
            assertEquals(0, rows(app, AlertContract.Alerts.CONTENT_URI, "guid='x1'"));
        }
    }

    private static Fragment current(AlertListActivity activity) {
        // Runs pending main-thread work first, so a just-committed fragment transaction is
        // visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
