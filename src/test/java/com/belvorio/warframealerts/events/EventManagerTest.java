/*
 * Tests the EventManager's debouncing, its queue of pending events and its delayed dispatch, using
 * listeners that record what they hear. The recorder handler appends "TYPE:n" for every event it
 * receives. Because handlers run on other threads, each test waits for the expected count and then
 * sleeps a little longer to prove that no extra event arrives. The tests register listeners on the
 * shared singleton.
 */
package com.belvorio.warframealerts.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.compat.EventBundle;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class EventManagerTest extends AppTestCase {

    /**
     * Written from handler threads and read from the test thread, hence the copy-on-write list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private EventHandler recorder() {
        return new AbstractEventHandler() {
            @Override
            public boolean handle(Context context, EventType type, EventBundle bundle) {
                // A missing "n" is recorded as an empty suffix, so events sent without a bundle
                // value still show up.
                heard.add(type + ":" + bundle.getStringOrDefault("n", ""));
                return false;
            }
        };
    }

    private static EventBundle n(String value) {
        EventBundle bundle = new EventBundle();
        bundle.putString("n", value);
        return bundle;
    }

    @Test
    public void repeatsInsideTheDebounceWindowBecomeTheFollowUpOrAreDropped() throws Exception {
        EventManager events = EventManager.getInstance();
        for (EventType type : new EventType[]{EventType.ALERT_UPDATE_PLATFORM, EventType.ALERT_UPDATE_ABORTED,
                EventType.I18N_DOWNLOAD_STATIC_INIT, EventType.CUSTOM_STOP_SWIPE_REFRESH}) {
            events.addListener(type, recorder());
        }
        // The first ALERT_UPDATE_PLATFORM is delivered. The second, arriving inside the debounce
        // window, is delivered as ALERT_UPDATE_ABORTED with its own bundle.
        events.dispatch(null, EventType.ALERT_UPDATE_PLATFORM, n("1"));
        events.dispatch(null, EventType.ALERT_UPDATE_PLATFORM, n("2"));
        events.dispatch(null, EventType.I18N_DOWNLOAD_STATIC_INIT, n("3"));
        // A repeat of I18N_DOWNLOAD_STATIC_INIT inside the window is dropped, so "4" is never
        // heard.
        events.dispatch(null, EventType.I18N_DOWNLOAD_STATIC_INIT, n("4"));
        // not debounced: every dispatch is heard
        events.dispatch(null, EventType.CUSTOM_STOP_SWIPE_REFRESH, n("5"));
        events.dispatch(null, EventType.CUSTOM_STOP_SWIPE_REFRESH, n("6"));
        waitFor(() -> heard.size() == 5);
        // The pause after reaching five catches any late sixth event, which would fail the next
        // check.
        Thread.sleep(200);
        assertEquals(5, heard.size());
        assertEquals(1, heard.stream().filter("ALERT_UPDATE_PLATFORM:1"::equals).count());
        assertEquals(1, heard.stream().filter("ALERT_UPDATE_ABORTED:2"::equals).count());
        assertEquals(1, heard.stream().filter("I18N_DOWNLOAD_STATIC_INIT:3"::equals).count());
    }

    @Test
    public void queuedEventsRunOnceBeforeTheNextDispatch() throws Exception {
        EventManager events = EventManager.getInstance();
        events.addListener(EventType.CUSTOM_STOP_SWIPE_REFRESH, recorder());
        // An event placed straight on the queue has no bundle, so it is heard as
        // "CUSTOM_STOP_SWIPE_REFRESH:".
        events.queue.add(EventType.CUSTOM_STOP_SWIPE_REFRESH);
        events.dispatch(null, EventType.CUSTOM_STOP_SWIPE_REFRESH, n("x"));
        waitFor(() -> heard.size() == 2);
        Thread.sleep(200);
        assertEquals(2, heard.size());
        assertTrue(heard.contains("CUSTOM_STOP_SWIPE_REFRESH:") && heard.contains("CUSTOM_STOP_SWIPE_REFRESH:x"));
        // The next dispatch drained the queued event, so it cannot run a second time.
        assertTrue(events.queue.isEmpty());
    }

    @Test
    public void onlyOneDelayedDispatchIsPendingPerEvent() throws Exception {
        EventManager events = EventManager.getInstance();
        events.addListener(EventType.FILTER_UPDATE_DELAYED, recorder());
        EventHandler removed = recorder();
        events.addListener(EventType.FILTER_UPDATE_DELAYED, removed);
        // The listener added and then removed must not hear anything; otherwise the result would
        // contain two entries.
        events.removeListener(EventType.FILTER_UPDATE_DELAYED, removed);
        events.dispatchDelayed(null, EventType.FILTER_UPDATE_DELAYED, n("a"), 200, TimeUnit.MILLISECONDS);
        // While the first delayed dispatch is pending, this one is ignored even though its delay
        // is shorter, so "b" never arrives.
        events.dispatchDelayed(null, EventType.FILTER_UPDATE_DELAYED, n("b"), 10, TimeUnit.MILLISECONDS);
        waitFor(() -> heard.size() == 1);
        // This wait outlasts both delays, proving that the second request was discarded rather
        // than merely late.
        Thread.sleep(300);
        assertEquals("[FILTER_UPDATE_DELAYED:a]", heard.toString());
        // once it has run, the next one is accepted
        events.triggerDelayed(null, EventType.FILTER_UPDATE_DELAYED, 10, TimeUnit.MILLISECONDS);
        waitFor(() -> heard.size() == 2);
    }
}
