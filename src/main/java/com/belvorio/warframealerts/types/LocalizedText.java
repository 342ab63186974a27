/*
 * Wraps a translation key and resolves it to display text through LocaleManager, either
 * synchronously with getText or into a TextView with loadInto.
 */
package com.belvorio.warframealerts.types;

import android.content.Context;
import android.widget.TextView;

import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.locale.LocaleStringListener;
import com.belvorio.warframealerts.util.AppUtils;

public class LocalizedText {

    protected final String key;

    public LocalizedText(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getText(Context context) {
        return LocaleManager.getInstance(context).translate(key);
    }

    /**
     * Shows the cached string (or its default) at once, then starts an async lookup that replaces
     * it when the translation arrives. If the string is missing, the cached text stays. Exceptions
     * from setText in either step are printed and swallowed.
     */
    public void loadInto(Context context, final TextView textView) {
        Language currentLang = Language.fromPreferences(context);
        try {
            textView.setText(LocaleCache.getInstance().getOrDefault(currentLang, getKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocaleManager.getInstance(context).lookupAsync(currentLang, getKey(), new LocaleStringListener() {
            @Override
            public void onLocalized(String result) {
                try {
                    textView.setText(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMissing() { }
        });
    }

    /**
     * Returns the key's last path segment, the same form FilterItem stores as its id.
     */
    public String getEncodedKey() {
        return AppUtils.lastPathSegment(key);
    }

    /**
     * Always throws, so display text must come from getText or getKey, not from string
     * concatenation or other implicit toString calls.
     */
    @Override
    public String toString() throws NoSuchMethodError {
        throw new NoSuchMethodError();
    }
}
