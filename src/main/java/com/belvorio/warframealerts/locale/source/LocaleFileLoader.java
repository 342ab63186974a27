/*
 * Loads the English strings asset, a flat JSON object mapping keys to strings, into a map shared
 * by all instances. The map is filled only while it is empty, so the asset is read once per
 * process. An error while opening or parsing the asset is printed and leaves the map empty, so the
 * next construction tries again.
 */
package com.belvorio.warframealerts.locale.source;

import android.content.Context;

import com.belvorio.warframealerts.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleFileLoader {
    private static final Map<String, String> strings = new HashMap<>();

    public LocaleFileLoader(Context context) {
        load(context);
    }

    public LocaleFileLoader load(Context context) {
        synchronized (strings) {
            if (strings.size() == 0) {
                try {
                    String json = AppUtils.readStream(context.getAssets().open("language.en.json"));
                    JSONObject strings = new JSONObject(json);
                    Iterator<String> keys = strings.keys();

                    LocaleFileLoader.strings.clear();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        LocaleFileLoader.strings.put(key, strings.getString(key));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return this;
    }
}
