/*
 * Checks at startup that the shared RegistrationID and DeviceID singletons are usable. It loads
 * the registration ID from preferences and then from the Firebase instance ID token, saving what
 * it gets. A newly valid ID, or a valid ID without a valid DeviceID, triggers
 * REGISTER_DEVICE_INIT. A still-invalid ID sends an analytics event and a request through
 * FcmMessenger. With both IDs valid, a changed token replaces the stored ID and the two
 * registration handlers run directly. handle is synchronized, so calls on one handler instance run
 * one at a time against the singletons.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;
import android.os.Bundle;

import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.fcm.FcmMessenger;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;

public class StartupRegistrationIdCheckEventHandler extends AbstractEventHandler {
    @Override
    public synchronized boolean handle(Context context, EventType type, EventBundle bundle) {
        FirebaseCrash.log("EH:StartupRegistrationIdCheckEventHandler");
        // A missing RetryCount counts as 0, and 11 or more ends the check; this handler never
        // raises the count itself.
        if (bundle.getIntOrDefault("RetryCount", 0) > 10) {
            return true;
        }

        if (!RegistrationID.getInstance().isValid()) {
            timber.log.Timber.d("RegistrationID not valid, attempting to update from Preferences");
            RegistrationID.getInstance().load(context);
        }
        if (!RegistrationID.getInstance().isValid()) {
            timber.log.Timber.d("RegistrationID not valid, attempting to update from Firebase");

            String gcmRegId = FirebaseInstanceId.getInstance().getToken();
            timber.log.Timber.d("Firebase Instance ID: " + gcmRegId);


            // getToken can return null before a token exists; the result is set and saved anyway,
            // and validity is checked afterwards.
            RegistrationID.getInstance()
                    .setId(FirebaseInstanceId.getInstance().getToken())
                    .setDirty(false);
            RegistrationID.getInstance().save(context);

            // A token that became valid triggers registration and returns early, skipping the
            // DeviceID and token-change checks.
            if (RegistrationID.getInstance().isValid()) {
                Bundle injectionBundle = new Bundle();
                injectionBundle.putParcelable("RegistrationID", RegistrationID.getInstance());
                EventManager.getInstance().triggerWithBundle(context, EventType.REGISTER_DEVICE_INIT, injectionBundle);
                return true;
            }
        }

        // The ID can only still be invalid here if both preferences and Firebase gave nothing
        // valid.
        if (!RegistrationID.getInstance().isValid()) {
            timber.log.Timber.d("RegistrationID still not valid");
            AnalyticsTracker.getInstance(context).sendEvent("critical_registrationid_invalid");
            FcmMessenger.getInstance(context).sendWhatIsMyRegId();
            return true;
        } else {
            timber.log.Timber.d("RegistrationID valid");
            if (!DeviceID.getInstance().isValid()) {
                timber.log.Timber.d("DeviceID not valid");
                FirebaseCrash.log("DeviceID not valid");
                Bundle injectionBundle = new Bundle();
                injectionBundle.putParcelable("RegistrationID", RegistrationID.getInstance());
                EventManager.getInstance().triggerWithBundle(context, EventType.REGISTER_DEVICE_INIT, injectionBundle);
                return true;
            } else {
                timber.log.Timber.d("RegistrationID and DeviceID is valid");
            }
        }

        // Reached only with both IDs valid, so getId holds a stored value to compare against.
        String gcmRegId = FirebaseInstanceId.getInstance().getToken();
        // The checks above leave a valid stored ID by this point; an instance ID that is not
        // available yet keeps it.
        if (gcmRegId != null && !RegistrationID.getInstance().getId().contentEquals(gcmRegId)) {
            RegistrationID.getInstance()
                    .setId(gcmRegId)
                    .setDirty(false);
            RegistrationID.getInstance().save(context);

            Bundle injectionBundle = new Bundle();
            injectionBundle.putParcelable("RegistrationID", RegistrationID.getInstance());
            EventBundle injectionEventBundle = new EventBundle(injectionBundle);

            // Run the registration handlers directly
            new RegisterDeviceIdEventHandler().handle(context, EventType.REGISTER_DEVICE_INIT, injectionEventBundle);
            new RequestDeviceIdEventHandler().handle(context, EventType.REGISTER_DEVICE_INIT, injectionEventBundle);
        }

        // Runs even after the direct handlers above, so an ID not yet marked sent triggers
        // REGISTER_DEVICE_INIT through EventManager as well.
        if (!RegistrationID.getInstance().isSent()) {
            Bundle injectionBundle = new Bundle();
            injectionBundle.putParcelable("RegistrationID", RegistrationID.getInstance());
            EventManager.getInstance().triggerWithBundle(context, EventType.REGISTER_DEVICE_INIT, injectionBundle);
        }

        return true;
    }
}
