/*
 * Builds the model objects sent to the server, each call reading the current state afresh. Device
 * data comes from Build and the os.version system property, app data from the shared AppInfo and
 * PrefReader, and the filters from preferences plus the filter-element content provider. AppInfo
 * must be loaded before getAppConfig(), or the version name is null and the code 0. PrefReader
 * reuses buildPlatformFilter(), so the platform list here also drives its platform settings.
 */
package com.belvorio.warframealerts.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;

import com.belvorio.warframealerts.model.AlertFilters;
import com.belvorio.warframealerts.model.AppConfig;
import com.belvorio.warframealerts.model.DeviceInfo;
import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.model.lists.FlagValue;
import com.belvorio.warframealerts.model.lists.IntValue;
import com.belvorio.warframealerts.model.lists.ItemList;
import com.belvorio.warframealerts.model.lists.StringCollection;
import com.belvorio.warframealerts.model.lists.StringList;
import com.belvorio.warframealerts.preferences.Planet;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.singleton.AppInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the payload parts sent to the server: device, app and the client's filter settings.
 */
public final class AppDataBuilder {

    private AppDataBuilder() {
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo()
                .setDevice(Build.DEVICE)
                .setLanguage(Language.fromPreferences(context).getCode())
                .setModel(Build.MODEL)
                .setProduct(Build.PRODUCT)
                .setRelease(Build.VERSION.RELEASE)
                .setSdk(Build.VERSION.SDK_INT)
                .setVersion(System.getProperty("os.version"))
                .setVersionIncremental(Build.VERSION.INCREMENTAL);
    }

    public static AppConfig getAppConfig(Context context) {
        // Read once so the null check and the parse see the same value.
        String versionCode = AppInfo.getInstance().getVersionCode();
        // A missing code becomes 0; otherwise the stored text is parsed, e.g. "42" gives 42;
        // AppInfo writes it from an int, so the parse does not fail.
        return new AppConfig()
                .setAds(!PrefReader.areAdsDisabled(context))
                .setCode(versionCode == null ? 0 : Integer.parseInt(versionCode))
                .setPebble(PrefReader.isPebbleEnabled(context))
                .setVersion(AppInfo.getInstance().getVersionName());
    }

    public static ItemList buildPlatformFilter(Context context) {
        ItemList platforms = new ItemList();
        // Platforms are added in enum order, each only if its preference (or its default) is on;
        // none enabled gives an empty list.
        for (Platform platform : Platform.values()) {
            if (PrefReader.isPlatformEnabled(context, platform)) {
                platforms.addItem(platform);
            }
        }
        return platforms;
    }

    /**
     * Every filter is set: the selected catalog items per category, the ignored planets, the credit
     * settings, the platforms and the filter version.
     */
    public static AlertFilters buildClientSettings(Context context) {
        // A missing set reads as empty, so no planet is ignored.
        Set<String> ignored = PreferencesHelper.getInstance(context)
                .getStringSet("pref_srvfilter_ignoreplanets", new HashSet<String>());
        StringCollection ignorePlanets = new StringCollection();
        // Walking the enum rather than the stored set drops stored keys that match no planet and
        // fixes the order of the result to the enum's order.
        for (Planet planet : Planet.values()) {
            if (ignored.contains(planet.getPrefKey())) {
                ignorePlanets.addValue(planet.getPrefKey());
            }
        }
        return new AlertFilters()
                .setAura(selectedItems(context, FilterKey.AURA))
                .setBlueprint(selectedItems(context, FilterKey.BLUEPRINT))
                .setItem(selectedItems(context, FilterKey.ITEM))
                .setMod(selectedItems(context, FilterKey.MOD))
                .setResource(selectedItems(context, FilterKey.RESOURCE))
                .setStanceMod(selectedItems(context, FilterKey.STANCEMOD))
                .setIgnorePlanets(ignorePlanets)
                .setMinCredits(new IntValue(PrefReader.getMinCredits(context)))
                .setNoCreditOnly(new FlagValue(PrefReader.isNoCreditOnly(context)))
                .setPlatform(buildPlatformFilter(context))
                .setVersion(new IntValue(8));
    }

    private static StringList selectedItems(Context context, FilterKey category) {
        StringList list = new StringList();
        // Only the _ID column is read; each selected row's id becomes one value in the list, in
        // _ID order.
        Cursor cursor = context.getContentResolver().query(
                FilterElementContract.FilterElements.CONTENT_URI,
                new String[]{BaseColumns._ID},
                "filteritem_category=? AND selected=?",
                new String[]{category.getKeyString(), "1"},
                BaseColumns._ID);
        // A null cursor yields an empty list instead of an error.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.addValue(cursor.getString(0));
                }
            } finally {
                // Closed in finally so a failing read still releases the cursor.
                cursor.close();
            }
        }
        return list;
    }
}
