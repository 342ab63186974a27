package com.belvorio.warframealerts.compat;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Creates the Apache HTTP client used for plain file downloads.
 */
public final class HttpClientFactory {

    /**
     * Only static use; the class is never instantiated.
     */
    private HttpClientFactory() {
    }

    /**
     * Returns a new client on every call; nothing is cached or shared between callers.
     */
    public static HttpClient create() {
        return HttpClients.createDefault();
    }
}
