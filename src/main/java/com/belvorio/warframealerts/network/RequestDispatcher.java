/*
 * Sends AlertJsonRequest objects through OkHttp instead of a Volley queue. dispatch routes each
 * request by its Volley method to getRequest or postRequest. Each of those builds a client and
 * sets the API version header, the app version headers and the request's own headers. It then runs
 * the call on the calling thread, parses the body as a JSONObject and passes it to
 * deliverResponse. Network and JSON failures are wrapped in a VolleyError for deliverError and
 * logged to Firebase Crash. execute blocks, so the calling thread waits for the whole exchange or
 * a timeout.
 */
package com.belvorio.warframealerts.network;

import com.android.volley.Request.Method;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

import com.belvorio.warframealerts.types.singleton.AppInfo;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDispatcher {
    private final ApiEndpoints endpoints = new ApiEndpoints();
    public void dispatch(AlertJsonRequest request) {
        // Only GET and POST are handled; any other method is logged and the request is never
        // sent or answered.
        switch(request.getMethod()) {
            case Method.GET:
                getRequest(request);
                break;
            case Method.POST:
                postRequest(request);
                break;
            default:
                Timber.e("Invalid Volley Method");
        }
    }

    /**
     * Sends the request's body as JSON with POST. A new client is built on each call, with
     * 60-second limits on connecting, writing and reading.
     */
    public void postRequest(AlertJsonRequest request) {
        Timber.d("+++volleyEmulatedPost()");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        final Request.Builder builder = new Request.Builder();
        // The API version header is always sent. The app version headers are added one after the
        // other, so if getVersionName succeeds but getVersionCode throws, X-App-Version is still
        // sent alone.
        builder.addHeader("X-API-Version", "8.0.0");
        try{
            builder.addHeader("X-App-Version", AppInfo.getInstance().getVersionName());
            builder.addHeader("X-App-VersionCode", AppInfo.getInstance().getVersionCode());
        } catch (Exception e) {
            // version headers are skipped when unavailable
        }
        try {
            // These are added after the version headers. addHeader appends rather than replaces,
            // so a request header with the same name gives a second value. If getHeaders throws
            // AuthFailureError, the request is still sent with the headers added so far.
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        } catch (com.android.volley.AuthFailureError e){
            e.printStackTrace();
        }
        // The body is taken from request.getBody() and sent as given; nothing here encodes it again.
        RequestBody body = RequestBody.create(JSON, request.getBody());

        Timber.d("Request body: %s", new String(request.getBody()));
        builder.post(body);
        HttpUrl uri = HttpUrl.parse(request.getUrl());
        builder.url(uri);
        Request okRequest = builder.build();
        try {
            // The catch blocks below must stay ordered subclass before superclass; for example,
            // SSLHandshakeException comes before SSLException, and SocketTimeoutException comes
            // before InterruptedIOException. Otherwise Java rejects the later catch. The listed
            // connection failures are only logged by class name. Any other IOException, and any
            // JSONException, is reported in full along with the URL.
            Response response = client.newCall(okRequest).execute();
            Timber.d("volleyEmulatedPost(" + uri.toString() + "): Response Received");
            // The HTTP status code is not examined. Any body that parses as a JSON object goes to
            // deliverResponse, even on an error status, and one that does not parse raises
            // JSONException.
            JSONObject jsonResponse = new JSONObject(response.body().string());
            request.deliverResponse(jsonResponse);
        } catch (SSLHandshakeException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (SocketTimeoutException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (UnknownHostException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (ConnectException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (InterruptedIOException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (SSLException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        }  catch (IOException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            e.printStackTrace();
            FirebaseCrash.log("volleyEmulatedPost():"+request.getUrl());
            FirebaseCrash.report(e);
        } catch (JSONException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            e.printStackTrace();
            FirebaseCrash.log("volleyEmulatedPost():"+request.getUrl());
            FirebaseCrash.report(e);
        }

    }

    /**
     * Same flow as postRequest, but with no body and with extra logging of each header and of the
     * raw response text.
     */
    public void getRequest(AlertJsonRequest request) {
        Timber.d("+++volleyEmulatedGet()");
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        final Request.Builder builder = new Request.Builder();
        builder.addHeader("X-API-Version", "8.0.0");
        try{
            builder.addHeader("X-App-Version", AppInfo.getInstance().getVersionName());
            builder.addHeader("X-App-VersionCode", AppInfo.getInstance().getVersionCode());
        } catch (Exception e) {
            // version headers are skipped when unavailable
        }
        try {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                Timber.d("volleyEmulatedGet()[header]" + entry.getKey() + ":" + entry.getValue());
                // Header entries with a null name or value are skipped instead of being passed to
                // OkHttp.
                if( entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (com.android.volley.AuthFailureError e){
            e.printStackTrace();
        }
        HttpUrl uri = HttpUrl.parse(request.getUrl());
        builder.url(uri);
        Request okRequest = builder.build();
        try {
            Response response = client.newCall(okRequest).execute();
            Timber.d("volleyEmulatedGet(" + uri.toString() + "): Response Received");
            // The body is read once into a string so it can be both logged and parsed; an OkHttp
            // body can only be consumed once.
            String body = response.body().string();
            Timber.d("Response: %s", body);
            JSONObject jsonResponse = new JSONObject(body);
            request.deliverResponse(jsonResponse);
        } catch (SSLHandshakeException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (SocketTimeoutException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (UnknownHostException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (ConnectException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (InterruptedIOException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (IOException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("volleyEmulatedGet():"+request.getUrl());
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (JSONException e) {
            request.deliverError(new com.android.volley.VolleyError(e));
            FirebaseCrash.log("volleyEmulatedGet():"+request.getUrl());
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


}
