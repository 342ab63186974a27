/*
 * Builds an analytics event name from the bundle, writes it to the crash log, reports any attached
 * exception, and sends the name to the analytics tracker.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.compat.EventBundle;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

public class ReportEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("Report Event Handler Called: " + eventType.toString());
        FirebaseCrash.log("EH:ReportEventHandler");
        StringBuilder sb = new StringBuilder();
        // The name is the category plus an underscore, followed by the exception's simple class
        // name. For example, category sync with an IOException gives sync_IOException. With
        // neither key present, the name sent is empty.
        if (eventBundle.hasKey("FirebaseCategory")) {
            sb.append(eventBundle.getStringOrDefault("FirebaseCategory", "reportevent")).append("_");
        }
        if (eventBundle.hasKey("Exception")) {
            Throwable ex = (Throwable) eventBundle.getSerializable("Exception");
            sb.append(ex.getClass().getSimpleName());
            FirebaseCrash.log(sb.toString());
            Timber.e("Exception", ex);
            FirebaseCrash.report(ex);
        } else {
            FirebaseCrash.log(sb.toString());
        }

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        tracker.sendEvent(sb.toString());
        return true;
    }
}
