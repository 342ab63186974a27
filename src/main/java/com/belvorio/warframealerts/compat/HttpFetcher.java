/*
 * Issues a conditional GET for a URL and reports the outcome to a FetchListener. onRequestStart
 * comes first, then either onResponse with the response and the server's ETag, or onError. The
 * request runs on the calling thread.
 */
package com.belvorio.warframealerts.compat;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpFetcher {
    public void fetch(HttpCacheEntry cacheEntry, FetchListener listener) {
        fetchUrl(cacheEntry.getUri().toString(), cacheEntry.getEtag(), listener);
    }

    public void fetchUrl(String url, String etag, FetchListener listener) {
        timber.log.Timber.d("call:Request(%s, %s, ApacheHTTPClientListener)", url, etag);
        timber.log.Timber.d("Stored ETag: " + etag);
        try {
            listener.onRequestStart(url, etag);
            HttpClient client = HttpClientFactory.create();
            HttpGet request = new HttpGet(url);
            // Sends the stored ETag so the server can answer 304 when the content is unchanged.
            request.addHeader("If-None-Match", etag);
            timber.log.Timber.d("Starting Request");
            HttpResponse response = client.execute(request);
            try {
                timber.log.Timber.d("HTTP Response Code: %d", Integer.valueOf(response.getStatusLine().getStatusCode()));
                switch (response.getStatusLine().getStatusCode()) {
                    // 304 and 404 both end in onError with a blank exception; onResponse is not
                    // called for them.
                    case HttpStatus.SC_NOT_MODIFIED:
                    case HttpStatus.SC_NOT_FOUND:
                        listener.onError(new Exception());
                        return;
                    default:
                        // getFirstHeader returns null when there is no ETag header. The resulting
                        // NullPointerException is caught below, and onResponse then gets the ETag
                        // that was sent.
                        etag = response.getFirstHeader("ETag").getValue();
                        break;
                }
            } catch (NullPointerException nullex) {
                timber.log.Timber.d(nullex);
            }
            listener.onResponse(url, etag, response);
        } catch (IOException | IllegalStateException e) {
            listener.onError(e);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface FetchListener {
        void onRequestStart(String url, String etag);

        void onResponse(String url, String etag, HttpResponse response);

        void onError(Exception exception);
    }
}
