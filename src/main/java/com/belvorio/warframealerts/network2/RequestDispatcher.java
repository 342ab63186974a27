package com.belvorio.warframealerts.network2;

import a.r;
import a.t;
import a.u;
import a.x;
import a.y;
import a.z;

import c.a.a_2;

import com.belvorio.warframealerts.network.AlertJsonRequest;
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
        // Only methods 0 and 1 are handled; any other method is logged and the request is never
        // sent or answered.
        switch(request.a()) {
            case 0: // GET
                getRequest(request);
                break;
            case 1: // POST
                postRequest(request);
                break;
            default:
                a_2.d("Invalid Volley Method");
        }
    }

    public void postRequest(AlertJsonRequest request) {
        a_2.a("+++volleyEmulatedPost()");
        // This media type declares the request body as UTF-8 JSON.
        final t JSON = t.a("application/json; charset=utf-8");
        // Each call builds a new client with three 60-second timeouts, so a stalled call can wait
        // up to a minute per phase.
        final u client = new u.a_2()
                .a(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .a();
        final x.a_2 builder = new x.a_2();
        // The API version is fixed here and in getRequest; keep both in step with the filter
        // version 8 set in SyncRequest.
        builder.b("X-API-Version", "8.0.0");
        try{
            builder.b("X-App-Version", AppInfo.getInstance().getVersionName());
            builder.b("X-App-VersionCode", AppInfo.getInstance().getVersionCode());
        } catch (Exception e) {
            // version headers are skipped when unavailable
        }
        // Headers from the request are added after the version headers. Unlike getRequest, null
        // keys or values are not filtered out here.
        try {
            for (Map.Entry<String, String> entry : request.g().entrySet()) {
                builder.b(entry.getKey(), entry.getValue());
            }
        } catch (com.a.a.a_2 e){
            e.printStackTrace();
        }
        // The body is taken from request.o() and sent as given; nothing here encodes it again.
        y body = y.a(JSON, request.o());

        a_2.a("Request body: %s", new String(request.o()));
        builder.a(body);
        r uri = r.e(request.c());
        builder.a(uri);
        x okRequest = builder.a();
        try {
            // Blocking call, so this must not run on the main thread. The response body is parsed
            // as JSON whatever the HTTP status.
            z response = client.a(okRequest).a();
            a_2.a("volleyEmulatedPost(" + uri.toString() + "): Response Received");
            JSONObject jsonResponse = new JSONObject(response.e().d());
            request.deliverResponse(jsonResponse);
        } catch (SSLHandshakeException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (SocketTimeoutException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (UnknownHostException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (ConnectException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (InterruptedIOException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (SSLException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        }  catch (IOException e) {
            e.printStackTrace();
            FirebaseCrash.log("volleyEmulatedPost():"+request.c());
            FirebaseCrash.report(e);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrash.log("volleyEmulatedPost():"+request.c());
            FirebaseCrash.report(e);
        }

    }

    public void getRequest(AlertJsonRequest request) {
        a_2.a("+++volleyEmulatedGet()");
        final u client = new u.a_2()
                .a(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .a();
        final x.a_2 builder = new x.a_2();
        builder.b("X-API-Version", "8.0.0");
        try{
            builder.b("X-App-Version", AppInfo.getInstance().getVersionName());
            builder.b("X-App-VersionCode", AppInfo.getInstance().getVersionCode());
        } catch (Exception e) {
            // version headers are skipped when unavailable
        }
        try {
            for (Map.Entry<String, String> entry : request.g().entrySet()) {
                a_2.a("volleyEmulatedGet()[header]" + entry.getKey() + ":" + entry.getValue());
                // Header pairs with a null key or value are skipped before being added to the
                // builder.
                if( entry.getKey() != null && entry.getValue() != null) {
                    builder.b(entry.getKey(), entry.getValue());
                }
            }
        } catch (com.a.a.a_2 e){
            e.printStackTrace();
        }
        r uri = r.e(request.c());
        builder.a(uri);
        x okRequest = builder.a();
        try {
            z response = client.a(okRequest).a();
            a_2.a("volleyEmulatedGet(" + uri.toString() + "): Response Received");
            String toString = response.e().d();
            a_2.a("Response: %s", toString);
            JSONObject jsonResponse = new JSONObject(toString);
            request.deliverResponse(jsonResponse);
        } catch (SSLHandshakeException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (SocketTimeoutException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (UnknownHostException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (ConnectException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (InterruptedIOException e) {
            FirebaseCrash.log("Exception: " + e.getClass().getSimpleName());
        } catch (IOException e) {
            FirebaseCrash.log("volleyEmulatedGet():"+request.c());
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (JSONException e) {
            FirebaseCrash.log("volleyEmulatedGet():"+request.c());
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


}
