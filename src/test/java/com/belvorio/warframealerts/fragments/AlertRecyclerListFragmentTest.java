package com.belvorio.warframealerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvorio.warframealerts.AlertListActivity;
import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.util.PrefReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class AlertRecyclerListFragmentTest extends AppTestCase {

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
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("p1", "PS4", "MT_SPY", -60, 3600) + "]");
        try (ActivityController<AlertListActivity> c = start()) {
            final RecyclerView list = c.get().findViewById(R.id.alerts_recyclerview);
            waitFor(() -> list.getChildCount() == 1 && text(list, 0, R.id.listitem_alert_list_title).equals("Survival"));
            waitFor(() -> text(list, 0, R.id.listitem_alert_list_location).equals("Apollodorus"));
            assertEquals("7600 cr\nNitain Extract 1x", text(list, 0, R.id.listitem_alert_list_detail));
            assertTrue(text(list, 0, R.id.listitem_alert_list_expire).matches("\\d+m \\d+s"));
            ImageView bell = list.getChildAt(0).findViewById(R.id.listitem_alert_list_alerttype);
            assertEquals(R.drawable.ic_nobell, shadowOf(bell.getDrawable()).getCreatedFromResId());

            // swipe to refresh fetches what the server has now
            writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("a2", "PC", "MT_SPY", -60, 7200) + "]");
            SwipeRefreshLayout swipe = c.get().findViewById(R.id.alerts_swiperefresh);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            waitFor(() -> list.getChildCount() == 2 && text(list, 0, R.id.listitem_alert_list_title).equals("Spy"));
        }
    }

    @Test
    public void menuRefreshesOpensScreensAndClears() throws Exception {
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "]");
        try (ActivityController<AlertListActivity> c = start()) {
            AlertListActivity activity = c.get();
            final RecyclerView list = activity.findViewById(R.id.alerts_recyclerview);
            waitFor(() -> list.getChildCount() == 1);

            writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("a2", "PC", "MT_SPY", -60, 7200) + "]");
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            waitFor(() -> list.getChildCount() == 2);

            shadowOf(activity).clickMenuItem(R.id.action_test);
            waitFor(() -> sentActions().contains("WHATISMYREGID"));

            shadowOf(activity).clickMenuItem(R.id.action_sendmail);
            Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, mail.getAction());

            shadowOf(activity).clickMenuItem(R.id.action_show_changelog);
            assertTrue(current(activity) instanceof ChangelogFragment);
            activity.onBackPressed();
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            assertTrue(current(activity) instanceof SettingsFragment);
            activity.onBackPressed();
            assertTrue(current(activity) instanceof AlertRecyclerListFragment);

            // clearing the database empties the table, and the empty list downloads again
            shadowOf(activity).clickMenuItem(R.id.action_cleardatabase);
            waitFor(() -> list.getChildCount() == 2 && rows(activity, AlertContract.Alerts.CONTENT_URI, null) == 2);

            // "clear expired" removes an alert that has expired; the active ones stay
            ContentValues expired = new ContentValues();
            expired.put("guid", "old");
            expired.put("platform", "PC");
            expired.put("expiry", String.valueOf(System.currentTimeMillis() - 3600000L));
            activity.getContentResolver().insert(AlertContract.Alerts.CONTENT_URI, expired);
            assertEquals(3, rows(activity, AlertContract.Alerts.CONTENT_URI, null));
            shadowOf(activity).clickMenuItem(R.id.action_clear_expired);
            waitFor(() -> rows(activity, AlertContract.Alerts.CONTENT_URI, null) == 2);
        }
    }

    private static Fragment current(AlertListActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
