/*
 * Stateless static helpers used across the app; none keeps state between calls. The digest helpers
 * share one loop that hex-encodes the UTF-8 bytes of the input, and the ad and analytics helpers
 * read preferences through PrefReader or pass values to Firebase Analytics.
 */
package com.belvorio.warframealerts.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared across the app: hashing, stream and string handling, support mail, ad
 * visibility and analytics user properties.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String md5(String value) {
        // Result is 32 lowercase hex characters.
        return digest("MD5", value);
    }

    public static String hashString(String value) {
        // Result is 40 lowercase hex characters.
        return digest("SHA-1", value);
    }

    private static String digest(String algorithm, String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" on a byte prints it unsigned with a leading zero, so each byte gives
                // exactly two characters, e.g. -1 gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need no catch for an algorithm name fixed in this
            // class.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding the whole byte buffer at the end keeps a multi-byte character split across
            // two reads intact.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }

    public static String join(Iterable<String> values, String delimiter) {
        return TextUtils.join(delimiter, values);
    }

    /**
     * The text after the last "/", e.g. "/Lotus/Items/Mod" gives "Mod"; text without "/" is
     * returned as is.
     */
    public static String lastPathSegment(String value) {
        // A null value gives null, and a value ending in "/" gives "".
        return value == null ? null : value.substring(value.lastIndexOf('/') + 1);
    }

    /**
     * Opens a mail chooser with both ids in the body, so support can find this device.
     */
    public static void sendSupportEmail(Context context, RegistrationID registrationID, DeviceID deviceID) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_mail_subject));
        // A missing id shows as the text "null" in the mail body.
        mail.putExtra(Intent.EXTRA_TEXT, "DeviceID: " + deviceID.getId() + "\nRegistrationID: " + registrationID.getId());
        Intent chooser = Intent.createChooser(mail, context.getString(R.string.action_sendmail));
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void updateAdDisplay(Activity activity, AdView adView) {
        if (adView != null) {
            // GONE frees the ad's space in the layout; a null view is ignored.
            adView.setVisibility(PrefReader.areAdsDisabled(activity) ? View.GONE : View.VISIBLE);
        }
    }

    public static void logUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
