package com.belvorio.warframealerts;

import android.content.Context;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.events.ClearAllAlertsEventHandler;
import com.belvorio.warframealerts.events.ClearAllI18nCacheEventHandler;
import com.belvorio.warframealerts.events.ClearExpiredAlertNotificationEventHandler;
import com.belvorio.warframealerts.events.ClearExpiredAlertsEventHandler;
import com.belvorio.warframealerts.events.ClearOldAlertsEventHandler;
import com.belvorio.warframealerts.events.DeviceIdInitEventHandler;
import com.belvorio.warframealerts.events.DisplayAlertNotificationEventHandler;
import com.belvorio.warframealerts.events.RefreshAlertsEventHandler;
import com.belvorio.warframealerts.events.RegisterDeviceIdEventHandler;
import com.belvorio.warframealerts.events.ReportEventHandler;
import com.belvorio.warframealerts.events.RequestDeviceIdEventHandler;
import com.belvorio.warframealerts.events.RetrieveAlertsFromServerEventHandler;
import com.belvorio.warframealerts.events.RetrieveCatalogEventHandler;
import com.belvorio.warframealerts.events.RetrieveI18nEventHandler;
import com.belvorio.warframealerts.events.SetUserPropertiesEventHandler;
import com.belvorio.warframealerts.events.SetupSyncEventHandler;
import com.belvorio.warframealerts.events.StartupRegistrationIdCheckEventHandler;
import com.belvorio.warframealerts.events.UpdateCatalogSortNameEventHandler;
import com.belvorio.warframealerts.events.UploadFilterEventHandler;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.types.singleton.AppInfo;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import timber.log.Timber;

public class WarframeApplication extends MultiDexApplication {

    /**
     * Static so that any component can reach the shared queue; it is null until onCreate has run.
     */
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * MultiDex must be installed in attachBaseContext, before any class in a secondary dex is
     * loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Every listener is registered before the INIT_STARTUP trigger at the end; if that trigger
     * moved earlier, handlers added after it would miss the startup event.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Request queue for communication services
        requestQueue = Volley.newRequestQueue(this);

        /////////////////////////////////
        // Set up the event listeners
        /////////////////////////////////

        // Event handler for cleaning old alerts
        ClearOldAlertsEventHandler clearOldAlertsEventHandler = new ClearOldAlertsEventHandler();

        // Event handler for refreshing our alerts list
        RetrieveAlertsFromServerEventHandler retrieveAlertsFromServerEventHandler = new RetrieveAlertsFromServerEventHandler();

        // Event handler for server & filter list sync
        SetupSyncEventHandler setupSyncEventHandler = new SetupSyncEventHandler();

        // Event handler for uploading filters
        UploadFilterEventHandler uploadFilterEventHandler = new UploadFilterEventHandler();

        // Event handler for reporting events
        ReportEventHandler reportEventHandler = new ReportEventHandler();


        // Event handler for requesting a new Device ID
        EventManager.getInstance().addListener(
                EventType.REGISTER_DEVICE_INIT,
                new RequestDeviceIdEventHandler()
        );

        // Event for clearing the DeviceID and issuing a new one
        EventManager.getInstance().addListener(
                EventType.DEVICEID_INVALIDATE,
                new DeviceIdInitEventHandler()
        );

        // Event handler for checking the existence of the RegistrationID for DeviceID updates
        EventManager.getInstance().addListener(
                EventType.INIT_STARTUP,
                new StartupRegistrationIdCheckEventHandler()
        );

        // Event for initial startup
        EventManager.getInstance().addListener(
                EventType.INIT_STARTUP,
                clearOldAlertsEventHandler
        );

        // Event handler for updating DeviceID
        EventManager.getInstance().addListener(
                EventType.REGISTER_DEVICE_UPDATED,
                new RegisterDeviceIdEventHandler()
        );

