/*
 * Logs named analytics events to Firebase Analytics away from the caller's thread. getInstance
 * lazily creates one shared tracker. sendEvent queues each event on a single static worker thread,
 * so events are logged one at a time, in the order they were submitted, each with an empty
 * parameter bundle.
 */
package com.belvorio.warframealerts.analytics;

import android.content.Context;
import android.os.Bundle;

import timber.log.Timber;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    /**
     * Static, so every tracker shares this one thread, and queued events never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final FirebaseAnalytics firebaseAnalytics;
    private final int limit = 200;
    private int counter = 0;

    public AnalyticsTracker(Context context) {
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only the Context from the first call is used; later calls return the stored tracker whatever
     * Context they pass.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void sendEvent(final String event) {
        Timber.i("call:SendEvent(context, \"" + event + "\")");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Timber.d("Analytics Log Event: " + event);
                firebaseAnalytics.logEvent(event, new Bundle());
            }
        });
    }
}
