package com.belvorio.warframealerts.network2;

import android.net.Uri;

import c.a.a_2;

import com.a.a.n;
import com.belvorio.warframealerts.model.DeviceId;
import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.network.payload.SyncRequest;
import com.belvorio.warframealerts.network.AlertJsonRequest;
import com.belvorio.warframealerts.types.singleton.DeviceID;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    private final ApiEndpoints endpoints = new ApiEndpoints();

    /**
     * Returns null when the sync payload cannot be turned into JSON, so callers must check before
     * dispatching.
     */
    public AlertJsonRequest postFilters(final DeviceId deviceId, final SyncRequest syncRequest, n.b_2<JSONObject> responseListenerList, n.a_2 errorListenerList) {
        final Uri requestUri = endpoints.buildPathUri("filters");
        // The header map is captured by the anonymous request and returned unchanged from g() each
        // time the headers are read.
        final Map<String,String> headers = new android.support.v4.f.a_2<>();
        // The device id is sent as a header, not as part of the POST body.
        headers.put("X-DeviceID", deviceId.getValue());
        AlertJsonRequest request = null;
        try {
            JSONObject postData = syncRequest.toJson();
            // method 1 = POST
            request = new AlertJsonRequest(1, requestUri.toString(), postData, responseListenerList, errorListenerList) {
                @Override
                public Map<String, String> g() throws com.a.a.a_2 {
                    return headers;
                }
            };
        } catch (JSONException e) {
            a_2.d("callPostFilters filterData to JSON", e);
        }
        return request;



    }
    /**
     * The filter key becomes the last path segment, e.g. key "x" gives ".../catalog/x"; no device
     * id header is sent.
     */
    public AlertJsonRequest getCatalog(final FilterKey type, n.b_2<JSONObject> responseListenerList, n.a_2 errorListenerList) {
        Uri requestUri = endpoints.buildPathUri("catalog").buildUpon().appendPath(type.getKeyString()).build();
        final Map<String,String> headers = new android.support.v4.f.a_2<>();
        AlertJsonRequest request = null;
        // method 0 = GET
        request = new AlertJsonRequest(0, requestUri.toString(), null, responseListenerList, errorListenerList) {
            @Override
            public Map<String, String> g() throws com.a.a.a_2 {
                return headers;
            }
        };
        return request;
    }
    /**
     * The platform id is appended as a path segment under "alerts", and the device id is sent as a
     * header, as in postFilters.
     */
    public AlertJsonRequest getAlerts(final DeviceID deviceID, final Platform platform, n.b_2<JSONObject> responseListenerList, n.a_2 errorListenerList) {
        Uri requestUri = endpoints.buildPathUri("alerts").buildUpon().appendPath(platform.getId()).build();
        final Map<String,String> headers = new android.support.v4.f.a_2<>();
        headers.put("X-DeviceID", deviceID.getId());
        AlertJsonRequest request = null;
            // method 0 = GET
            request = new AlertJsonRequest(0, requestUri.toString(), null, responseListenerList, errorListenerList) {
                @Override
                public Map<String, String> g() throws com.a.a.a_2 {
                    return headers;
                }
            };
        return request;
    }

}
