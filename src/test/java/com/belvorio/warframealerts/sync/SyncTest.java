/*
 * Runs the app's three sync adapters directly and checks what each stores, then checks the account
 * SyncManager creates for the device. sync clears a service's static syncAdapter field, starts the
 * service through Robolectric and calls onPerformSync on the adapter that start put in the field,
 * using the device account. The adapters run in the order alerts, i18n, filter, and the filter
 * sync finds the name the i18n sync stored.
 */
package com.belvorio.warframealerts.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class SyncTest extends AppTestCase {

    private static void sync(Class<? extends Service> service) throws Exception {
        // The field is static, so it is set and read with a null receiver; clearing it first makes
        // each call use the adapter made by this service start.
        Field adapter = service.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        Robolectric.setupService(service);
        ((AbstractThreadedSyncAdapter) adapter.get(null)).onPerformSync(DeviceAccountService.getAccount(),
                new Bundle(), null, null, new SyncResult());
    }

    @Test
    public void syncAdaptersDownloadAlertsCatalogAndStrings() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        DeviceID.getInstance().setId("dev-5").save(app);
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "]");
        writeData("catalog.json", "{\"/Lotus/Types/Items/MiscItems/Alertium\":{\"type\":\"resource\",\"category\":\"resource\"}}");
        writeData("i18n/language_v7.en.json", "{\"Alertium\":\"Nitain Extract\"}");

        // The alert sync stores the Firebase token as the registration id, sends a CHECK_IN action
        // and stores the staged alert.
        sync(com.belvorio.warframealerts.sync.alerts.SyncService.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), RegistrationID.getInstance().getId());
        assertTrue(sentActions().contains("CHECK_IN"));
        assertEquals(1, rows(app, AlertContract.Alerts.CONTENT_URI, "guid='a1'"));

        // The i18n sync stores the English name of Alertium.
        sync(com.belvorio.warframealerts.sync.i18n.SyncService.class);
        assertEquals(1, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_key='Alertium' AND lang_value='Nitain Extract'"));

        // The filter sync stores the catalog item under the last segment of its path, with the
        // English name as sort name, and uploads settings for dev-5.
        sync(com.belvorio.warframealerts.sync.filter.SyncService.class);
        assertEquals(1, rows(app, FilterElementContract.FilterElements.CONTENT_URI,
                "_id='Alertium' AND filteritem_sortname='Nitain Extract'"));
        waitFor(() -> backend.getSettings("dev-5") != null);
    }

    @Test
    public void syncAccountIsMadeForTheDeviceAndSyncsDaily() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceID.getInstance().setId("dev-7").save(app);
        // Creates one account of the app's type named after the device id, with the three
        // authorities syncable, syncing automatically and on a period of 86400 seconds, one day.
        SyncManager.createSyncAccount(app);
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.belvorio.warframealerts");
        assertEquals(1, accounts.length);
        assertEquals("dev-7", accounts[0].name);
        for (String authority : new String[]{"alerts", "filters", "i18n"}) {
            String name = "com.belvorio.warframealerts." + authority;
            assertEquals(1, ContentResolver.getIsSyncable(accounts[0], name));
            assertTrue(ContentResolver.getSyncAutomatically(accounts[0], name));
            assertEquals(86400L, ContentResolver.getPeriodicSyncs(accounts[0], name).get(0).period);
        }

        // an account that is already there names the device
        DeviceID.getInstance().setId("").save(app);
        // With the device id blanked, creating the account again takes the id back from the
        // existing account's name.
        SyncManager.createSyncAccount(app);
        assertEquals("dev-7", DeviceID.getInstance().getId());
    }
}
