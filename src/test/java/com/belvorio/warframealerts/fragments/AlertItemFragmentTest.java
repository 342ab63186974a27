/*
 * Tests the alert detail screen in two ways: reached by tapping a card in the alert list, and
 * opened directly by AlertItemActivity with a guid. Each test writes the strings and alerts the
 * backend serves, then builds the activity. It waits for asynchronous downloads and string lookups
 * before reading the text views of the detail fragment. The current helper returns whatever
 * fragment occupies the content frame.
 */
package com.belvorio.warframealerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvorio.warframealerts.AlertItemActivity;
import com.belvorio.warframealerts.AlertListActivity;
import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AlertItemFragmentTest extends AppTestCase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment current(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void cardOpensTheDetailsOfItsAlert() throws Exception {
        // The location string holds two names separated by a bar. The screens show "Apollodorus",
        // the part before the bar.
        writeData("i18n/language_v7.en.json", "{\"MT_SURVIVAL\":\"Survival\",\"FC_GRINEER\":\"Grineer\","
                + "\"SolNode94\":\"Apollodorus|Mercury\",\"Alertium\":\"Nitain Extract\"}");
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "]");
        // Marks the changelog as shown before the activity starts, so the list is what fills the
        // content frame.
        PrefReader.markChangelogShown(RuntimeEnvironment.getApplication());
        try (ActivityController<AlertListActivity> c = Robolectric.buildActivity(AlertListActivity.class).setup()) {
            AlertListActivity activity = c.get();
            final RecyclerView list = activity.findViewById(R.id.alerts_recyclerview);
            // The card is counted only once its location has been resolved, because the alert
            // download and the string lookup both finish later.
            waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)
                    .findViewById(R.id.listitem_alert_list_location)).getText().toString().equals("Apollodorus"));

            list.getChildAt(0).performClick();
            waitFor(() -> current(activity) instanceof AlertItemFragment);
            // The details fragment appears before its strings are resolved, so the faction text is
            // awaited separately.
            waitFor(() -> text(activity, R.id.alert_item_faction).equals("Grineer"));
            assertEquals("Survival", activity.getTitle().toString());
            assertEquals("Survival", text(activity, R.id.alert_item_title));
            assertEquals("PC", text(activity, R.id.alert_item_platform));
            assertEquals("Apollodorus", text(activity, R.id.alert_item_location));
            // The alert runs from 60 seconds ago to 3600 seconds ahead, 3660 seconds in all, which
            // is shown as 61m.
            assertEquals("61m", text(activity, R.id.alert_item_duration));
            assertEquals("a1 - 2", text(activity, R.id.alert_item_guid));
            assertEquals("ACTIVE", text(activity, R.id.alert_item_status));
            // The countdown changes while the test runs, so only its format is checked.
            assertTrue(text(activity, R.id.alert_item_expires).matches("Expires in \\d+m \\d+s"));
            // Credits come first, followed by the localized item name and its count.
            assertEquals("7600 cr\nNitain Extract 1x", text(activity, R.id.alert_item_rewards));
            assertTrue(text(activity, R.id.alert_item_time_start).matches("\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void activityOpensTheAlertNamedByItsGuidOrReportsItMissing() throws Exception {
        writeData("i18n/language_v7.en.json", "{\"SolNode94\":\"Apollodorus|Mercury\"}");
        // This alert ended an hour ago, so the detail screen must show it as expired.
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -7200, -3600) + "]");
        PrefReader.markChangelogShown(RuntimeEnvironment.getApplication());
        try (ActivityController<AlertListActivity> c = Robolectric.buildActivity(AlertListActivity.class).setup()) {
            final RecyclerView list = c.get().findViewById(R.id.alerts_recyclerview);
            // Running the list first stores the alert locally, so AlertItemActivity can find it by
            // guid.
            waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)
                    .findViewById(R.id.listitem_alert_list_location)).getText().toString().equals("Apollodorus"));
        }
        // opened as from a notification in a new process: the location is looked up, not cached
        drop(LocaleCache.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertItemActivity.class).putExtra("guid", "a1");
        try (ActivityController<AlertItemActivity> c = Robolectric.buildActivity(AlertItemActivity.class, intent).setup()) {
            assertTrue(current(c.get()) instanceof AlertItemFragment);
            assertEquals("a1 - 2", text(c.get(), R.id.alert_item_guid));
            assertEquals("EXPIRED", text(c.get(), R.id.alert_item_status));
            // For an expired alert, the status and the expiry line both read EXPIRED.
            assertEquals("EXPIRED", text(c.get(), R.id.alert_item_expires));
            // The location comes from a lookup that finishes later, so it is awaited.
            waitFor(() -> text(c.get(), R.id.alert_item_location).equals("Apollodorus"));
            // recreated, as on rotation: the restored details stay alone and keep their alert
            c.recreate();
            // Recreation must not stack a second details fragment on top of the restored one.
            assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlertItemFragment).count());
            assertEquals("a1 - 2", text(c.get(), R.id.alert_item_guid));
        }
        try (ActivityController<AlertItemActivity> c = Robolectric.buildActivity(AlertItemActivity.class,
                new Intent().putExtra("guid", "unknown")).setup()) {
            // An unknown guid leaves the fields empty and sets the title to "Alert not found".
            assertEquals("", text(c.get(), R.id.alert_item_guid));
            assertEquals("Alert not found", c.get().getSupportActionBar().getTitle().toString());
            final java.util.List<String> events = FirebaseAnalytics.getInstance(c.get()).getEvents();
            // A missing alert is also reported to analytics as a critical event.
            waitFor(() -> events.contains("critical_alertitemactivity_alertitem_not_found"));
        }
    }
}
