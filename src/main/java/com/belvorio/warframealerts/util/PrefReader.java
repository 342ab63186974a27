/*
 * Each method reads or writes one setting through the PreferencesHelper instance for the given
 * context, so values are read fresh on each call. The default passed with each read is what a
 * setting returns until the user changes it. The platform methods go through
 * AppDataBuilder.buildPlatformFilter(), so both share its enum order and its per-platform
 * defaults.
 */
package com.belvorio.warframealerts.util;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.types.AlertStyle;
import com.belvorio.warframealerts.types.VibrationPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed reads of the settings that res/xml/preferences.xml writes, with their defaults.
 */
public final class PrefReader {

    private PrefReader() {
    }

    private static PreferencesHelper prefs(Context context) {
        return PreferencesHelper.getInstance(context);
    }

    public static boolean shouldShowChangelog(Context context) {
        // True until markChangelogShown() has run once; the flag is never cleared here.
        return !prefs(context).getBoolean("internal_changelog_shown", false);
    }

    public static void markChangelogShown(Context context) {
        prefs(context).putBoolean("internal_changelog_shown", true);
    }

    public static boolean areAdsDisabled(Context context) {
        return prefs(context).getBoolean("pref_adv_disableads", false);
    }

    public static boolean isPlatformEnabled(Context context, Platform platform) {
        // A platform with no stored choice falls back to its own default.
        return prefs(context).getBoolean(platform.getPrefKey(), platform.getIsDefault());
    }

    /**
     * One key per enabled platform id, as the alert download reads it.
     */
    public static EventBundle getPlatformSettings(Context context) {
        EventBundle bundle = new EventBundle();
        // Only enabled platforms get a key; a disabled one is absent rather than false.
        for (Platform platform : AppDataBuilder.buildPlatformFilter(context).getItems()) {
            bundle.putBoolean(platform.getId(), true);
        }
        return bundle;
    }

    public static String getEnabledPlatformNames(Context context) {
        List<String> names = new ArrayList<>();
        for (Platform platform : AppDataBuilder.buildPlatformFilter(context).getItems()) {
            names.add(platform.getLabel());
        }
        // Labels are joined in enum order, e.g. labels "A" and "B" give "A, B"; no enabled
        // platform gives "".
        return AppUtils.join(names, ", ");
    }

    public static int getExpiredAlertsToKeep(Context context) {
        // Defaults to 50 when the setting was never changed.
        return prefs(context).getInt("pref_localfilter_pruneexpired", 50);
    }

    public static int getMinCredits(Context context) {
        // Defaults to 0.
        return prefs(context).getInt("pref_srvfilter_mincredits", 0);
    }

    public static boolean isNoCreditOnly(Context context) {
        return prefs(context).getBoolean("pref_srvfilter_nocreditonly", false);
    }

    public static AlertStyle getNotificationStyle(Context context) {
        // The stored int is mapped back through AlertStyle.fromId(); an unset value uses the
        // default style's id.
        return AlertStyle.fromId(prefs(context).getInt("pref_notification_style", AlertStyle.DEFAULT.getStyleId()));
    }

    /**
     * Empty means silent, as the settings screen shows it.
     */
    public static String getNotificationSound(Context context) {
        return prefs(context).getString("pref_notification_sound");
    }

    public static boolean isNotificationEnabled(Context context) {
        return prefs(context).getBoolean("pref_notification_enabled", true);
    }

    public static boolean isVibrateEnabled(Context context) {
        return prefs(context).getBoolean("pref_notification_vibrate", true);
    }

    public static VibrationPattern getVibrateStyle(Context context) {
        // Same mapping as the notification style, through VibrationPattern.fromId().
        return VibrationPattern.fromId(prefs(context).getInt("pref_notification_vibrate_style", VibrationPattern.DEFAULT.getPatternId()));
    }

    public static boolean isPebbleEnabled(Context context) {
        return prefs(context).getBoolean("pref_notification_pebble", false);
    }
}
