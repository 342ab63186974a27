/*
 * Fetches translated strings from the Firebase Realtime Database under language/<lowercase
 * code>/<key> and keeps them current with value listeners. Each arriving value is written to
 * LocaleCache and stored as a row of the local i18n table, where LocaleProviderReader can find it
 * later. An optional LocaleStringListener is then told the value. A null value in a non-fallback
 * language redirects the listener to a Language.fallback lookup through LocaleManager. Each
 * request leaves a null placeholder in the cache, which callers treat as pending.
 */
package com.belvorio.warframealerts.locale.source;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.locale.LocaleNotFoundException;
import com.belvorio.warframealerts.locale.LocaleStringListener;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.sync.provider.database.LangDatabaseHelper;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.util.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class FirebaseLocaleSync {
    /**
     * Holds at most one Firebase listener per language and key, and is guarded by synchronizing on
     * this map.
     */
    private final Map<Language, Map<String, ValueEventListener>> listeners = new HashMap<>();
    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    private final Context context;

    public FirebaseLocaleSync(Context context) {
        this.context = context;

        init(context);
    }

    private String toKey(String key) {
        return AppUtils.lastPathSegment(key);
    }

    private void insertRow(Language language, String key, String value) {
        timber.log.Timber.d("Adding to Language Provider[" + language.getCode() + "]: " + key);
        // A helper and database are opened for each call and closed in finally. A change
        // notification on the i18n content URI is also sent there, so observers re-query, even
        // when the insert failed.
        LangDatabaseHelper langDatabaseHelper = new LangDatabaseHelper(context);
        SQLiteDatabase db = langDatabaseHelper.getWritableDatabase();
        ContentResolver resolver = context.getContentResolver();

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("lang_key", toKey(key));
            values.put("lang_code", language.getCode());
            values.put("lang_value", value);

            // A value that changes again replaces the key's row; endTransaction in finally rolls
            // back a failed insert.
            db.delete("i18n", "lang_key=? AND lang_code=?", new String[]{toKey(key), language.getCode()});
            // insertOrThrow raises SQLException on failure. A row id of zero or less is also
            // treated as failure, which leaves the transaction unmarked so the delete is rolled
            // back as well.
            long rowId = db.insertOrThrow("i18n", null, values);
            if (rowId > 0) {
                db.setTransactionSuccessful();
            } else {
                throw new SQLException("Failed to insert row into i18n");
            }
        } finally {
            db.endTransaction();
            db.close();
            langDatabaseHelper.close();
            resolver.notifyChange(I18nContract.I18nStrings.CONTENT_URI, null, false);
        }
    }

    private ValueEventListener createListener(final Language language, final String key) {
        return createListener(language, key, null);
    }

    private ValueEventListener createListener(final Language language, final String key, final LocaleStringListener listener) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Firebase yields null when the node does not exist, which sends control to the
                // branches below.
                String value = (String) dataSnapshot.getValue();
                timber.log.Timber.d("updateCacheListener(%s, %s):onDataChange():%s", language.getCode(), key, value);

                // Firebase calls onDataChange with the current value and again on every change, so
                // the cache, the table and the listener are updated each time the remote string
                // changes.
                if (value != null) {
                    LocaleCache.getInstance().put(language, key, value);

                    insertRow(language, key, value);

                    if (listener != null)
                        listener.onLocalized(value);
                } else if (language != Language.fallback) {
                    timber.log.Timber.d("Requesting Default Language Key: %s", key);

                    // The listener is passed on, so the caller still receives the fallback string
                    // through the same callback.
                    LocaleManager.getInstance(context).lookupAsync(Language.fallback, key, listener);
                } else if (listener != null) {
                    listener.onMissing();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, such as one refused by database rules, reports the string as
                // missing.
                timber.log.Timber.d("updateCacheListener(%s, %s):onCancelled()", language.getCode(), key);

                if (listener != null)
                    listener.onMissing();
            }
        };
    }

    public FirebaseLocaleSync init(Context context) {
        return this;
    }

    // Always throws; the value arrives later through the cache listener.
    public String fetch(Language language, String key) throws LocaleNotFoundException {
        // The null placeholder makes LocaleCache.contains true for the key, which LocaleManager
        // reads as a request in flight.
        LocaleCache.getInstance().putIfAbsent(language, key, null);

        addListener(language, key, createListener(language, key));

        throw new LocaleNotFoundException(key);
    }

    public void subscribe(Language language, String key, LocaleStringListener listener) {
        timber.log.Timber.d("onStringLookup(" + language.getCode() + ", " + key + ")");
        LocaleCache.getInstance().putIfAbsent(language, key, null);

        addListener(language, key, createListener(language, key, listener));
    }

    public void addListener(Language language, String key, ValueEventListener valueEventListener) {
        synchronized (listeners) {
            // If a listener for this pair already exists, the new one is dropped. A later
            // subscribe for the same key therefore does not attach its LocaleStringListener.
            if (listeners.containsKey(language) && listeners.get(language).containsKey(key)) {
                timber.log.Timber.d("addDatabaseListener(%s, %s, ValueEventListener):Listener already exists", language.getCode().toLowerCase(), key);
            } else {
                if (!listeners.containsKey(language))
                    listeners.put(language, new HashMap<String, ValueEventListener>());

                listeners.get(language).put(key, valueEventListener);

                timber.log.Timber.d("addDatabaseListener(%s, %s, ValueEventListener):Adding Listener", language.getCode().toLowerCase(), key);
                // The path uses the lowercase code and the key's last path segment. Cache entries
                // and this map's keys use the key as given.
                database
                        .child("language")
                        .child(language.getCode().toLowerCase())
                        .child(toKey(key))
                        .addValueEventListener(valueEventListener);
                LocaleCache.getInstance().putIfAbsent(language, key, null);
            }
        }
    }
}
