/*
 * Handles each incoming push message in onMessageReceived as a fixed sequence of guarded stages. A
 * message with an "action" or "special" command is sent to event handlers, and the method returns
 * there. Otherwise it compares the sender's registration id with the stored one and parses the
 * payload into an AlertItem. It may re-register on a version 9 payload, then inserts or updates
 * the alert row through the content resolver. Last, it raises a notification event for unexpired
 * alerts. Most stages catch their own exceptions, so a failure in one falls through to the next.
 */
package com.belvorio.warframealerts.fcm;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import timber.log.Timber;
import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.ClearAllI18nCacheEventHandler;
import com.belvorio.warframealerts.events.RequestDeviceIdEventHandler;
import com.belvorio.warframealerts.events.RetrieveI18nEventHandler;
import com.belvorio.warframealerts.events.UploadFilterEventHandler;
import com.belvorio.warframealerts.sync.SyncManager;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.OperationType;
import com.belvorio.warframealerts.types.SourcePath;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class AlertListenerService extends FirebaseMessagingService {

    // Message received callback of the messaging service
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.i("+++onMessageReceived()");

        Context context = getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        // Holds at most one operation, either an insert or an update for the parsed alert, which
        // is applied later in a single applyBatch call. It stays empty if the lookup stage throws.
        ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();

        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Timber.i("To: " + remoteMessage.getTo());
        Timber.i("From: " + from);
        Timber.i("Collapse Key: " + remoteMessage.getCollapseKey());
        Timber.i("Message ID: " + remoteMessage.getMessageId());
        Timber.i("Message Type: " + remoteMessage.getMessageType());
        Timber.i("Sent Time: " + remoteMessage.getSentTime());
        Timber.i("TTL: " + remoteMessage.getTtl());

        Timber.i("Data: " + data.toString());

        for (Map.Entry<String, String> entry : data.entrySet()) {
            Timber.i("DATA(" + entry.getKey() + "):" + entry.getValue());
        }

        // Writes the raw payload to the crash log, so crash reports sent later in this process
        // include it.
        FirebaseCrash.log(data.toString());

        //Check for special
        try {
            if (data.containsKey("action")) {
                String special = data.get("action");
                Timber.i("Data contains special command: %s", special);
                // handledSpecial starts true, and only the default case clears it. Commands that
                // must skip the second pass (DEVICEID, CHECKREGID, UPDATE_FILTERS) return from
                // inside the switch instead.
                boolean handledSpecial = true;

                //first pass - handle special
                switch (special) {
                    // The clear handler runs before the retrieve handler. Both are called directly
                    // with I18N_CLEAR_CACHE and an empty EventBundle.
                    case "update_i18n":
                        // Update i18n
                        ClearAllI18nCacheEventHandler clearAllI18nCacheEventHandler = new ClearAllI18nCacheEventHandler();
                        clearAllI18nCacheEventHandler.handle(getApplicationContext(), EventType.I18N_CLEAR_CACHE, new EventBundle());

                        // Force an update
                        RetrieveI18nEventHandler retrieveI18nEventHandler = new RetrieveI18nEventHandler();
                        retrieveI18nEventHandler.handle(getApplicationContext(), EventType.I18N_CLEAR_CACHE, new EventBundle());
                        break;
                    case "update_sync":
                        // Update sync intervals
                        SyncManager.createSyncAccount(context);
                        break;
                    // CHECKIN does nothing in this pass; its work is the device id request in the
                    // second pass.
                    case "CHECKIN":
                        // Check in to the server
                        break;
                    case "DEVICEID":
                        //Save Device ID

                        Timber.w("Received Device ID From Server: %s", data.get("deviceID"));

                        // The server's device id is copied into the singleton and saved, and then
                        // a catalog update is started. The return skips the second pass and every
                        // alert stage, so a DEVICEID message is never stored as an alert.
                        DeviceID deviceID = new DeviceID();
                        deviceID.setId(data.get("deviceID"));

                        DeviceID.getInstance().copyFrom(deviceID).save(getApplicationContext());
                        EventManager.getInstance().trigger(getApplicationContext(), EventType.CATALOG_UPDATE_INIT);
                        return;
                    case "CHECKREGID":
                        Timber.w("Received WhatIsMyRegID Response From Server: %s", data.get("registrationID"));
                        // Only logs whether the stored registration id equals the one the server
                        // sends back; nothing is changed, and the message ends here.
                        if (RegistrationID.getInstance().getId().contentEquals(data.get("registrationID"))) {
                            Timber.w("Registration ID Matches");
                        } else {
                            Timber.w("Registration ID Mismatch");
                            Timber.w("Local  RegID:%s", RegistrationID.getInstance().getId());
                            Timber.w("Remote RegID:%s", data.get("registrationID"));

                        }
                        return;
                    case "UPDATE_FILTERS":
                        Timber.w("Received Upload Filters Request From Server");
                        // The upload handler is called directly with FILTER_UPDATE_INIT instead of
                        // going through EventManager.
                        UploadFilterEventHandler uploadFilters = new UploadFilterEventHandler();
                        uploadFilters.handle(context, EventType.FILTER_UPDATE_INIT, new EventBundle());
                        return;
                    default:
                        handledSpecial = false;
                        break;
                }

                if (handledSpecial) {
                    //only get here if handledSpecial
                    //second pass - after special
                    switch (special) {
                        // Only CHECKIN and update_sync get a device id request, with INIT_STARTUP.
                        // For example, action=update_sync first creates the sync account in the
                        // first pass, then requests the device id here, then returns.
                        case "CHECKIN":
                        case "update_sync":
                            RequestDeviceIdEventHandler requestDeviceId = new RequestDeviceIdEventHandler();
                            requestDeviceId.handle(getApplicationContext(), EventType.INIT_STARTUP, new EventBundle());
                            break;
                        default:
                            break;
                    }
                    return; //done
                } else {
                    // An unknown action is logged and reported as an analytics event made of
                    // "unknown_special_" plus the value; for example, "FOO" gives
                    // "unknown_special_FOO". The message is then dropped.
                    Timber.w("Unknown Action: %s", special);
                    AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("unknown_special_" + special);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Works like the action block, but with a lowercase "checkin" and no DEVICEID,
            // CHECKREGID or UPDATE_FILTERS cases. It runs only when there was no "action" key or
            // the action block threw.
            if (data.containsKey("special")) {
                String special = data.get("special");
                Timber.i("Data contains special command: %s", special);

                boolean handledSpecial = true;

                //first pass - handle special
                switch (special) {
                    case "update_i18n":
                        // Update i18n
                        ClearAllI18nCacheEventHandler clearAllI18nCacheEventHandler = new ClearAllI18nCacheEventHandler();
                        clearAllI18nCacheEventHandler.handle(getApplicationContext(), EventType.I18N_CLEAR_CACHE, new EventBundle());

                        // Force an update
                        RetrieveI18nEventHandler retrieveI18nEventHandler = new RetrieveI18nEventHandler();
                        retrieveI18nEventHandler.handle(getApplicationContext(), EventType.I18N_CLEAR_CACHE, new EventBundle());
                        break;

                    case "update_sync":
                        // Update sync intervals
                        SyncManager.createSyncAccount(context);
                        break;
                    // "checkin" does nothing in the first pass; the second pass sends the device
                    // id request.
                    case "checkin":

                        break;
                    default:
                        // Unknown special
                        handledSpecial = false;
                }

                if (handledSpecial) {
                    //after special
                    switch (special) {
                        case "checkin":
                        case "update_sync":
                            RequestDeviceIdEventHandler requestDeviceId = new RequestDeviceIdEventHandler();
                            requestDeviceId.handle(getApplicationContext(), EventType.INIT_STARTUP, new EventBundle());
                            break;
                        default:
                            break;
                    }
                    return; //done
                } else {
                    Timber.w("Unknown Special: %s", data.get("special"));
                    AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("unknown_special_" + special);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (data.containsKey("registrationID")) {
                Timber.i("Registration ID From Message: %s", data.get("registrationID"));
                // The registration id is reloaded from storage first, so the comparison uses the
                // saved value. On a mismatch, FcmMessenger sends an INVALID_ROUTE message with the
                // received id and this device's id. Either way, processing goes on to parsing.
                RegistrationID.getInstance().load(getApplicationContext()); //update RegID

                if (data.get("registrationID").contentEquals(RegistrationID.getInstance().getId())) {
                    //RegIDs match, do nothing
                    Timber.i("Registration IDs match");
                } else {
                    //RegIDs don't match, send correction
                    Timber.i("Registration IDs don't match: %s != %s", data.get("registrationID"), RegistrationID.getInstance().getId());
                    FcmMessenger.getInstance(getApplicationContext()).sendInvalidRoute(data.get("registrationID"));
                }
            } else {
                Timber.i("Registration ID field not in alert");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        AlertItem fcmItem;
        // If parsing or toBundle throws, the failure is reported and the message is dropped. That
        // return is what makes fcmItem definitely assigned in every later stage.
        try {
            fcmItem = new AlertItem(data, SourcePath.CM);
            Timber.i("Alert Item: " + fcmItem.toBundle().toString());
        } catch (Exception e) {
            FirebaseCrash.log("FCM Mesage Parsing Failed");
            FirebaseCrash.report(e);
            return;
        }

        try {
            if (data.containsKey("version")) {
                // Only a version value of exactly "9" enters here. The event suffix is the boolean
                // result, which is true in this branch, so the event name is
                // "notification_version_true".
                if (data.get("version").contentEquals("9")) {
                    AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("notification_version_" + data.get("version").contentEquals("9"));
                    FirebaseCrash.log("Firebase Instance ID: " + FirebaseInstanceId.getInstance().getToken());
                    String instanceId = FirebaseInstanceId.getInstance().getToken();
                    // Re-registration is skipped only when the stored id equals the current token
                    // and is already marked sent. Otherwise the current token is stored with sent
                    // set to false, saved, and passed to REGISTER_DEVICE_INIT.
                    if (RegistrationID.getInstance().getId().contentEquals(instanceId) && RegistrationID.getInstance().isSent()) {
                        //Already have regID, no need to accept regID change packets
                    } else {
                        RegistrationID.getInstance().setId(FirebaseInstanceId.getInstance().getToken()).setSent(false);
                        RegistrationID.getInstance().save(context);
                        Bundle registerDeviceExtra = new Bundle();
                        registerDeviceExtra.putParcelable("RegistrationID", RegistrationID.getInstance());

                        EventManager.getInstance().triggerWithBundle(getApplicationContext(), EventType.REGISTER_DEVICE_INIT, registerDeviceExtra);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The guid lookup decides between update and insert. An existing row gets its JSON
            // data replaced by the re-serialized parsed alert. If toJson throws a JSONException,
            // the update is still scheduled with the row's old JSON. Any other exception is
            // reported and leaves the batch empty.
            AlertItem dbItem = AlertItem.findByGuid(context, fcmItem.getGuid());

            if (dbItem != null) {
                Timber.i("[" + dbItem.getGuid() + "]: exists, update required");
                try {
                    dbItem.setJsonData(fcmItem.parseAlert().toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                batchOperation.add(dbItem.toContentOperation(OperationType.UPDATE));
                Timber.w("Scheduling update: guid=" + dbItem.getGuid());
            } else {
                Timber.i("[" + fcmItem.getGuid() + "]: not in database");
                batchOperation.add(fcmItem.toContentOperation(OperationType.INSERT));
                Timber.w("Scheduling insert: guid=" + fcmItem.getGuid());
            }
        } catch (Exception e) {
            FirebaseCrash.log("Critical Error");
            FirebaseCrash.report(e);
        }

        try {
            if (batchOperation.size() > 0) {
                Timber.i("Processing Batch");
                // The batch goes to the "com.belvorio.warframealerts.alerts" authority. Observers
                // of the alerts URI are notified (syncToNetwork false, so no sync is requested),
                // and ALERT_UPDATE_COMPLETE fires only after applyBatch returns without throwing.
                contentResolver.applyBatch("com.belvorio.warframealerts.alerts", batchOperation);
                contentResolver.notifyChange(AlertContract.Alerts.CONTENT_URI, null, false);
                EventManager.getInstance().trigger(context, EventType.ALERT_UPDATE_COMPLETE);
            } else {
                Timber.i("Batch Empty, not processing");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Runs whether or not the database write succeeded. Both outcomes send an analytics event,
        // but only an unexpired alert raises ALERT_DISPLAY_NOTIFICATION with its bundle.
        Timber.i("Alert Expiry: " + fcmItem.getExpiry().formatDateTime());

        if (fcmItem.isExpired()) {
            Timber.i("[" + fcmItem.getGuid() + "]: expired, not sending notification");
            AnalyticsTracker.getInstance(context).sendEvent("received_expired_alert");
        } else {
            Timber.i("[" + fcmItem.getGuid() + "]: not expired, showing notification");
            AnalyticsTracker.getInstance(context).sendEvent("received_valid_alert");
            EventManager.getInstance().triggerWithBundle(getApplicationContext(), EventType.ALERT_DISPLAY_NOTIFICATION, fcmItem.toBundle());
        }
    }
}
