/*
 * Hosts one process-wide I18nSyncAdapter and returns its binder to the sync framework. The adapter
 * is built in onCreate, which Android calls before onBind, and the static field keeps it across
 * service instances.
 */
package com.belvorio.warframealerts.sync.i18n;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import timber.log.Timber;

public class SyncService extends Service {
    /**
     * Guards the check-then-create of syncAdapter so that concurrent onCreate calls build only one
     * adapter.
     */
    private static final Object lock = new Object();

    private static I18nSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        Timber.v("onBind(Intent)");
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("Service created");

        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new I18nSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("Service destroyed");
    }
}
