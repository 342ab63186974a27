/*
 * Registers the app's sync account, turns on daily automatic sync for three content authorities
 * (alerts, filters and i18n), and can request an immediate sync of all three. createSyncAccount
 * ties these together. It adds the account when none exists and enables periodic sync only for a
 * newly added account. It requests an immediate sync when the account is new or a stored setup
 * flag is still false, and then sets that flag. setupAccount also copies an existing account's
 * name into DeviceID, and performSync runs the static i18n download through the i18n event
 * handler.
 */
package com.belvorio.warframealerts.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.events.RetrieveI18nEventHandler;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.singleton.DeviceID;

import timber.log.Timber;

public class SyncManager {

    /**
     * The manual and expedited extras ask the framework to start these syncs now, ahead of its
     * normal scheduling.
     */
    public static void requestSyncNow() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // Each authority is requested separately with the same extras, in the order alerts,
        // filters, i18n.
        ContentResolver.requestSync(DeviceAccountService.getAccount(),
                "com.belvorio.warframealerts.alerts", bundle);
        ContentResolver.requestSync(DeviceAccountService.getAccount(),
                "com.belvorio.warframealerts.filters", bundle);
        ContentResolver.requestSync(DeviceAccountService.getAccount(),
                "com.belvorio.warframealerts.i18n", bundle);
    }

    /**
     * For each authority, marks the account syncable, enables automatic sync, and adds a periodic
     * sync every 86400 seconds, which is one day.
     */
    private static void enablePeriodicSync(Account newAccount) {
        //region Alerts Sync
        ContentResolver.setIsSyncable(newAccount,
                "com.belvorio.warframealerts.alerts", 1);
        ContentResolver.setSyncAutomatically(newAccount,
                "com.belvorio.warframealerts.alerts", true);
        ContentResolver.addPeriodicSync(newAccount,
                "com.belvorio.warframealerts.alerts",
                new Bundle(),
                86400L);
        //endregion

        //region Filters Sync
        ContentResolver.setIsSyncable(newAccount,
                "com.belvorio.warframealerts.filters", 1);
        ContentResolver.setSyncAutomatically(newAccount,
                "com.belvorio.warframealerts.filters", true);
        ContentResolver.addPeriodicSync(newAccount,
                "com.belvorio.warframealerts.filters",
                new Bundle(),
                86400L);
        //endregion

        //region I18n Sync
        ContentResolver.setIsSyncable(newAccount,
                "com.belvorio.warframealerts.i18n", 1);
        ContentResolver.setSyncAutomatically(newAccount,
                "com.belvorio.warframealerts.i18n", true);
        ContentResolver.addPeriodicSync(newAccount,
                "com.belvorio.warframealerts.i18n",
                new Bundle(),
                86400L);
        //endregion
    }

    public static void createSyncAccount(Context context) {
        //Create account, if needed
        Timber.d("Create Sync Account");
        boolean newAccount = false;
        // The flag is read before any sync is requested. An install where the account already
        // exists but the flag was never written therefore still gets an immediate sync.
        boolean setupComplete = PreferencesHelper.getInstance(context).getBoolean(
                "internal_sync_setup_complete", false);

        Account account = DeviceAccountService.getAccount();
        AccountManager accountManager = (AccountManager) context. getSystemService(
                Context.ACCOUNT_SERVICE);

        // This is true only when addAccountExplicitly added a new account. An existing account or
        // a null account gives false and skips the periodic setup.
        if (setupAccount(context, accountManager, account)) {
            enablePeriodicSync(account);
            newAccount = true;
        }

        // Example: on a first run both conditions hold. On later runs, with an existing account
        // and the flag true, nothing is requested.
        if(newAccount || !setupComplete) {
            SyncManager.requestSyncNow();
            PreferencesHelper.getInstance(context)
                    .putBoolean("internal_sync_setup_complete", true);
        }
    }

    public static void performSync(Context context, SyncResult syncResult) {
        RetrieveI18nEventHandler i18nEventHandler = new RetrieveI18nEventHandler();
        // Also download the fallback language when the selected language differs from it
        if(Language.fromPreferences(context) != Language.fallback) {
            // This bundle names the fallback language code explicitly under the Language key.
            EventBundle eventBundle = new EventBundle();
            eventBundle.putString("Language",
                    Language.fallback.getCode());
            i18nEventHandler.handle(context, EventType.I18N_DOWNLOAD_STATIC_INIT, eventBundle);
        }
        // The second download gets an empty bundle with no Language entry.
        EventBundle eventBundle = new EventBundle();
        i18nEventHandler.handle(context, EventType.I18N_DOWNLOAD_STATIC_INIT, eventBundle);
    }

    /**
     * Returns true only when it adds the given account. If any account of this type already
     * exists, the first one found takes precedence over the passed account.
     */
    public static boolean setupAccount(Context context, AccountManager accountManager, Account account) {
        Account[] accounts = accountManager.getAccountsByType("com.belvorio.warframealerts");
        // Check if we already have an account.
        // If not, then set it up with our unique ID

        if (accounts.length >= 1) {
            Timber.d("Setting DeviceID from Account: %s",accounts[0].name);
            // The existing account's name becomes the device ID and is saved, so the stored ID
            // follows the account.
            DeviceID.getInstance().setId(accounts[0].name).save(context);
            return false;
        } else if (account != null) {
            Timber.d("Setting Account from DeviceID: %s", account.name);
            return accountManager.addAccountExplicitly(account, null, null);
        } else {
            Timber.d("DeviceID is not set correctly");
            return false;
        }
    }
}
