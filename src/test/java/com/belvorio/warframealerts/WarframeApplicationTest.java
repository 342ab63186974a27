/*
 * Checks that starting the application registers its event handlers and then runs the startup work
 * in the background. The test first counts the listeners on several event types, then waits for
 * the registration ID to match the Firebase token and for a REGISTER message to go out. Finally it
 * waits for the ads_disabled user property and the sync-setup preference to be set. Each startup
 * step finishes off the test thread, so every outcome is polled with waitFor rather than asserted
 * once.
 */
package com.belvorio.warframealerts;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

public class WarframeApplicationTest extends AppTestCase {

    @Test
    public void startRegistersHandlersAndRunsTheStartupChecks() throws Exception {
        WarframeApplication app = (WarframeApplication) RuntimeEnvironment.getApplication();
        EventManager events = EventManager.getInstance();
        // The listener lists are read directly, so adding or removing a startup handler changes
        // these exact counts.
        assertEquals(4, events.listeners.get(EventType.INIT_STARTUP).size());
        assertEquals(2, events.listeners.get(EventType.ALERT_CLEAN_INIT).size());
        // Only the sum over the three filter-related types is fixed. Handlers may move between
        // these types without breaking the test, as long as the total stays 3.
        assertEquals(3, events.listeners.get(EventType.UPLOAD_FILTERS_TO_SERVER).size()
                + events.listeners.get(EventType.FILTER_UPDATE_INIT).size()
                + events.listeners.get(EventType.CATALOG_UPDATE_COMPLETE).size());

        // registration check: the instance id becomes the registration id and is registered
        final String token = FirebaseInstanceId.getInstance().getToken();
        // The token is read once, before waiting, and the registration ID must end up equal to it.
        waitFor(() -> token.equals(RegistrationID.getInstance().getId()));
        waitFor(() -> sentActions().contains("REGISTER"));
        // user properties and sync account setup
        waitFor(() -> "enabled".equals(FirebaseAnalytics.getInstance(app).getUserProperties().get("ads_disabled")));
        waitFor(() -> PreferencesHelper.getInstance(app).getBoolean("internal_sync_setup_complete", false));
    }
}
