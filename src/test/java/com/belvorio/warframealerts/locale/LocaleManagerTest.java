/*
 * Checks how translated strings are downloaded into the string table and looked up. download runs
 * the static i18n retrieval handler directly for one language code. The English file is fetched
 * three times: an unchanged file, known by its stored ETag, is not written again, while a changed
 * one is. The German file is fetched once. LocaleManager lookups are then checked against the
 * table, the remote database fallback, the asynchronous listener and a key found nowhere.
 */
package com.belvorio.warframealerts.locale;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.events.RetrieveI18nEventHandler;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.types.Language;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocaleManagerTest extends AppTestCase {

    private static void download(Context context, String language) {
        EventBundle bundle = new EventBundle();
        // The language code travels to the handler in the event bundle under the Language key.
        bundle.putString("Language", language);
        new RetrieveI18nEventHandler().handle(context, EventType.I18N_DOWNLOAD_STATIC_INIT, bundle);
    }

    @Test
    public void stringsAreDownloadedOnceAndLookedUpThroughEachSource() throws Exception {
        // English has two keys and German one, so EN_ONLY is missing in German.
        writeData("i18n/language_v7.en.json", "{\"MT_SURVIVAL\":\"Survival\",\"EN_ONLY\":\"English only\"}");
        writeData("i18n/language_v7.de.json", "{\"MT_SURVIVAL\":\"Überleben\"}");
        Context app = RuntimeEnvironment.getApplication();

        // the gzip file is unpacked into the table with its ETag; unchanged, it is not sent again
        download(app, "en");
        // Three English rows: the two strings plus the _ETAG row, whose value is a quoted tag.
        assertEquals(3, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='en'"));
        assertEquals(1, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_key='_ETAG' AND lang_value LIKE '\"%\"'"));
        app.getContentResolver().delete(I18nContract.I18nStrings.CONTENT_URI, "lang_key='EN_ONLY'", null);
        // Deleting EN_ONLY and fetching the same file again leaves two rows, because the unchanged
        // file is not stored again.
        download(app, "en");
        assertEquals(2, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='en'"));
        // A changed file is stored in full: three strings plus the ETag row make four, EN_ONLY
        // included.
        writeData("i18n/language_v7.en.json", "{\"MT_SURVIVAL\":\"Survival\",\"EN_ONLY\":\"English only\",\"X\":\"x\"}");
        download(app, "en");
        assertEquals(4, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='en'"));
        download(app, "de");

        LocaleManager manager = LocaleManager.getInstance(app);
        // Lookup uses the last segment of a path key, so the full path and the bare key find the
        // same string.
        assertEquals("Survival", manager.lookup(Language.EN, "/Lotus/Language/MT_SURVIVAL"));
        assertEquals("Überleben", manager.lookup(Language.DE, "MT_SURVIVAL"));
        // missing in German: asked of the remote database, meanwhile the English string
        assertEquals("English only", manager.lookup(Language.DE, "EN_ONLY"));
        // Writing the German value to the remote database under language/de/EN_ONLY makes lookups
        // return it and stores it in exactly one table row.
        FirebaseDatabase.getInstance().getReference().child("language").child("de").child("EN_ONLY").setValue("Nur Englisch");
        waitFor(() -> "Nur Englisch".equals(manager.lookup(Language.DE, "EN_ONLY")));
        assertEquals(1, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='de' AND lang_key='EN_ONLY'"));
        // a remote string that changes again replaces its row
        FirebaseDatabase.getInstance().getReference().child("language").child("de").child("EN_ONLY").setValue("Nur auf Englisch");
        // A second remote change replaces that row rather than adding one.
        waitFor(() -> "Nur auf Englisch".equals(manager.lookup(Language.DE, "EN_ONLY")));
        assertEquals(1, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='de' AND lang_value='Nur auf Englisch'"));
        assertEquals(1, rows(app, I18nContract.I18nStrings.CONTENT_URI, "lang_code='de' AND lang_key='EN_ONLY'"));
        // a cached string is handed on under the last segment of its key
        final String[] heard = new String[1];
        // For a cached string onLocalized runs before lookupAsync returns, so heard can be checked
        // at once.
        manager.lookupAsync(Language.EN, "/Lotus/Language/MT_SURVIVAL", new LocaleStringListener() {
            @Override
            public void onMissing() {
            }

            @Override
            public void onLocalized(String value) {
                heard[0] = value;
            }
        });
        assertEquals("Survival", heard[0]);
        // nowhere to be found: the key's last segment
        assertEquals("NOWHERE", manager.lookup(Language.DE, "/Lotus/NOWHERE"));
    }
}
