/*
 * Records whether ads are disabled as the "ads_disabled" user property and returns false.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.util.AppUtils;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.crash.FirebaseCrash;

public class SetUserPropertiesEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType type, EventBundle bundle) {
        timber.log.Timber.d("Setting User Properties");
        FirebaseCrash.log("EH:SetUserPropertiesEventHandler");

        // Report the ads setting
        if (!PrefReader.areAdsDisabled(context)) {
            AppUtils.logUserProperty(context, "ads_disabled", "enabled");
        } else {
            AppUtils.logUserProperty(context, "ads_disabled", "disabled");
        }
        return false;
    }
}
