/*
 * Runs the filter sync in three steps: fetch the catalog, upload the filters, then update catalog
 * sort names. Each step goes through its own event handler with a fresh empty bundle. The steps
 * run one after another on the sync thread, with Firebase crash-log markers at the start and end.
 */
package com.belvorio.warframealerts.sync.filter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.events.RetrieveCatalogEventHandler;
import com.belvorio.warframealerts.events.UpdateCatalogSortNameEventHandler;
import com.belvorio.warframealerts.events.UploadFilterEventHandler;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

class FilterSyncAdapter extends AbstractThreadedSyncAdapter {

    private final ContentResolver contentResolver;

    public FilterSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Timber.d("call:SyncAdapter(Context, boolean)");

        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority,
                              ContentProviderClient contentProviderClient,
                              SyncResult syncResult) {

        Timber.i("Starting filter SyncAdapter");
        FirebaseCrash.log("Starting filter SyncAdapter");

        RetrieveCatalogEventHandler retrieveCatalogEventHandler = new RetrieveCatalogEventHandler();
        UploadFilterEventHandler uploadFilterEventHandler = new UploadFilterEventHandler();
        UpdateCatalogSortNameEventHandler updateCatalogSortNameEventHandler = new UpdateCatalogSortNameEventHandler();

        EventBundle eventBundle = new EventBundle();
        // The order is fixed as catalog retrieval, then filter upload, then sort-name update.
        retrieveCatalogEventHandler.handle(getContext(), EventType.CATALOG_UPDATE_INIT, eventBundle);

        // The upload handler is started with the ALERT_UPDATE_INIT event type, the same type the
        // alerts sync passes to its own handler.
        uploadFilterEventHandler.handle(getContext(), EventType.ALERT_UPDATE_INIT, new EventBundle());

        updateCatalogSortNameEventHandler.handle(getContext(), EventType.CUSTOM_UPDATE_CATALOG_SORTNAME, new EventBundle());

        FirebaseCrash.log("Completed filter SyncAdapter");
        Timber.i("Completed filter SyncAdapter");
    }
}
