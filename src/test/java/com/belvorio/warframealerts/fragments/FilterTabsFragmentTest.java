/*
 * Drives the reward filter screen end to end. A catalog with three items in two categories is
 * staged with English names, and a catalog update event fills the filter element table with every
 * item selected. The activity then opens settings and the reward filter entry. The test checks the
 * tabs built from the categories, and how select none, select all and a row click change the table
 * rows. It also checks the filter lists uploaded for the device, the refilled pages after Back,
 * and a list row rebound before its name lookup ends. itemList and name reach into the child
 * fragments and list rows that the assertions read.
 */
package com.belvorio.warframealerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.belvorio.warframealerts.AlertListActivity;
import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.adapters.FilterItemCursorAdapter;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.util.PrefReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FilterTabsFragmentTest extends AppTestCase {

    @Test
    public void catalogFillsTabsAndChosenRewardsAreUploaded() throws Exception {
        // Two resources and one aura: the tabs follow the category values, so this gives two tabs,
        // and the three entries make the selected count start at 3.
        writeData("catalog.json", "{\"/Lotus/Types/Items/MiscItems/Alertium\":{\"type\":\"resource\",\"category\":\"resource\"},"
                + "\"/Lotus/Types/Items/MiscItems/OrokinCell\":{\"type\":\"resource\",\"category\":\"resource\"},"
                + "\"/Lotus/Upgrades/Mods/Aura/EnemyRadarAura\":{\"type\":\"mod\",\"category\":\"aura\"}}");
        // Only the two resource keys get English names; the aura key has none.
        writeData("i18n/language_v7.en.json", "{\"Alertium\":\"Nitain Extract\",\"OrokinCell\":\"Orokin Cell\"}");
        final Context app = RuntimeEnvironment.getApplication();
        PrefReader.markChangelogShown(app);
        // dev-1 is the key under which the uploaded settings are read back from the backend at the
        // end.
        DeviceID.getInstance().setId("dev-1").save(app);

        // The catalog update fills the filter element table, and the UI is only built once all
        // three rows are selected.
        EventManager.getInstance().trigger(app, EventType.CATALOG_UPDATE_INIT);
        waitFor(() -> rows(app, FilterElementContract.FilterElements.CONTENT_URI, "selected=1") == 3);

        try (ActivityController<AlertListActivity> c = Robolectric.buildActivity(AlertListActivity.class).setup()) {
            AlertListActivity activity = c.get();
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            // Idling the main looper runs the pending fragment transaction, so the settings
            // fragment can be found in content_frame.
            shadowOf(Looper.getMainLooper()).idle();
            SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            settings.findPreference("pref_srvfilter_rewards").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FilterTabsFragment);

            // one tab per catalog category
            ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
            // The tab strip's first child holds one view per tab; labels are upper case and AURA
            // comes first, so the resource list is page 1.
            assertEquals(2, tabs.getChildCount());
            assertEquals("AURA", ((TextView) tabs.getChildAt(0)).getText().toString());
            assertEquals("RESOURCE", ((TextView) tabs.getChildAt(1)).getText().toString());
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            // Nitain Extract sorts before Orokin Cell, so row 0 of the resource list is Alertium.
            final ListView resources = itemList(activity, FilterKey.RESOURCE);
            waitFor(() -> resources.getChildCount() == 2 && name(resources, 0).equals("Nitain Extract"));

            // select none and select all act on the shown tab; then untick one row
            shadowOf(activity).clickMenuItem(R.id.action_select_none);
            // Select none clears only the two resource rows of the shown tab, so the aura row is
            // the one selected row left.
            waitFor(() -> rows(app, FilterElementContract.FilterElements.CONTENT_URI, "selected=1") == 1);
            shadowOf(activity).clickMenuItem(R.id.action_select_all);
            // Select all sets all three rows selected again.
            waitFor(() -> rows(app, FilterElementContract.FilterElements.CONTENT_URI, "selected=1") == 3);
            // Clicking row 0 unticks Alertium: 3 - 1 = 2 selected rows.
            resources.performItemClick(resources.getChildAt(0), 0, 0);
            waitFor(() -> rows(app, FilterElementContract.FilterElements.CONTENT_URI, "selected=1") == 2);

            // The upload follows the clicks, so the test waits until the resource list holds only
            // OrokinCell, the last segment of the catalog path of the item still selected.
            waitFor(() -> backend.getSettings("dev-1") != null && backend.getSettings("dev-1")
                    .getJSONObject("filters").getJSONArray("resource").toString().equals("[\"OrokinCell\"]"));
            JSONObject filters = backend.getSettings("dev-1").getJSONObject("filters");
            // The aura list was never touched and still names its one item; the platform list
            // holds PC although no step here chose it.
            assertEquals("[\"EnemyRadarAura\"]", filters.getJSONArray("aura").toString());
            assertEquals("[\"PC\"]", filters.getJSONArray("platform").toString());

            // shown again after Back, the pages are filled again
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            settings.findPreference("pref_srvfilter_rewards").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            final ListView again = itemList(activity, FilterKey.RESOURCE);
            // After Back and a second open, the resource page must show both rows again, with
            // Orokin Cell as row 1.
            waitFor(() -> again.isShown() && again.getChildCount() == 2 && name(again, 1).equals("Orokin Cell"));

            // a row bound to another item before its name arrives keeps the new name
            FilterItemCursorAdapter adapter = new FilterItemCursorAdapter(activity, null, false);
            // A hand-built cursor with the adapter's columns; both rows have a null sort name, yet
            // the Alertium row must still end up showing Nitain Extract.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "filteritem_category", "filteritem_sortname", "selected"});
            cursor.addRow(new Object[]{"Unknown", "resource", null, 1});
            cursor.addRow(new Object[]{"Alertium", "resource", null, 1});
            cursor.moveToFirst();
            // One view is bound first to Unknown, which has no English name, then to Alertium, and
            // the later binding must be the one shown.
            View row = adapter.newView(activity, cursor, again);
            adapter.bindView(row, activity, cursor);
            cursor.moveToNext();
            adapter.bindView(row, activity, cursor);
            // The sleep and idle give a background name lookup time to finish and post its result
            // to the main thread before the text is read.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Nitain Extract", ((TextView) row.findViewById(R.id.filteritem_name)).getText().toString());
        }
    }

    /**
     * Searches the children of the fragment in content_frame for the FilterItemsFragment whose
     * itemType matches, reading its fields directly, and fails the test if none matches.
     */
    private static ListView itemList(AlertListActivity activity, FilterKey category) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof FilterItemsFragment && ((FilterItemsFragment) f).itemType == category) {
                return ((FilterItemsFragment) f).listView;
            }
        }
        throw new AssertionError("no list for " + category);
    }

    /**
     * The row index counts the ListView's child views, which are the visible rows, not adapter
     * positions.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.filteritem_name)).getText().toString();
    }
}
