/*
 * Builds request Uris beneath one base Uri. Path segments are appended in the order given, and
 * optional name/value pairs become query parameters. The i18n file Uri is built the same way,
 * under static/i18n.
 */
package com.belvorio.warframealerts.network;

import android.net.Uri;

import timber.log.Timber;

import com.belvorio.warframealerts.types.Language;

import java.util.List;

import org.apache.http.NameValuePair;

public class ApiEndpoints {
    /**
     * Default root for every endpoint; paths are appended as segments below it. The system
     * property "warframealerts.api" points it at another server, such as the stand-in in stubs/.
     */
    private static final Uri BASE_URL = Uri.parse(System.getProperty("warframealerts.api", "https://service.example/warframe/"));

    private Uri baseUri;
    public ApiEndpoints() {
        this(BASE_URL);
    }

    /**
     * Lets callers and tests use a root other than BASE_URL; every builder method below starts
     * from this value.
     */
    public ApiEndpoints(Uri baseUri) {
        this.baseUri = baseUri;
    }

    public Uri getBaseUri() {
        return baseUri;
    }

    public Uri getI18nUri(Language language) {
        return getBaseUri().buildUpon().appendPath("static").appendPath("i18n").appendPath(language.getFileName()).build();
    }
    public Uri buildUri(List<NameValuePair> parameters, String... segments) {
        final Uri.Builder builder = baseUri.buildUpon();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        if(parameters != null) {
            for (NameValuePair p : parameters) {
                builder.appendQueryParameter(p.getName(), p.getValue());
            }
        }
        // The builder is built once for the log line and again for the return value; both produce
        // equal Uris from the same builder state.
        Timber.d("URI Builder: " + builder.build().toString());
        return builder.build();
    }
    public Uri buildPathUri(String... segments) {
        return buildUri(null, segments);
    }


}
