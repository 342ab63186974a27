/*
 * Deletes expired alerts outside the newest ones by expiry, then triggers ALERT_CLEAN_COMPLETED
 * whether or not the delete worked. The number kept comes from the bundle's KeepCount, else the
 * saved preference, else 50 if reading the preference throws.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract.Alerts;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

import java.util.Date;

public class ClearOldAlertsEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        Timber.d("+++onEventReceived(Context, " + eventType.toString() + ", Bundle)");
        FirebaseCrash.log("EH:ClearOldAlertsEventHandler");
        Integer defaultCount = 50;
        try {
            defaultCount = PrefReader.getExpiredAlertsToKeep(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A KeepCount of 0, as ClearExpiredAlertsEventHandler sends, empties the subquery, so
        // every alert with expiry before now is deleted.
        Integer keepCount = eventBundle.hasKey("KeepCount") ?
                            eventBundle.getIntOrDefault("KeepCount", defaultCount) :
                            defaultCount;
        Timber.d("Alert Keep Count: " + keepCount);

        Date expiryDate = new Date();
        Long expiry = expiryDate.getTime();
        Timber.d("expiryDate: " + expiry);
        // Expired alerts outside the newest keepCount are removed
        String sql = "_id NOT IN ( SELECT _id FROM alerts" +
                     " ORDER BY expiry DESC " +
                     "LIMIT " + keepCount + " ) " +
                     "AND expiry < " + expiry;
        // The subquery ranks all alerts, unexpired ones too. With 60 rows, 20 of them unexpired
        // and holding the latest expiries, and keepCount 50, the kept 50 are those 20 plus 30
        // expired rows, so the other 10 are removed. This full statement is only logged; the
        // provider gets the WHERE text.
        String sqlStatement = "DELETE FROM alerts WHERE " + sql;
        Timber.d("SQL: " + sqlStatement);

        try {
            context.getContentResolver().delete(Alerts.CONTENT_URI, sql, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.report(ex);
        }
        EventManager.getInstance().trigger(context, EventType.ALERT_CLEAN_COMPLETED);
        return true;
    }
}