        // Download and refresh local alerts event trigger
        EventManager.getInstance().addListener(
                EventType.RETRIEVE_ALERTS_FROM_SERVER,
                retrieveAlertsFromServerEventHandler
        );
        // A single RetrieveAlertsFromServer handler instance serves the refresh, platform-change
        // and update-init events.
        EventManager.getInstance().addListener(
                EventType.ALERT_UPDATE_PLATFORM,
                retrieveAlertsFromServerEventHandler
        );
        EventManager.getInstance().addListener(
                EventType.ALERT_UPDATE_INIT,
                retrieveAlertsFromServerEventHandler
        );
        // ALERT_CLEAN_INIT has two listeners: the refresh handler here and the clear-old-alerts
        // handler registered further down.
        EventManager.getInstance().addListener(
                EventType.ALERT_CLEAN_INIT,
                new RefreshAlertsEventHandler()
        );
        // Event to make sure the server and local filter lists are in sync
        EventManager.getInstance().addListener(
                EventType.INIT_STARTUP,
                setupSyncEventHandler
        );
        // Set analytics user properties on startup
        EventManager.getInstance().addListener(
                EventType.INIT_STARTUP,
                new SetUserPropertiesEventHandler()
        );
        // Filter sync runs both at startup and again once device registration completes, through
        // the same handler instance.
        EventManager.getInstance().addListener(
                EventType.REGISTER_DEVICE_COMPLETE,
                setupSyncEventHandler
        );


        // Event for uploading the local filter list to the server
        EventManager.getInstance().addListener(
                EventType.UPLOAD_FILTERS_TO_SERVER,
                uploadFilterEventHandler
        );
        // Event trigger to resync filters when filters have changed
        EventManager.getInstance().addListener(
                EventType.FILTER_UPDATE_INIT,
                uploadFilterEventHandler
        );
        // Event to resync filters when the catalog has been reloaded
        EventManager.getInstance().addListener(
                EventType.CATALOG_UPDATE_COMPLETE,
                uploadFilterEventHandler
        );


        // Event for getting the new alert catalog from server
        EventManager.getInstance().addListener(
                EventType.CATALOG_UPDATE_INIT,
                new RetrieveCatalogEventHandler()
        );


        // Event for getting new internationalization strings from server
        EventManager.getInstance().addListener(
                EventType.I18N_DOWNLOAD_STATIC_INIT,
                new RetrieveI18nEventHandler()
        );

        // Event triggered when the internationalization strings have been updated
        EventManager.getInstance().addListener(
                EventType.I18N_DOWNLOAD_STATIC_COMPLETE,
                reportEventHandler
        );

        // Event trigger for initializing the new locale after the i18n download is complete
        EventManager.getInstance().addListener(
                EventType.I18N_DOWNLOAD_STATIC_COMPLETE,
                LocaleManager.getInstance(getApplicationContext())
        );

        // Event triggered when the internationalization string download fails
        EventManager.getInstance().addListener(
                EventType.I18N_DOWNLOAD_STATIC_FAILED,
                reportEventHandler
        );

        // Event triggered to clear the internationalization strings
        EventManager.getInstance().addListener(
                EventType.I18N_CLEAR_CACHE,
                new ClearAllI18nCacheEventHandler()
        );


        // Handler for displaying alert notifications
        EventManager.getInstance().addListener(
                EventType.ALERT_DISPLAY_NOTIFICATION,
                new DisplayAlertNotificationEventHandler()
        );
        // Handler for clearing expired alert notifications
        EventManager.getInstance().addListener(
                EventType.ALERT_CLEAR_EXPIRED_NOTIFICATION,
                new ClearExpiredAlertNotificationEventHandler()
        );


        // Update the catalog sort names
        EventManager.getInstance().addListener(
                EventType.CUSTOM_UPDATE_CATALOG_SORTNAME,
                new UpdateCatalogSortNameEventHandler()
        );

        // Clear old alerts
        EventManager.getInstance().addListener(
                EventType.ALERT_CLEAN_INIT,
                clearOldAlertsEventHandler
        );

        // Clear out the expired alerts
        EventManager.getInstance().addListener(
                EventType.ALERT_CLEAN_EXPIRED_INIT,
                new ClearExpiredAlertsEventHandler()
        );

        // Clear all alerts
        EventManager.getInstance().addListener(
                EventType.ALERT_CLEANALL_INIT,
                new ClearAllAlertsEventHandler()
        );


        // Retrieve the DeviceID and RegistrationID and keep it in the Singleton for later use
        DeviceID.getInstance().load(getApplicationContext());
        // Both IDs are loaded before the startup trigger so that handlers run by it can read them
        // from the singletons.
        RegistrationID.getInstance().load(getApplicationContext());
        AppInfo.getInstance().load(getApplicationContext());

        // A NullPointerException while logging the IDs is caught and printed so that startup goes
        // on.
        try {
            Timber.d("DeviceID: " + DeviceID.getInstance().getId());
            Timber.d("RegistrationID: " + RegistrationID.getInstance().getId());
        } catch(NullPointerException e) {
            e.printStackTrace();
        }

        // Trigger to the startup event
        EventManager.getInstance().trigger(
                getApplicationContext(),
                EventType.INIT_STARTUP
        );

    }
}
