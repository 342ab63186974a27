/*
 * Resolves a key to a translated string by trying, in order, the in-memory LocaleCache, the local
 * content provider and Firebase. When a language lacks the string it falls back to
 * Language.fallback. Keys are cut to their last path segment before any source is asked. lookup
 * answers synchronously and, because Firebase answers later, returns the fallback string or the
 * key in the meantime. lookupAsync delivers values to a LocaleStringListener, either at once from
 * the cache or provider, or later through a Firebase subscription. The single instance keeps the
 * context and language it was first created with.
 */
package com.belvorio.warframealerts.locale;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.AbstractEventHandler;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.locale.source.FirebaseLocaleSync;
import com.belvorio.warframealerts.locale.source.LocaleFileLoader;
import com.belvorio.warframealerts.locale.source.LocaleProviderReader;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.util.AppUtils;

public class LocaleManager extends AbstractEventHandler {
    private static LocaleManager instance = null;
    private Context context;
    private Language locale;
    private LocaleFileLoader fileLoader;
    private LocaleProviderReader providerReader;
    private FirebaseLocaleSync firebaseSync;

    private LocaleManager(Context context) {
        this.context = context;

        // The language is read only once, here, so translate keeps using it even if the preference
        // changes later.
        this.locale = Language.fromPreferences(context);
        this.fileLoader = new LocaleFileLoader(context);
        this.firebaseSync = new FirebaseLocaleSync(context);
        this.providerReader = new LocaleProviderReader(context);
    }

    public static LocaleManager getInstance(Context context) {
        if (instance == null)
            instance = new LocaleManager(context);

        return instance;
    }

    @Override
    public boolean handle(Context context, EventType type, EventBundle eventBundle) {
        return false;
    }

    public String translate(String key) {
        return lookup(locale, key);
    }

    public String lookup(Language language, String key) {
        String localeValue;
        String keyPiece = AppUtils.lastPathSegment(key);

        if (LocaleCache.getInstance().hasValue(language, keyPiece)) {
            localeValue = LocaleCache.getInstance().getOrDefault(language, keyPiece);
        } else if (LocaleCache.getInstance().contains(language, keyPiece) && language != Language.fallback && LocaleCache.getInstance().hasValue(Language.fallback, keyPiece)) {
            localeValue = lookup(Language.fallback, key);
        } else {
            try {
                // read either returns a non-null value that it has already stored in the cache, or
                // throws.
                localeValue = providerReader.read(language, keyPiece);

                if (localeValue == null)
                    LocaleCache.getInstance().putIfAbsent(language, keyPiece, localeValue);
                else
                    LocaleCache.getInstance().put(language, keyPiece, localeValue);
            } catch (LocaleNotFoundException pnfe) {
                timber.log.Timber.e("String not found in provider: %s/%s", language.getCode(), keyPiece);

                try {
                    // fetch only registers a Firebase listener that fills the cache later and then
                    // throws, so control always continues in the catch below.
                    localeValue = firebaseSync.fetch(language, keyPiece);

                    LocaleCache.getInstance().put(language, keyPiece, localeValue);
                } catch (LocaleNotFoundException fnfe) {
                    timber.log.Timber.e("String not found in firebase: %s/%s", language.getCode(), keyPiece);

                    // For example, a key missing in a non-fallback language resolves through the
                    // fallback language, and when the fallback also misses, the bare key is
                    // returned.
                    localeValue = language != Language.fallback
                            ? lookup(Language.fallback, keyPiece)
                            : keyPiece;
                }
            }
        }

        return localeValue;
    }

    public void lookupAsync(Language language, String key, LocaleStringListener listener) {
        String localeValue;
        String keyPiece = AppUtils.lastPathSegment(key);
        timber.log.Timber.i("onStringValue(%s, %s, LocaleStringListener)", language.getCode(), keyPiece);

        if (LocaleCache.getInstance().hasValue(language, keyPiece)) {
            timber.log.Timber.i("onStringValue(%s, %s, LocaleStringListener):Valid Key", language.getCode(), keyPiece);

            if (listener != null)
                listener.onLocalized(LocaleCache.getInstance().getOrDefault(language, keyPiece));
        } else if (LocaleCache.getInstance().contains(language, keyPiece) && language != Language.fallback && LocaleCache.getInstance().hasValue(Language.fallback, keyPiece)) {
            lookupAsync(Language.fallback, keyPiece, listener);
        } else {
            try {
                localeValue = providerReader.read(language, keyPiece);

                if (localeValue == null)
                    LocaleCache.getInstance().putIfAbsent(language, keyPiece, localeValue);
                else
                    LocaleCache.getInstance().put(language, keyPiece, localeValue);

                if (listener != null)
                    listener.onLocalized(localeValue);
            } catch (LocaleNotFoundException pnfe) {
                timber.log.Timber.e("String not found in provider: %s/%s", language.getCode(), keyPiece);

                // Before subscribing, the fallback value is pulled from the provider into the
                // cache. While the Firebase request for this language is pending, later lookups
                // can then take the second branch and return that value.
                if (language != Language.fallback) {
                    try {
                        localeValue = providerReader.read(Language.fallback, keyPiece);
                        LocaleCache.getInstance().put(Language.fallback, keyPiece, localeValue);
                    } catch (LocaleNotFoundException pnfe2) {
                        // a missing fallback value is not an error here
                    }
                }

                firebaseSync.subscribe(language, keyPiece, listener);
            }
        }
    }
}
