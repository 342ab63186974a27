/*
 * Unit tests for the alert model and its helper types. The `json` and `expiringIn` helpers build
 * alerts with known fields and deadlines. The tests check how alerts are parsed from JSON objects
 * and from pushed string maps, and how an `AlertItem` survives a parcel round trip and a cursor
 * read. They also check the content operations an item produces, the remaining-time and progress
 * text, how reward bundles are ordered, and how pipe-separated names are shortened.
 */
package com.belvorio.warframealerts.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.database.MatrixCursor;
import android.os.Parcel;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.model.Alert;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.model.Reward;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlertItemTest extends AppTestCase {

    /**
     * The base JSON comes from the `alert` helper of `AppTestCase`; faction and the two dates are
     * then set on it, so callers choose whether the times are seconds or milliseconds.
     */
    private static JSONObject json(long activation, long expiry) throws Exception {
        return new JSONObject(alert("g1", "PS4", "MT_SPY", 0, 0))
                .put("faction", "FC_CORPUS").put("activation", activation).put("expiry", expiry);
    }

    private static AlertItem expiringIn(long seconds) {
        // The extra 500 ms keeps the whole-second count intact while the item reads the clock, so
        // `expiringIn(59)` is about 59.5 s away and still shows "59s".
        return new AlertItem().setActivation(new Date()).setExpiry(new Date(System.currentTimeMillis() + seconds * 1000L + 500L));
    }

    @Test
    public void alertJsonReadsSecondsOrMillisecondsAndBothRewardForms() throws Exception {
        Alert seconds = new Alert(json(1500000000L, 1500003600L));
        // Activation 1500000000 is taken as seconds and scaled by 1000 to 1500000000000 ms.
        assertEquals(1500000000000L, seconds.getActivationDate().getTime());
        // A value already in milliseconds is kept as it is, not multiplied again.
        assertEquals(1500003600000L, new Alert(json(1500000000000L, 1500003600000L)).getExpiryDate().getTime());
        // the UNIX-suffixed key wins over the plain one
        assertEquals(1600000000000L, new Alert(json(1500000000L, 1500003600L).put("pubDateUNIX", 1600000000L)).getActivationDate().getTime());
        assertEquals(Platform.PS4, seconds.getPlatform());

        // Reward items may be a `[name, count]` array or a `{name, count}` object, and both forms
        // are read into the same list.
        Reward reward = new Reward("{\"credits\":5,\"items\":[[\"/A/Item\",2],{\"name\":\"/B/Item\",\"count\":3}]}");
        assertEquals(2, reward.getItems().size());
        assertEquals(3, reward.getItems().get(1).getCount());

        Map<String, String> pushed = new HashMap<>();
        pushed.put("GUID", "m1");
        pushed.put("pubDateUNIX", "1500000000");
        pushed.put("rewards", "{\"credits\":9}");
        // Pushed maps hold only strings; the unknown platform "nowhere" falls back to
        // `Platform.PC`.
        pushed.put("platform", "nowhere");
        Alert fromMap = new Alert(pushed);
        assertEquals("m1", fromMap.getGuid());
        assertEquals(1500000000000L, fromMap.getActivationDate().getTime());
        assertEquals(9L, fromMap.getRewards().getCredits());
        assertEquals(Platform.PC, fromMap.getPlatform());
    }

    @Test
    public void itemKeepsMissionTypeAndFactionApartThroughEachForm() throws Exception {
        AlertItem item = new AlertItem(new Alert(json(1500000000L, 1500003600L)), SourcePath.CM);
        assertEquals("MT_SPY", item.getMissionType().getKey());
        assertEquals("FC_CORPUS", item.getFaction().getKey());
        // "SolNode94" is the location written by the `alert` helper, not by `json`.
        assertEquals("SolNode94", item.getLocation().getKey());

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or `createFromParcel` would
        // start reading after the written data.
        parcel.setDataPosition(0);
        AlertItem copy = AlertItem.CREATOR.createFromParcel(parcel);
        assertEquals("MT_SPY", copy.getMissionType().getKey());
        assertEquals(SourcePath.CM, copy.getSourcePath());
        assertEquals(item.getExpiry().getMillis(), copy.getExpiry().getMillis());

        MatrixCursor cursor = new MatrixCursor(new String[]{"guid", "platform", "activation", "expiry", "jsonData", "sourcepath"});
        // The cursor stores dates as millisecond strings and carries the item's own JSON, so
        // faction and mission type are rebuilt from `jsonData`.
        cursor.addRow(new Object[]{"g1", "XB1", "1500000000000", "1500003600000", item.getJsonData().toString(), "DOWNLOAD"});
        cursor.addRow(new Object[]{"g2", "PC", "1500000000000", "1500003600000", null, "DOWNLOAD"});
        cursor.moveToFirst();
        AlertItem row = new AlertItem(cursor);
        assertEquals("FC_CORPUS", row.getFaction().getKey());
        assertEquals(Platform.XB1, row.getPlatform());
        assertEquals(SourcePath.DOWNLOAD, row.getSourcePath());
        // The XB1 row's secondary id is expected to be "2".
        assertEquals("2", row.getSecondaryId());
        // the same guid is ordered by platform
        assertTrue(item.compare(item, row) < 0);
        // a row without JSON travels through a parcel too
        cursor.moveToNext();
        Parcel bare = Parcel.obtain();
        new AlertItem(cursor).writeToParcel(bare, 0);
        bare.setDataPosition(0);
        assertEquals("g2", AlertItem.CREATOR.createFromParcel(bare).getGuid());

        ContentProviderOperation update = item.toContentOperation(OperationType.UPDATE);
        assertTrue(update.isUpdate());
        // No back references are used, so resolving against an empty result array just yields the
        // values; an update leaves `guid` out, while an insert includes it.
        assertFalse(update.resolveValueBackReferences(new android.content.ContentProviderResult[0], 0).containsKey("guid"));
        assertEquals("g1", item.toContentOperation(OperationType.INSERT).resolveValueBackReferences(
                new android.content.ContentProviderResult[0], 0).getAsString("guid"));
    }

    @Test
    public void remainingTimeProgressAndExpiry() {
        // 90061 s = 86400 + 3600 + 60 + 1, which gives one day, one hour, one minute and one
        // second.
        assertEquals("1d 1h 1m 1s", expiringIn(90061).remainingText());
        // Exactly one day is expected as "24h 0s": the day unit is not used, and zero minutes are
        // dropped while zero seconds stay.
        assertEquals("24h 0s", expiringIn(86400).remainingText());
        assertEquals("59s", expiringIn(59).remainingText());
        assertEquals("EXPIRED", expiringIn(-5).remainingText());
        // A null expiry yields empty text and counts as expired.
        assertEquals("", new AlertItem().setExpiry((Date) null).remainingText());
        assertTrue(expiringIn(-5).isExpired());
        assertTrue(new AlertItem().setExpiry((Date) null).isExpired());
        assertFalse(expiringIn(60).isExpired());
        // 119 s is floored to whole minutes, giving "1m".
        assertEquals("1m", expiringIn(119).remainingMinutesText());

        long now = System.currentTimeMillis();
        // Activation 25 s ago and expiry 75 s ahead span 100 s, so 25 s elapsed is 25 %, and the
        // 75 s left round down to "1m".
        AlertItem quarter = new AlertItem().setActivation(new Date(now - 25000L)).setExpiry(new Date(now + 75000L));
        assertEquals(25, (int) quarter.getProgressPercent());
        assertEquals("1m", quarter.minutesText());
        assertEquals("No Data", new AlertDate((Date) null).formatDateTime());
        // Text that is not a number parses to null; "1500000000" is read as seconds.
        assertNull(AlertDate.parse("soon"));
        assertEquals(1500000000000L, AlertDate.parse("1500000000").getTime());
    }

    @Test
    public void rewardsCompareByCreditsStandingAndItems() {
        // The cases below show rewards compared first by credits, then by standing, then by items.
        AlertRewards a = new AlertRewards().setCredits(100L).addItem(new RewardItem("/X/Potato", 1));
        AlertRewards b = new AlertRewards().setCredits(200L);
        assertTrue(a.compareTo(b) < 0);
        assertTrue(new AlertRewards().setCredits(200L).setStanding(5L).compareTo(b) > 0);
        // At equal credits and standing, having an item ranks above having none.
        assertTrue(new AlertRewards().setCredits(200L).addItem(new RewardItem("/X/Potato", 1)).compareTo(b) > 0);
        AlertRewards twoPotatoes = new AlertRewards().setCredits(100L).addItem(new RewardItem("/X/Potato", 2));
        // The same item with a larger count ranks higher.
        assertTrue(a.compareTo(twoPotatoes) < 0);
        AlertRewards tomato = new AlertRewards().setCredits(100L).addItem(new RewardItem("/X/Tomato", 1));
        // Different item names give opposite results in each direction.
        assertTrue(a.compareTo(tomato) < 0 && tomato.compareTo(a) > 0);
        assertEquals(0, a.compareTo(new AlertRewards().setCredits(100L).addItem(new RewardItem("/X/Potato", 1))));
        // The item is described by the last segment of its path, followed by the credits.
        assertEquals("Potato, 100cr", a.describe(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    @Test
    public void splitTextPicksTheHeadlineParts() {
        // Names are split on "|"; the headline joins the first two parts only when there are
        // three, and text without a pipe is returned unchanged.
        assertEquals("Apollodorus", SplitText.firstPart("Apollodorus|Mercury|Survival"));
        assertEquals("Apollodorus, Mercury", SplitText.headlineOf("Apollodorus|Mercury|Survival"));
        assertEquals("Apollodorus", SplitText.headlineOf("Apollodorus|Mercury"));
        assertEquals("plain", SplitText.headlineOf("plain"));
        // A null input is expected to come back as the four-letter text "null".
        assertEquals("null", SplitText.firstPart(null));
    }
}
