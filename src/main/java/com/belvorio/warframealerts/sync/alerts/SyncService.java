/*
 * Hosts the alerts sync adapter as a bound service. onCreate creates one adapter and onBind
 * returns its binder to the sync framework.
 */
package com.belvorio.warframealerts.sync.alerts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import timber.log.Timber;

public class SyncService extends Service {

    private static final Object lock = new Object();

    /**
     * The adapter is static and created under the lock, so all instances of this service share one
     * adapter. onBind relies on onCreate having already set it.
     */
    private static AlertSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind(Intent)");

        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.i( "Service created");

        synchronized (lock) {
            if (syncAdapter == null)
                syncAdapter = new AlertSyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Timber.i( "Service destroyed");
    }

}
