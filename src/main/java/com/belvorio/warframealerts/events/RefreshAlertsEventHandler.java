package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

/**
 * Dispatches one ALERT_UPDATE_PLATFORM whose bundle holds one key per platform in the user's
 * filter, as the alert download reads it.
 */
public class RefreshAlertsEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        FirebaseCrash.log("EH:RefreshAlertsEventHandler");
        Timber.d("Refreshing Platforms: " + PrefReader.getEnabledPlatformNames(context));
        EventManager.getInstance().dispatch(context, EventType.ALERT_UPDATE_PLATFORM, PrefReader.getPlatformSettings(context));
        return true;
    }
}
