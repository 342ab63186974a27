/*
 * Downloads alerts for each platform named in the bundle and merges them into the alerts provider,
 * one batch per response. handle picks the platforms and fetchPlatformAlerts sends one request per
 * platform, so the responses arrive separately and each is applied on its own. All requests share
 * the one bundle, which carries RetryCount into every retry and into ALERT_UPDATE_COMPLETE.
 */
package com.belvorio.warframealerts.events;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteConstraintException;
import android.os.RemoteException;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.network.RequestDispatcher;
import com.belvorio.warframealerts.network.RequestFactory;
import com.belvorio.warframealerts.model.Alert;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.network.AlertJsonRequest;
import com.belvorio.warframealerts.network.payload.ListResponse;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract.Alerts;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.OperationType;
import com.belvorio.warframealerts.types.SourcePath;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAlertsFromServerEventHandler extends AbstractEventHandler {
    /**
     * Only builds and dispatches the request. All database work happens later in the listeners,
     * which is why the context, event type and bundle are captured as finals.
     */
    private void fetchPlatformAlerts(final Context context, final EventType eventType, Platform platform, final EventBundle bundle) {
        Timber.d("+++onEventReceivedPlatform():" + platform.getId() + " (" + platform.getLabel() + ")");
        AlertJsonRequest jsonObjectRequest = new RequestFactory().getAlerts(DeviceID.getInstance(), platform, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Timber.d("+++jsonObjectRequest:onResponse()");
                final ContentResolver contentResolver = context.getContentResolver();
                final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                try {
                    ListResponse listResponse = new ListResponse(response);
                    for (int i = 0; i < listResponse.getItems().size(); i++) {
                        Timber.d("Alert Item:" + listResponse.getItems().get(i).getGuid());
                        Alert item = listResponse.getItems().get(i);
                        // Each alert is looked up by guid, one query at a time. A known guid gets
                        // an update built from the new data; an unknown one gets an insert marked
                        // as downloaded.
                        AlertItem dbAlert = AlertItem.findByGuid(context, item.getGuid());
                        if (dbAlert != null) {
                            dbAlert.setFromData(item);
                            Timber.d("[" + dbAlert.getGuid() + "]: update required");
                            // An update is queued even when nothing changed, so any non-empty list
                            // produces a non-empty batch.
                            batch.add(dbAlert.toContentOperation(OperationType.UPDATE));
                            Timber.i("Scheduling update: guid=" + dbAlert.getGuid());
                        } else {
                            dbAlert = new AlertItem(item, SourcePath.DOWNLOAD);
                            Timber.d("[" + dbAlert.getGuid() + "]: not in database");
                            batch.add(dbAlert.toContentOperation(OperationType.INSERT));
                            Timber.i("Scheduling insert: guid=" + dbAlert.getGuid());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.e("Failed to register device on server, retrying in 60 seconds", e);
                    // A parse failure schedules the same event again in 60 seconds with RetryCount
                    // raised by one, from 0 to 1 on the first failure. It does not stop the batch
                    // below, which applies whatever was queued before the failure.
                    bundle.putInt("RetryCount", (bundle.getIntOrDefault("RetryCount", 0) + 1));
                    EventManager.getInstance().dispatchDelayed(context, eventType, bundle, 60L, TimeUnit.SECONDS);
                }

                try {
                    // An empty batch, from an empty list or a parse failure before the first item,
                    // triggers ALERT_UPDATE_ABORTED instead of writing anything.
                    if(batch.size() > 0) {
                        Timber.d("Processing Batch");
                        contentResolver.applyBatch("com.belvorio.warframealerts.alerts", batch);
                        // notifyChange after the batch lets observers of the alerts URI reload
                        // once for the whole merge.
                        contentResolver.notifyChange(Alerts.CONTENT_URI, null, false);
                        EventManager.getInstance().dispatch(context, EventType.ALERT_UPDATE_COMPLETE, bundle);
                    } else {
                        Timber.d("Batch Empty, not processing");
                        EventManager.getInstance().trigger(context, EventType.ALERT_UPDATE_ABORTED);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Each write failure both schedules a retry in 60 seconds and triggers
                    // ALERT_UPDATE_ABORTED right away.
                    bundle.putInt("RetryCount", (bundle.getIntOrDefault("RetryCount", 0) + 1));
                    EventManager.getInstance().dispatchDelayed(context, eventType, bundle, 60L, TimeUnit.SECONDS);
                    EventManager.getInstance().trigger(context, EventType.ALERT_UPDATE_ABORTED);
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                    bundle.putInt("RetryCount", (bundle.getIntOrDefault("RetryCount", 0) + 1));
                    EventManager.getInstance().dispatchDelayed(context, eventType, bundle, 60L, TimeUnit.SECONDS);
                    EventManager.getInstance().trigger(context, EventType.ALERT_UPDATE_ABORTED);
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                    bundle.putInt("RetryCount", (bundle.getIntOrDefault("RetryCount", 0) + 1));
                    EventManager.getInstance().dispatchDelayed(context, eventType, bundle, 60L, TimeUnit.SECONDS);
                    EventManager.getInstance().trigger(context, EventType.ALERT_UPDATE_ABORTED);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Timber.d("+++jsonObjectRequest:onErrorResponse()");
                // A network error only aborts; unlike a parse or write failure, it schedules no
                // retry.
                EventManager.getInstance().trigger(context, EventType.ALERT_UPDATE_ABORTED);
            }
        });

        RequestDispatcher requestDispatcher = new RequestDispatcher();
        requestDispatcher.dispatch(jsonObjectRequest);
    }

    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        FirebaseCrash.log("EH:RetrieveAlertsFromServerEventHandler");
        boolean foundPlatform = false;
        for (Platform p : Platform.values()) {
            // A platform is selected when its id is present as a key, whatever the value.
            if (eventBundle.hasKey(p.getId())) {
                foundPlatform = true;
                // The same bundle goes to every platform, so any retry it schedules carries all
                // the platform keys, and if that retry comes back here every platform is fetched
                // again.
                fetchPlatformAlerts(context, eventType, p, eventBundle);
            }
        }

        if (!foundPlatform) {
            // With no platform key, the default platform is fetched, so a bundle without platform
            // keys still downloads alerts.
            fetchPlatformAlerts(context, eventType, Platform.defaultPlatform(), eventBundle);
        }

        return true;
    }
}
