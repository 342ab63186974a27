/*
 * Pairs a URL with its last known HTTP ETag and keeps the ETag in preferences so later requests
 * can be conditional. fromPreferences reads it back under the same key save writes, and
 * HttpFetcher sends it as If-None-Match.
 */
package com.belvorio.warframealerts.compat;

import android.content.Context;
import android.net.Uri;

import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.util.AppUtils;

import java.io.File;

public class HttpCacheEntry {
    private Uri uri;
    private String etag;

    public HttpCacheEntry(Uri uri, String etag) {
        this.uri = uri;
        this.etag = etag;
    }

    public static HttpCacheEntry fromPreferences(Context context, Uri url) {
        // The key is "HTTPCACHE_" plus the AppUtils.md5 of the full URL string, as in save; etag
        // is null when nothing was saved.
        String key = AppUtils.md5(url.toString());
        String etag = PreferencesHelper.getInstance(context).getString("HTTPCACHE_" + key, null);
        return new HttpCacheEntry(url, etag);
    }

    public Uri getUri() {
        return this.uri;
    }

    public HttpCacheEntry setEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public void save(Context context) {
        String key = AppUtils.md5(getUri().toString());
        PreferencesHelper.getInstance(context).putString("HTTPCACHE_" + key, getEtag());
    }

    public File getCacheFile(Context context) {
        File dir = context.getCacheDir();
        // The file is named after the URL's last path segment, inside the app cache directory.
        return new File(dir.getAbsolutePath(), this.uri.getLastPathSegment());
    }

    public String getEtag() {
        return this.etag;
    }
}
