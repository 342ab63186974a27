/*
 * Thrown when a locale source has no value for the requested key.
 */
package com.belvorio.warframealerts.locale;

public class LocaleNotFoundException extends Exception {
    public LocaleNotFoundException(String msg) { super(msg); }
}
