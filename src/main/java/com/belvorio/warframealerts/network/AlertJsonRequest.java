/*
 * A Volley request that sends an optional JSON body and turns the raw response bytes into a
 * JSONObject for the listener.
 */
package com.belvorio.warframealerts.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertJsonRequest extends JsonObjectRequest {

    public AlertJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded with the charset named in the response headers, and the cache entry
        // is built from the same headers. An unsupported charset or invalid JSON becomes a
        // ParseError, which Volley passes to the error listener instead of the success listener.
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(
                                    response.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public void deliverResponse(JSONObject response) {
       super.deliverResponse(response);
    }
}
