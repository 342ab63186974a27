/*
 * Deletes every row under the alerts content URI. When the bundle's Value flag is true, it then
 * dispatches ALERT_UPDATE_PLATFORM with the saved platform settings, so the emptied table is
 * downloaded again.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract.Alerts;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

public class ClearAllAlertsEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:ClearAllAlertsEventHandler");
        // Value is optional, and a missing key reads as false, so by default the alerts are
        // cleared without a refresh.
        Boolean triggerRefresh = eventBundle.getBooleanOrDefault("Value", false);
        context.getContentResolver().delete(Alerts.CONTENT_URI, null, null);
        if (triggerRefresh) {
            EventManager.getInstance().dispatch(context, EventType.ALERT_UPDATE_PLATFORM, PrefReader.getPlatformSettings(context));
        }
        return true;
    }
}
