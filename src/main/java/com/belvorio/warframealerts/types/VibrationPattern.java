/*
 * Maps a stored pattern id to a vibration setting on a notification builder: DEFAULT defers to the
 * system vibration, and the other constants pass an explicit timing array.
 */
package com.belvorio.warframealerts.types;

import android.app.Notification;
import androidx.core.app.NotificationCompat;

import timber.log.Timber;

public enum VibrationPattern {
    DEFAULT(0, null),
    /**
     * The array alternates wait and vibrate durations in milliseconds, so this pattern lasts 1400
     * ms in total.
     */
    CLASSIC(1, new long[]{
            0,      // time till vibrate
            100,    // vibrate duration
            1000,   // sleep duration
            300      // vibrate duration
    }),
    SHORT(2, new long[]{
            0,      // time till vibrate
            300      // vibrate duration
    });

    private int patternId;
    private long[] pattern;

    VibrationPattern(int id, long[] pattern) {
        this.patternId = id;
        this.pattern = pattern;
    }

    public int getPatternId() {
        return patternId;
    }

    /**
     * A null pattern, as on DEFAULT, sets DEFAULT_VIBRATE instead of a custom array; in both cases
     * the same builder is returned for chaining.
     */
    public NotificationCompat.Builder applyPattern(NotificationCompat.Builder builder) {
        if (pattern != null) {
            Timber.d("Pattern is not null: " + toString());
            return builder.setVibrate(pattern);
        } else {
            Timber.d("Pattern is null: " + toString());
            return builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
    }

    /**
     * Unknown ids, such as 5, fall back to DEFAULT.
     */
    public static VibrationPattern fromId(int id) {
        for (VibrationPattern item : VibrationPattern.values()) {
            if (item.getPatternId() == id) return item;
        }
        return DEFAULT;
    }
}
