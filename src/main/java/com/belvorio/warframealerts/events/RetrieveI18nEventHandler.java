/*
 * Downloads the gzip-compressed JSON string table for one language and replaces that language's
 * rows in the i18n table. The language comes from preferences unless the event bundle carries a
 * "Language" code. The stored ETag is sent only while an _ETAG row exists for the language. On a
 * 200 response, the deletion of old rows, the insertion of every key and a fresh _ETAG row share
 * one transaction. Only then are the ETag saved, observers notified and
 * I18N_DOWNLOAD_STATIC_COMPLETE triggered. A 304 or any other status writes nothing, and
 * exceptions inside the response callback trigger I18N_DOWNLOAD_STATIC_FAILED.
 */
package com.belvorio.warframealerts.events;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.compat.HttpCacheEntry;
import com.belvorio.warframealerts.compat.HttpFetcher;
import com.belvorio.warframealerts.network.ApiEndpoints;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.sync.provider.database.LangDatabaseHelper;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.util.AppUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveI18nEventHandler extends AbstractEventHandler {

    @Override
    public boolean handle(final Context context, EventType type, EventBundle bundle) {
        timber.log.Timber.d("+++onEventReceived()");
        FirebaseCrash.log("EH:RetrieveI18nFromServerEventHandler");
        Language language = Language.fromPreferences(context);

        if (bundle.hasKey("Language")) {
            // A bundle code overrides the preference, so a stored preference of one language can
            // still fetch another.
            language = Language.fromCode(bundle.getString("Language"));
        }

        ApiEndpoints apiEndpoints = new ApiEndpoints();
        // The cache entry is read from preferences by the language's i18n URI, so each language
        // keeps its own saved ETag.
        final HttpCacheEntry cacheEntry = HttpCacheEntry.fromPreferences(context, apiEndpoints.getI18nUri(language));
        // The ETag is only sent while its _ETAG row stands beside the strings, so strings that were
        // wiped are downloaded again even when the file is unchanged.
        Cursor etagRow = context.getContentResolver().query(I18nContract.I18nStrings.CONTENT_URI, null,
                "lang_key=? and lang_code=?", new String[]{"_ETAG", language.getCode()}, null);
        // A null cursor leaves the saved ETag as it is; only an empty result clears it.
        if (etagRow != null) {
            if (etagRow.getCount() == 0) {
                cacheEntry.setEtag(null);
            }
            etagRow.close();
        }

        // Final copy for the callback; every delete and insert below uses this language's code.
        final Language requested = language;
        HttpFetcher downloadTask = new HttpFetcher();
        // handle returns true without waiting for this fetch; all results are handled in the
        // callbacks.
        downloadTask.fetch(cacheEntry, new HttpFetcher.FetchListener() {
            @Override
            public void onRequestStart(String url, String etag) {
                timber.log.Timber.d("+++onRequest()");
            }

            @Override
            public void onResponse(String url, String etag, HttpResponse response) {
                timber.log.Timber.d("+++onSuccess()");
                timber.log.Timber.d("URL: " + url);
                timber.log.Timber.d("ETag: " + etag);
                timber.log.Timber.d("HttpResponse: " + response.toString());
                timber.log.Timber.d("Code: " + response.getStatusLine().getStatusCode());

                try {
                    switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK:
                            timber.log.Timber.d("Writing File");
                            cacheEntry.getCacheFile(context);

                            // Decompress Remote Content
                            GZIPInputStream inputStream = new GZIPInputStream(response.getEntity().getContent());

                            // Read Contents into memory
                            String content = AppUtils.readStream(inputStream);
                            JSONObject root = new JSONObject(content);

                            ContentResolver contentResolver = context.getContentResolver();

                            // Rows are written straight to the database rather than through the
                            // content resolver, so observers are notified by hand after the write.
                            LangDatabaseHelper langDatabaseHelper = new LangDatabaseHelper(context);
                            SQLiteDatabase sqLiteDatabase = langDatabaseHelper.getWritableDatabase();

                            try {
                                // If any insert throws, setTransactionSuccessful is never reached
                                // and endTransaction rolls back the delete as well, leaving the
                                // old strings in place.
                                sqLiteDatabase.beginTransaction();

                                // Delete all entries with chosen language
                                sqLiteDatabase.delete("i18n", "lang_code=?", new String[]{requested.getCode()});

                                Iterator<String> langKeys = root.keys(); // Get language keys
                                timber.log.Timber.d("Number of Records: " + String.valueOf(root.length()));
                                timber.log.Timber.d("Processing Language Strings");
                                while (langKeys.hasNext()) {
                                    ContentValues langValues = new ContentValues();

                                    String langKey = langKeys.next(); // Get key
                                    langValues.put("lang_key", langKey);
                                    langValues.put("lang_code", requested.getCode());
                                    langValues.put("lang_value", root.getString(langKey));
                                    // Two failures count here: insertOrThrow throwing SQLException
                                    // on a constraint error, and a returned row id of zero or
                                    // less.
                                    if (sqLiteDatabase.insertOrThrow("i18n", null, langValues) <= 0) {
                                        throw new SQLException("Failed to insert row into i18n");
                                    }
                                }
                                // Manually insert ETag
                                ContentValues langValues = new ContentValues();
                                langValues.put("lang_key", "_ETAG");
                                langValues.put("lang_code", requested.getCode());
                                langValues.put("lang_value", etag);
                                if (sqLiteDatabase.insertOrThrow("i18n", null, langValues) <= 0) {
                                    throw new SQLException("Failed to insert row into i18n");
                                }

                                sqLiteDatabase.setTransactionSuccessful();
                            } finally {
                                // The finally closes the database and helper on both success and
                                // failure; an exception still goes on to the outer catches.
                                sqLiteDatabase.endTransaction();
                                sqLiteDatabase.close();
                                langDatabaseHelper.close();
                                timber.log.Timber.d("Language Strings Processed");
                            }

                            // Remember the ETag for the next request, once the strings are stored
                            cacheEntry.setEtag(etag);
                            cacheEntry.save(context);

                            // Notify content change
                            contentResolver.notifyChange(
                                    I18nContract.I18nStrings.CONTENT_URI,
                                    null, // no observer to skip
                                    false // do not request a network sync
                            );

                            // Set Complete
                            EventManager.getInstance().triggerWithBundle(context.getApplicationContext(), EventType.I18N_DOWNLOAD_STATIC_COMPLETE, new Bundle());
                            break;
                        // 304 means the stored strings are current: nothing is written and no
                        // event is triggered.
                        case HttpStatus.SC_NOT_MODIFIED:
                            timber.log.Timber.i("File unmodified");
                            break;
                        // Other status codes are only logged and trigger no event.
                        default:
                            timber.log.Timber.i("Unhandled Return Code");
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    EventManager.getInstance().triggerWithBundle(context.getApplicationContext(), EventType.I18N_DOWNLOAD_STATIC_FAILED, new Bundle());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    EventManager.getInstance().triggerWithBundle(context.getApplicationContext(), EventType.I18N_DOWNLOAD_STATIC_FAILED, new Bundle());
                } catch (IOException e) {
                    e.printStackTrace();
                    EventManager.getInstance().triggerWithBundle(context.getApplicationContext(), EventType.I18N_DOWNLOAD_STATIC_FAILED, new Bundle());
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventManager.getInstance().triggerWithBundle(context.getApplicationContext(), EventType.I18N_DOWNLOAD_STATIC_FAILED, new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                    EventManager.getInstance().triggerWithBundle(context.getApplicationContext(), EventType.I18N_DOWNLOAD_STATIC_FAILED, new Bundle());
                }
            }

            @Override
            public void onError(Exception exception) {
                timber.log.Timber.d("+++onFailure()");
            }
        });
        return true;
    }
}
