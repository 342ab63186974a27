package com.belvorio.warframealerts.events2;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.AbstractEventHandler;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.util.AppDataBuilder;
import com.google.firebase.crash.FirebaseCrash;

import logging.core.Logger;

/**
 * Dispatches one ALERT_UPDATE_PLATFORM per platform in the user's filter, each bundle carrying a
 * "Platform" id.
 */
public class RefreshAlertsEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        FirebaseCrash.log("EH:RefreshAlertsEventHandler");
        for (Platform platform : AppDataBuilder.buildPlatformFilter(context).getItems()) {
            Logger.log("Refreshing Platform: " + platform.getId());
            EventBundle platformBundle = new EventBundle();
            platformBundle.putString("Platform", platform.getId());
            EventManager.getInstance().dispatch(context, EventType.ALERT_UPDATE_PLATFORM, platformBundle);
        }
        return true;
    }
}
