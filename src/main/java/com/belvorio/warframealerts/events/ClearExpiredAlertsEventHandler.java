/*
 * Turns any event except ALERT_CLEAN_INIT into an ALERT_CLEAN_INIT dispatch whose bundle has
 * KeepCount 0, and does nothing when the event already is ALERT_CLEAN_INIT.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

public class ClearExpiredAlertsEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:ClearExpiredAlertsEventHandler");
        EventBundle keepCountBundle = new EventBundle();
        keepCountBundle.putInt("KeepCount", 0);
        switch (eventType) {
            // Stopping here on ALERT_CLEAN_INIT keeps this handler from dispatching the same event
            // to itself again if it is registered for that type.
            case ALERT_CLEAN_INIT:
                break;
            default:
                EventManager.getInstance().dispatch(context, EventType.ALERT_CLEAN_INIT, keepCountBundle);
                break;
        }
        return true;
    }
}
