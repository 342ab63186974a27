/*
 * Callback receiving a string found asynchronously, or notice that none exists.
 */
package com.belvorio.warframealerts.locale;

public interface LocaleStringListener {
    void onMissing();

    void onLocalized(String value);
}
