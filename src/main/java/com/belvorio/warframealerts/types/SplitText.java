/*
 * Treats translated text as pipe-separated fields and returns either the first field or a headline
 * built from the first two. The same rules exist as static helpers on raw strings and as overrides
 * on the translated key.
 */
package com.belvorio.warframealerts.types;

import android.content.Context;

public class SplitText extends LocalizedText {

    public SplitText(String key) {
        super(key);
    }

    /**
     * Splits at most once, so "A|B|C" gives "A". Text with no pipe is returned whole, and null
     * gives the literal string "null".
     */
    public static String firstPart(String value) {
        if (value != null) {
            String[] parts = value.split("\\|", 2);
            if (parts.length > 1) {
                return parts[0];
            } else {
                return value;
            }
        } else {
            return "null";
        }
    }

    /**
     * The limit of 3 keeps everything after the second pipe in the third part, so "A|B|C|D" gives
     * "A, B", "A|B" gives "A" and "A" stays "A".
     */
    public static String headlineOf(String value) {
        if (value != null) {
            String[] parts = value.split("\\|", 3);
            if (parts.length > 2) {
                return parts[0] + ", " + parts[1];
            } else if (parts.length > 1) {
                return parts[0];
            } else {
                return value;
            }
        } else {
            return "null";
        }
    }

    /**
     * Applies the same rule as firstPart to the translation returned by LocalizedText.getText.
     */
    @Override
    public String getText(Context context) {
        String text = super.getText(context);
        if (text != null) {
            String[] parts = text.split("\\|", 2);
            if (parts.length > 1) {
                return parts[0];
            } else {
                return text;
            }
        } else {
            return "null";
        }
    }

    /**
     * Applies the same rule as headlineOf to the translation.
     */
    public String getHeadline(Context context) {
        String text = super.getText(context);
        if (text != null) {
            String[] parts = text.split("\\|", 3);
            if (parts.length > 2) {
                return parts[0] + ", " + parts[1];
            } else if (parts.length > 1) {
                return parts[0];
            } else {
                return text;
            }
        } else {
            return "null";
        }
    }
}
