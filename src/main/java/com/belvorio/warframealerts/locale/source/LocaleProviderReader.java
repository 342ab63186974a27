/*
 * Reads translated strings from the app's i18n content provider, one row per key and language
 * code, and copies each hit into LocaleCache. read checks the cache first, then queries the
 * provider. It returns only non-null values and throws LocaleNotFoundException when neither source
 * has one, including when a row exists whose value is null.
 */
package com.belvorio.warframealerts.locale.source;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleNotFoundException;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.util.AppUtils;

public class LocaleProviderReader {

    private final ContentResolver resolver;

    public LocaleProviderReader(Context context) {
        resolver = context.getContentResolver();
    }

    private LocaleProviderReader store(Language language, String key, String value) {
        LocaleCache.getInstance().put(language, key, value);

        return this;
    }

    private String toKey(String key) {
        // Strips leading slashes and turns the remaining slashes into underscores; for example
        // "//Lotus/Items/Foo" becomes "Lotus_Items_Foo".
        return key.replaceAll("^/+", "").replaceAll("/", "_");
    }

    private Cursor queryRow(Language language, String key) {
        return resolver.query(
                I18nContract.I18nStrings.CONTENT_URI,
                null,
                "lang_key=? and lang_code=?",
                new String[]{toKey(key), language.getCode()},
                null
        );
    }

    private String cached(Language language, String key) {
        return LocaleCache.getInstance().get(language, key);
    }

    public String read(Language language, String key) throws LocaleNotFoundException {
        String keyPiece = AppUtils.lastPathSegment(key);

        // A null placeholder in the cache does not count, so a pending key is still looked up in
        // the provider.
        if (LocaleCache.getInstance().hasValue(language, keyPiece))
            return cached(language, keyPiece);

        Cursor i18nStringsCursor = null;

        try {
            i18nStringsCursor = queryRow(language, keyPiece);

            if (i18nStringsCursor != null) {
                // Only the first row is read. With an empty result moveToFirst fails, and a
                // getCount of 0 skips ahead to the throw.
                i18nStringsCursor.moveToFirst();

                if (i18nStringsCursor.getCount() > 0 && i18nStringsCursor.getString(i18nStringsCursor.getColumnIndex("lang_value")) != null) {
                    // Storing the value and then reading it back returns the same value, now held
                    // in the cache.
                    return store(
                            language,
                            keyPiece,
                            i18nStringsCursor.getString(i18nStringsCursor.getColumnIndex("lang_value"))
                    )
                            .cached(language, keyPiece);
                } else if (i18nStringsCursor != null) {
                    i18nStringsCursor.close();
                }
            }
        } finally {
            if (i18nStringsCursor != null)
                i18nStringsCursor.close();
        }

        throw new LocaleNotFoundException(key);
    }
}
