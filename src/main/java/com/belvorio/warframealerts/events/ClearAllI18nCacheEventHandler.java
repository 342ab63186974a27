/*
 * Deletes every cached i18n string row through the content resolver with no selection and reports
 * the event as handled; the event type is only used in the debug log and the bundle is never read.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

public class ClearAllI18nCacheEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:ClearAllI18nCacheEventHandler");
        context.getContentResolver().delete(I18nContract.I18nStrings.CONTENT_URI, null, null);
        return true;
    }
}
