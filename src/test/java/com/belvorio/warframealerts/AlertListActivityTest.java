/*
 * Starts AlertListActivity under Robolectric and checks that the changelog shows first, that back
 * leads to the alert list with the app name as title, and that a recreate keeps exactly one list
 * fragment. The main looper is idled after each step so fragment transactions have committed
 * before the checks.
 */
package com.belvorio.warframealerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belvorio.warframealerts.fragments.AlertRecyclerListFragment;
import com.belvorio.warframealerts.fragments.ChangelogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AlertListActivityTest extends AppTestCase {

    @Test
    public void startShowsToolbarChangelogOnceThenAlertList() {
        try (ActivityController<AlertListActivity> c = Robolectric.buildActivity(AlertListActivity.class).setup()) {
            AlertListActivity activity = c.get();
            // Runs pending main-thread work so queued fragment transactions commit before the
            // asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getApplication() instanceof WarframeApplication);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertNotNull(toolbar);
            assertTrue(current(activity) instanceof ChangelogFragment);

            // The changelog's flag is set by its first showing, so back leads on to the list.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(current(activity) instanceof AlertRecyclerListFragment);
            assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

            // recreated, as on rotation: the restored list is not added again
            c.recreate();
            assertTrue(current(c.get()) instanceof AlertRecyclerListFragment);
            // One fragment proves the activity reused the restored fragment instead of adding a
            // second one.
            assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        }
    }

    /**
     * The fragment now in the content frame, or null if none.
     */
    private static Fragment current(AlertListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
