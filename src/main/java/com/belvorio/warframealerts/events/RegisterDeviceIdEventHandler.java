/*
 * Asks the FCM messenger to send a check-in unless the bundle's RetryCount is above 10. A missing
 * count reads as 0, so counts 0 through 10 go ahead and 11 or more return at once.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.fcm.FcmMessenger;
import com.google.firebase.crash.FirebaseCrash;

public class RegisterDeviceIdEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        FirebaseCrash.log("EH:RequestDeviceIDEventHandler");
        Integer retryCount = eventBundle.getIntOrDefault("RetryCount", 0);
        if (retryCount > 10) {
            return true;
        }
        FcmMessenger.getInstance(context).sendCheckIn();
        return true;
    }

}
