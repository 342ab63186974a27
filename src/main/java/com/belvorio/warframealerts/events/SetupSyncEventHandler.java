/*
 * Creates the sync account through SyncManager each time the event arrives, logging the event
 * type, and returns false.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.sync.SyncManager;
import com.google.firebase.crash.FirebaseCrash;

public class SetupSyncEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType type, EventBundle bundle) {
        timber.log.Timber.d("Creating Sync Account: " + type.toString());
        FirebaseCrash.log("EH:SetupSyncEventHandler");

        SyncManager.createSyncAccount(context);
        return false;
    }
}
