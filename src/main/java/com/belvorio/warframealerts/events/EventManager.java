/*
 * A process-wide event bus: handlers register per EventType, and each dispatch fans the event out
 * to every handler for that type on a thread pool. dispatch first runs any queued events, then
 * applies the type's debounce window, optionally redirecting to a follow-up event. It then hands
 * the fan-out to a single-thread executor, which submits one task per handler to a pool of ten
 * threads. dispatchDelayed schedules the same fan-out on a scheduler, allows at most one pending
 * schedule per type, and skips both the queue and the debounce.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;
import android.os.Bundle;

import com.belvorio.warframealerts.compat.EventBundle;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventManager {
    private static EventManager instance;
    /**
     * The constructor fills this with an empty list for every EventType, so get never returns null
     * for a type.
     */
    public final Map<EventType, List<EventHandler>> listeners;
    /**
     * Time in milliseconds of the last accepted dispatch for each debounced type; rejected
     * dispatches do not update it.
     */
    public final Map<EventType, Long> lastTriggered;
    /**
     * True while a delayed dispatch for the type is waiting to run.
     */
    public final Map<EventType, Boolean> scheduledEvents;
    /**
     * Types waiting for flushQueue to run them at the start of the next dispatch.
     */
    public final List<EventType> queue;
    private ScheduledExecutorService scheduler;
    private ExecutorService workerPool;
    private ExecutorService dispatchExecutor;

    private EventManager() {
        this.listeners = new HashMap();
        this.lastTriggered = new HashMap();
        this.scheduledEvents = new HashMap();
        this.queue = new ArrayList();
        // A single thread keeps the fan-out of dispatched events in submission order. The handlers
        // then run concurrently on workerPool, so their completion order is not fixed.
        this.dispatchExecutor = Executors.newSingleThreadExecutor();
        this.workerPool = Executors.newFixedThreadPool(10);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        EventType[] types = EventType.values();
        int length = types.length;
        // Pre-creating every list lets addListener and removeListener call get without a null
        // check.
        for (int i = 0; i < length; i++) {
            this.listeners.put(types[i], new ArrayList());
        }
    }

    public static EventManager getInstance() {
        // Created lazily on first call.
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Queued events run before any new dispatch. The queue is emptied before they run, so the
     * dispatches they start do not run them again.
     */
    public void flushQueue(Context context) {
        synchronized (this.queue) {
            List<EventType> queued = new ArrayList<>(this.queue);
            this.queue.clear();
            for (EventType event : queued) {
                timber.log.Timber.i("Running queued eventDataType: %s", event.toString());
                trigger(context, event);
            }
        }
    }

    public void trigger(Context context, EventType eventDataType) {
        dispatch(context, eventDataType, new EventBundle());
    }

    public void triggerDelayed(Context context, EventType eventDataType, long delayed, TimeUnit unit) {
        dispatchDelayed(context, eventDataType, new EventBundle(), delayed, unit);
    }

    public void triggerWithBundle(Context context, EventType eventDataType, Bundle bundle) {
        dispatch(context, eventDataType, new EventBundle(bundle));
    }

    public void dispatch(Context context, EventType eventDataType, EventBundle bundle) {
        timber.log.Timber.i("onEventTriggered(Context, %s, bundle)", eventDataType.toString());
        FirebaseCrash.log("onEventTriggered(" + eventDataType.toString() + ")");
        // Runs before the debounce check, so queued events go out even when this event is then
        // dropped.
        flushQueue(context);
        synchronized (this.lastTriggered) {
            if (eventDataType.getDebounceEnabled()) {
                if (this.lastTriggered.containsKey(eventDataType)) {
                    Long lastTime = this.lastTriggered.get(eventDataType);
                    // Example: with a 30000 ms window, last accepted at 100000 and now 120000,
                    // 120000 - 30000 = 90000 <= 100000, so the event is still inside the window.
                    // At 131000 the difference is 101000 and the event goes through.
                    if (System.currentTimeMillis() - eventDataType.getDebounceMillis() <= lastTime) {
                        timber.log.Timber.d("Debounce not expired");
                        FirebaseCrash.log("Debounce not expired");
                        // Still inside the debounce window: hand over to the follow-up event, if any
                        if (eventDataType.getFollowUpEvent() != null) {
                            // Example: a repeated FILTER_UPDATE_INIT within 30 s dispatches
                            // FILTER_UPDATE_DELAYED with the same bundle instead. A type with no
                            // follow-up is simply dropped.
                            getInstance().dispatch(context, eventDataType.getFollowUpEvent(), bundle);
                        }
                        return;
                    }
                    timber.log.Timber.d("Debounce Expired");
                    FirebaseCrash.log("Debounce expired");
                }
                // Set only for debounced types, and only when the event is accepted.
                this.lastTriggered.put(eventDataType, System.currentTimeMillis());
            }
            synchronized (this.dispatchExecutor) {
                final Context eventContext = context;
                final EventType eventType = eventDataType;
                final EventBundle eventBundle = bundle;
                this.dispatchExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The handler list is read when the task runs, not when dispatch was
                        // called, so handlers added in between also receive the event.
                        for (final EventHandler handler : EventManager.this.listeners.get(eventType)) {
                            EventManager.this.workerPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (handler.handle(eventContext, eventType, eventBundle)) {
                                            EventManager.this.listeners.remove(handler);
                                        }
                                    } catch (Exception e) {
                                        // A failing handler is printed and does not stop the
                                        // others.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public void dispatchDelayed(Context context, EventType eventDataType, EventBundle bundle, long delayed, TimeUnit unit) {
        timber.log.Timber.i("onEventTriggeredScheduled(Context, %s, bundle, %s, %s)", eventDataType.toString(), String.valueOf(delayed), unit.toString());
        // Only one pending schedule per event type
        if (!this.scheduledEvents.containsKey(eventDataType) || !this.scheduledEvents.get(eventDataType).booleanValue()) {
            synchronized (this.scheduledEvents) {
                this.scheduledEvents.put(eventDataType, Boolean.valueOf(true));
                final Context eventContext = context;
                final EventType eventType = eventDataType;
                final EventBundle eventBundle = bundle;
                this.scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        timber.log.Timber.i("onEventTriggeredScheduled(%s): Started", eventType.toString());
                        // The flag is cleared as the scheduled task starts, so a dispatchDelayed
                        // issued while its handlers run schedules a new run.
                        EventManager.this.scheduledEvents.put(eventType, Boolean.valueOf(false));
                        for (final EventHandler handler : EventManager.this.listeners.get(eventType)) {
                            EventManager.this.workerPool.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Handlers of delayed dispatches hold the scheduledEvents
                                    // lock, so they run one at a time. A new dispatchDelayed that
                                    // passes the check waits for them before scheduling.
                                    synchronized (EventManager.this.scheduledEvents) {
                                        try {
                                            if (handler.handle(eventContext, eventType, eventBundle)) {
                                                EventManager.this.listeners.remove(handler);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, delayed, unit);
            }
        }
    }

    public void addListener(EventType eventDataType, EventHandler handler) {
        // The same handler can be added twice and then runs twice per event.
        this.listeners.get(eventDataType).add(handler);
    }

    public void removeListener(EventType eventDataType, EventHandler handler) {
        // Removes every entry equal to handler, duplicates included; iterator.remove avoids a
        // concurrent-modification error during the loop.
        Iterator<EventHandler> iterator = this.listeners.get(eventDataType).iterator();
        while (iterator.hasNext()) {
            EventHandler listener = iterator.next();
            if (listener.equals(handler)) {
                iterator.remove();
            }
        }
    }
}
