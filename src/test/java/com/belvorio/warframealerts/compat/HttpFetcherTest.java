/*
 * Tests HttpFetcher's listener callbacks and SelectionBuilder's clause handling against the test
 * backend and an in-memory SQLite database. The fetch test records each listener callback as a
 * string, so a whole run of requests can be compared as one ordered list. The selection test seeds
 * three rows and counts the rows matched by query, update and delete.
 */
package com.belvorio.warframealerts.compat;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvorio.warframealerts.AppTestCase;

import org.apache.http.HttpResponse;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HttpFetcherTest extends AppTestCase {

    /**
     * Filled by the listener in call order, so the assertions check both which callbacks fire and
     * in what sequence.
     */
    private final List<String> calls = new ArrayList<>();

    private final HttpFetcher.FetchListener listener = new HttpFetcher.FetchListener() {
        @Override
        public void onRequestStart(String url, String etag) {
            calls.add("start");
        }

        @Override
        public void onResponse(String url, String etag, HttpResponse response) {
            // Records the status code together with the etag the fetcher reports. This shows
            // whether a request's etag is kept or replaced by the response's.
            calls.add(response.getStatusLine().getStatusCode() + " " + etag);
        }

        @Override
        public void onError(Exception exception) {
            calls.add("error");
        }
    };

    @Test
    public void missingFilesFailAndAnAnswerWithoutETagKeepsTheOldOne() throws Exception {
        // Only the French file is written, so the Japanese request that follows has nothing to
        // serve.
        writeData("i18n/language_v7.fr.json", "{}");
        new HttpFetcher().fetchUrl(backend.getBaseUrl() + "static/i18n/language_v7.ja.json.gz", null, listener);
        new HttpFetcher().fetchUrl(backend.getBaseUrl() + "alerts/PC", "\"old\"", listener);
        new HttpFetcher().fetchUrl("http://127.0.0.1:1/closed", null, listener);
        // The missing file and the closed port each go straight from start to error. The alerts
        // answer carries no ETag, so the "old" value passed in comes back unchanged.
        assertEquals("[start, error, start, 200 \"old\", start, error]", calls.toString());
        calls.clear();
        new HttpFetcher().fetchUrl(backend.getBaseUrl() + "static/i18n/language_v7.fr.json.gz", null, listener);
        // Drops the four-character "200 " prefix of the second entry, leaving the etag the server
        // sent for the French file.
        String etag = calls.get(1).substring(4);
        new HttpFetcher().fetchUrl(backend.getBaseUrl() + "static/i18n/language_v7.fr.json.gz", etag, listener);
        // Repeating the request with that etag ends in onError, not onResponse, so an unchanged
        // file never reaches the response callback.
        assertEquals("[start, 200 " + etag + ", start, error]", calls.toString());
    }

    @Test
    public void selectionJoinsClausesAndSkipsEmptyOnes() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (k TEXT, v TEXT)");
        for (String[] row : new String[][]{{"a", "1"}, {"a", "2"}, {"b", "1"}}) {
            ContentValues values = new ContentValues();
            values.put("k", row[0]);
            values.put("v", row[1]);
            db.insert("t", null, values);
        }
        // The null clause is skipped and the other two are combined, so only the row (a, 2)
        // matches.
        try (Cursor cursor = new SelectionBuilder().table("t").where("k=?", "a").where(null).where("v=?", "2").query(db, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        ContentValues change = new ContentValues();
        change.put("v", "9");
        // v=1 matches (a, 1) and (b, 1), so update reports 2 changed rows.
        assertEquals(2, new SelectionBuilder().table("t").where("v=?", "1").update(db, change));
        // The empty clause adds no condition, so delete removes all 3 rows.
        assertEquals(3, new SelectionBuilder().table("t").where("").delete(db));
    }
}
