/*
 * Runs on the sync framework's worker thread for each requested sync and hands all the work to
 * SyncManager.performSync. It passes the adapter's context and the framework's SyncResult, so any
 * errors or counts recorded there reach the framework.
 */
package com.belvorio.warframealerts.sync.i18n;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import timber.log.Timber;
import com.belvorio.warframealerts.sync.SyncManager;

class I18nSyncAdapter extends AbstractThreadedSyncAdapter {

    public I18nSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Timber.v("call:SyncAdapter(Context, boolean)");
    }

    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient providerClient,
                              SyncResult syncResult) {
        Timber.i("Beginning i18n network synchronization");
        // The account, extras, authority and provider client are not passed on, so every sync
        // request does the same work here.
        SyncManager.performSync(getContext(), syncResult);
        Timber.i("Network i18n synchronization complete");
    }
}
