/*
 * Uploads the current filter and client settings for this device. It builds a SyncRequest from
 * device info, app config and client settings and posts it with the DeviceID singleton through
 * RequestFactory.postFilters. A non-ok reply whose code is NO_DEVICE or whose message is "missing"
 * triggers DEVICEID_INVALIDATE. An unparsable reply or a network error raises RetryCount in the
 * same bundle and redispatches the same event type 60 seconds later.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.WarframeApplication;
import com.belvorio.warframealerts.network.RequestFactory;
import com.belvorio.warframealerts.network.payload.ConfigResponse;
import com.belvorio.warframealerts.network.payload.SyncRequest;
import com.belvorio.warframealerts.model.DeviceId;
import com.belvorio.warframealerts.network.AlertJsonRequest;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.util.AppDataBuilder;
import com.google.firebase.crash.FirebaseCrash;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFilterEventHandler extends AbstractEventHandler {

    @Override
    public boolean handle(final Context context, final EventType type, final EventBundle bundle) {
        FirebaseCrash.log("EH:UploadFilterEventHandler");
        // Counts 0 through 10 send, so at most 11 attempts go out; the run carrying 11 returns
        // without sending.
        if (bundle.getIntOrDefault("RetryCount", 0) > 10) {
            return true;
        }

        SyncRequest request = new SyncRequest(
                "",
                AppDataBuilder.getDeviceInfo(context),
                AppDataBuilder.getAppConfig(context),
                AppDataBuilder.buildClientSettings(context));

        // Logging only: a JSONException here is printed and the upload still proceeds.
        try {
            timber.log.Timber.d("JSON Request: " + request.toJson().toString());
            timber.log.Timber.d("JSON Request Subset: " + AppDataBuilder.buildClientSettings(context).toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built from the singleton on each run, so a retry uses whatever DeviceID is current at
        // that time.
        DeviceId deviceId = new DeviceId(DeviceID.getInstance());
        AlertJsonRequest jsonObjectRequest = new RequestFactory().postFilters(
                deviceId,
                request,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        timber.log.Timber.d("+++jsonObjectRequest:onResponse()");
                        try {
                            ConfigResponse configResponse = new ConfigResponse(response);
                            // An ok status is only logged; a non-ok status that matches neither
                            // check is only logged too and is not retried.
                            if (!configResponse.getStatus().isOk()) {
                                if (configResponse.getStatus().getCode().contentEquals("NO_DEVICE")
                                        || configResponse.getStatus().getMessage().contentEquals("missing")) {
                                    EventManager.getInstance().trigger(context, EventType.DEVICEID_INVALIDATE);
                                }
                            }

                            timber.log.Timber.d(configResponse.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            timber.log.Timber.e("Failed to update filters on server, retrying in 60 seconds", e);
                            timber.log.Timber.d("Content:" + response.toString());
                            // The bundle itself is updated and redispatched, so the count carries
                            // across attempts.
                            bundle.putInt("RetryCount", bundle.getIntOrDefault("RetryCount", 0) + 1);
                            EventManager.getInstance().dispatchDelayed(context, type, bundle, 60, TimeUnit.SECONDS);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        timber.log.Timber.d("+++jsonObjectRequest:onErrorResponse()");
                        timber.log.Timber.e("Failed to communicate with server: " + error.toString());
                        // Network errors follow the same retry path, sharing one counter with
                        // parse failures.
                        bundle.putInt("RetryCount", bundle.getIntOrDefault("RetryCount", 0) + 1);
                        EventManager.getInstance().dispatchDelayed(context, type, bundle, 60, TimeUnit.SECONDS);
                    }
                }
        );
        // Returns once queued; the outcome is handled only in the callbacks above.
        WarframeApplication.getRequestQueue().add(jsonObjectRequest);
        return true;
    }
}
