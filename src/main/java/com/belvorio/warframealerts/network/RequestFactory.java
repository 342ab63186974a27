/*
 * Creates AlertJsonRequest objects for the filters, catalog and alerts endpoints. Each method
 * builds its Uri from ApiEndpoints' default base. It then returns an anonymous subclass whose
 * getHeaders returns a map filled when the request was created. The requests are only built here;
 * sending them is left to the caller, for example through RequestDispatcher.dispatch.
 */
package com.belvorio.warframealerts.network;

import android.net.Uri;

import timber.log.Timber;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvorio.warframealerts.model.DeviceId;
import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.network.payload.SyncRequest;
import com.belvorio.warframealerts.types.singleton.DeviceID;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    private final ApiEndpoints endpoints = new ApiEndpoints();

    /**
     * POSTs the SyncRequest JSON to base/filters with an X-DeviceID header taken from
     * DeviceId.getValue. If toJson throws JSONException, the error is only logged and null is
     * returned, so callers must check for null before dispatching.
     */
    public AlertJsonRequest postFilters(final DeviceId deviceId, final SyncRequest syncRequest, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        final Uri requestUri = endpoints.buildPathUri("filters");
        // The header map is captured by the anonymous request and returned unchanged from getHeaders() each
        // time the headers are read.
        final Map<String,String> headers = new androidx.collection.ArrayMap<>();
        headers.put("X-DeviceID", deviceId.getValue());
        AlertJsonRequest request = null;
        try {
            JSONObject postData = syncRequest.toJson();
            request = new AlertJsonRequest(Request.Method.POST, requestUri.toString(), postData, responseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    return headers;
                }
            };
        } catch (JSONException e) {
            Timber.e("callPostFilters filterData to JSON", e);
        }
        return request;



    }
    /**
     * GETs base/catalog/<key string>. For a key string "x" the path ends in catalog/x. The header
     * map stays empty, so the request carries no headers of its own.
     */
    public AlertJsonRequest getCatalog(final FilterKey type, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        Uri requestUri = endpoints.buildPathUri("catalog").buildUpon().appendPath(type.getKeyString()).build();
        final Map<String,String> headers = new androidx.collection.ArrayMap<>();
        return new AlertJsonRequest(Request.Method.GET, requestUri.toString(), null, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headers;
            }
        };
    }
    /**
     * GETs base/alerts/<platform id>. Unlike postFilters, the device header here comes from the
     * DeviceID type's getId, not from DeviceId.getValue.
     */
    public AlertJsonRequest getAlerts(final DeviceID deviceID, final Platform platform, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        Uri requestUri = endpoints.buildPathUri("alerts").buildUpon().appendPath(platform.getId()).build();
        final Map<String,String> headers = new androidx.collection.ArrayMap<>();
        headers.put("X-DeviceID", deviceID.getId());
            return new AlertJsonRequest(Request.Method.GET, requestUri.toString(), null, responseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    return headers;
                }
            };
    }

}
