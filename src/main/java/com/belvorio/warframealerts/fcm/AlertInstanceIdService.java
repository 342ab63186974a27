/*
 * Handles a refreshed push token: it gets the new token, copies it into the shared RegistrationID
 * singleton, saves it, and then asks for device registration and app startup through EventManager.
 */
package com.belvorio.warframealerts.fcm;

import android.os.Bundle;

import timber.log.Timber;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AlertInstanceIdService extends FirebaseInstanceIdService {
    // Token refresh callback of the instance id service
    @Override
    public void onTokenRefresh() {
        Timber.i("+++onTokenRefresh()");
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Timber.i("Refreshed token: " + refreshedToken);

        RegistrationID registrationID = new RegistrationID(refreshedToken);

        // The singleton is updated and saved before any event fires, so handlers of
        // REGISTER_DEVICE_INIT or INIT_STARTUP that read RegistrationID.getInstance() see the new
        // token. The bundle carries the separate local object under the key "RegistrationID".
        RegistrationID.getInstance().copyFrom(registrationID);
        RegistrationID.getInstance().save(getApplicationContext());

        Bundle registerDeviceExtra = new Bundle();
        registerDeviceExtra.putParcelable("RegistrationID", registrationID);

        EventManager.getInstance().triggerWithBundle(getApplicationContext(), EventType.REGISTER_DEVICE_INIT, registerDeviceExtra);
        EventManager.getInstance().trigger(getApplicationContext(), EventType.INIT_STARTUP);
    }
}
