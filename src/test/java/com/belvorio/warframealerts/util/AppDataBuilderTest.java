/*
 * Tests for reading preferences, building the client settings, and parsing server responses. The
 * `element` helper writes rows through the content resolver, so `AppDataBuilder` reads filter
 * selections the way the app stores them. The first test checks `PrefReader` defaults and how
 * invalid stored strings fall back. The second builds the filter JSON and wraps it in a
 * `SyncRequest`. The third checks that response payloads are read only when their status allows
 * it.
 */
package com.belvorio.warframealerts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.model.AlertFilters;
import com.belvorio.warframealerts.model.AppConfig;
import com.belvorio.warframealerts.network.payload.ConfigResponse;
import com.belvorio.warframealerts.network.payload.ListResponse;
import com.belvorio.warframealerts.network.payload.MapResponse;
import com.belvorio.warframealerts.network.payload.SyncRequest;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.AlertStyle;
import com.belvorio.warframealerts.types.VibrationPattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

public class AppDataBuilderTest extends AppTestCase {

    /**
     * Adds one filter element row; `selected` is 1 when the item is chosen and 0 when it is not.
     */
    private static void element(Context context, String id, String category, int selected) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("filteritem_category", category);
        values.put("selected", selected);
        context.getContentResolver().insert(FilterElementContract.FilterElements.CONTENT_URI, values);
    }

    @Test
    public void settingsAreReadWithTheirDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        // With nothing stored, the enabled platforms are just "PC" and the notification style is
        // `CLASSIC`.
        assertEquals("PC", PrefReader.getEnabledPlatformNames(app));
        assertEquals(AlertStyle.CLASSIC, PrefReader.getNotificationStyle(app));
        prefs.putString("pref_srvfilter_mincredits", "1500");
        // "many" is not a number, so the expired-alert count falls back to 50; the unknown style
        // "7" and vibrate style "1" both resolve to `CLASSIC`.
        prefs.putString("pref_localfilter_pruneexpired", "many");
        prefs.putString("pref_notification_style", "7");
        prefs.putString("pref_notification_vibrate_style", "1");
        prefs.putBoolean("pref_srvfilter_platform_pc", false);
        prefs.putBoolean("pref_srvfilter_platform_xb1", true);
        assertEquals(1500, PrefReader.getMinCredits(app));
        assertEquals(50, PrefReader.getExpiredAlertsToKeep(app));
        assertEquals(AlertStyle.CLASSIC, PrefReader.getNotificationStyle(app));
        assertEquals(VibrationPattern.CLASSIC, PrefReader.getVibrateStyle(app));
        // Turning PC off and XB1 on leaves only the display name "Xbox One", and only the "XB1"
        // key in the platform settings.
        assertEquals("Xbox One", PrefReader.getEnabledPlatformNames(app));
        assertTrue(PrefReader.getPlatformSettings(app).hasKey("XB1"));
        assertTrue(!PrefReader.getPlatformSettings(app).hasKey("PC"));
    }

    @Test
    public void clientSettingsCarryEveryFilter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only rows with `selected` 1 reach the filters; "OrokinCell" is stored but left out.
        element(app, "Alertium", "resource", 1);
        element(app, "OrokinCell", "resource", 0);
        element(app, "EnemyRadar", "aura", 1);
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        // "moon" lacks the "pref_planet_" prefix and is expected to be dropped.
        prefs.putStringSet("pref_srvfilter_ignoreplanets", new HashSet<>(Arrays.asList("pref_planet_pluto", "pref_planet_earth", "moon")));
        prefs.putString("pref_srvfilter_mincredits", "900");
        prefs.putBoolean("pref_srvfilter_nocreditonly", true);
        prefs.putBoolean("pref_srvfilter_platform_ps4", true);

        JSONObject filters = AppDataBuilder.buildClientSettings(app).toJson();
        assertEquals("[\"Alertium\"]", filters.getJSONArray("resource").toString());
        assertEquals("[\"EnemyRadar\"]", filters.getJSONArray("aura").toString());
        // A category with no selected rows still appears as an empty array.
        assertEquals("[]", filters.getJSONArray("mod").toString());
        // The kept planets come out sorted, so earth precedes pluto whatever order the set holds
        // them in.
        assertEquals("[\"pref_planet_earth\",\"pref_planet_pluto\"]", filters.getJSONArray("ignore_planets").toString());
        assertEquals(900, filters.getInt("mincredits"));
        assertTrue(filters.getBoolean("nocreditonly"));
        // PC stays on by its default, and PS4 is added by its flag.
        assertEquals("[\"PC\",\"PS4\"]", filters.getJSONArray("platform").toString());

        JSONObject request = new SyncRequest("", AppDataBuilder.getDeviceInfo(app), AppDataBuilder.getAppConfig(app),
                new AlertFilters(filters).setVersion(new com.belvorio.warframealerts.model.lists.IntValue(3))).toJson();
        assertEquals(8, request.getJSONObject("filters").getInt("version"));
        assertEquals(1, request.getJSONObject("app").getInt("code"));
        // The app section written into the request reads back through `AppConfig` with the same
        // code.
        assertEquals(1, new AppConfig(request.getJSONObject("app")).getCode());
        assertEquals("en", request.getJSONObject("os").getString("language"));
    }

    @Test
    public void serverAnswersAreReadOnlyWhenTheirStatusIsOk() throws Exception {
        // An error status still exposes its code and message.
        ConfigResponse refused = new ConfigResponse(new JSONObject("{\"status\":\"error\",\"code\":\"NO_DEVICE\",\"message\":\"missing\"}"));
        assertEquals("NO_DEVICE", refused.getStatus().getCode());
        assertEquals("missing", refused.getStatus().getMessage());
        try {
            // Status "ok" in lower case is accepted, and the parser then needs `_rev`, so a data
            // object without it throws `JSONException`.
            new ConfigResponse(new JSONObject("{\"status\":\"ok\",\"data\":{}}"));
            fail("a config without _rev");
        } catch (JSONException expected) {
        }
        // A status that is not OK yields an empty item list rather than null.
        assertEquals(0, new ListResponse(new JSONObject("{\"status\":\"down\"}")).getItems().size());

        MapResponse catalog = new MapResponse(new JSONObject("{\"status\":\"OK\",\"data\":{\"/Lotus/Mods/Aura/EnemyRadar\":"
                + "{\"type\":\"mod\",\"category\":\"AURA\"},\"/Lotus/Items/Alertium\":{}}}"));
        // Catalog keys are shortened to their last path segment, and "AURA" maps to
        // `FilterKey.AURA`.
        assertEquals(com.belvorio.warframealerts.model.FilterKey.AURA, catalog.getItems().get("EnemyRadar").getCategory());
        // An entry without a category gets a null category.
        assertNull(catalog.getItems().get("Alertium").getCategory());
        // Without a status, `MapResponse` leaves its items null, unlike `ListResponse`, which
        // gives an empty list.
        assertNull(new MapResponse(new JSONObject("{\"data\":{}}")).getItems());
    }
}
