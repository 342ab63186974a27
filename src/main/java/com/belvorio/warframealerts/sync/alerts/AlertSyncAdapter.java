/*
 * Runs the alerts sync. On each pass it refreshes the Firebase instance token into the
 * RegistrationID singleton, saves it, and hands that ID to the device-registration handler. It
 * then asks the alerts handler to fetch alerts using the stored platform settings. Both handlers
 * run in that fixed order on the sync thread, with Firebase crash-log markers at the start and
 * finish.
 */
package com.belvorio.warframealerts.sync.alerts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.events.RegisterDeviceIdEventHandler;
import com.belvorio.warframealerts.events.RetrieveAlertsFromServerEventHandler;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;

import timber.log.Timber;

class AlertSyncAdapter extends AbstractThreadedSyncAdapter {

    private final ContentResolver contentResolver;

    public AlertSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Timber.d("call:SyncAdapter(Context, boolean)");

        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority,
                              ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Timber.i("Beginning network synchronization");
        FirebaseCrash.log("Alerts:SyncAdapter:Start");

        //noinspection ConstantConditions
        RegistrationID now = new RegistrationID(FirebaseInstanceId.getInstance().getToken());
        // The fresh ID is copied into the shared singleton and persisted before registration, so
        // later readers see the current token.
        RegistrationID.getInstance().copyFrom(now);
        RegistrationID.getInstance().save(getContext());
        Bundle registrationBundle = new Bundle();
        // The same ID travels to the registration handler as a parcelable under the RegistrationID
        // key.
        registrationBundle.putParcelable("RegistrationID", now);
        EventBundle eventBundle = new EventBundle(registrationBundle);
        RegisterDeviceIdEventHandler registerDeviceIdEventHandler = new RegisterDeviceIdEventHandler();
        registerDeviceIdEventHandler.handle(getContext(), EventType.REGISTER_DEVICE_INIT, eventBundle);

        RetrieveAlertsFromServerEventHandler retrieveAlertsFromServerEventHandler = new RetrieveAlertsFromServerEventHandler();
        // This runs after registration, with the bundle built from the stored platform settings.
        retrieveAlertsFromServerEventHandler.handle(getContext(), EventType.ALERT_UPDATE_INIT, PrefReader.getPlatformSettings(getContext()));
        FirebaseCrash.log("Alerts:SyncAdapter:Finish");
        Timber.i("Network synchronization complete");
    }
}
