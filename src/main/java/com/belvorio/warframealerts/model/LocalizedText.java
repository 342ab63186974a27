/*
 * Keeps a text key with an optional type and category taken from JSON. The category string is
 * resolved to a FilterKey ignoring case and is null when it is unknown or absent.
 */
package com.belvorio.warframealerts.model;

import com.belvorio.warframealerts.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedText {
    public static final String[] LANGUAGES = new String[]{"en", "de", "ru"};
    private String key;
    private String type;
    private FilterKey category;

    public LocalizedText(){

    }
    public LocalizedText(String key, JSONObject json) throws JSONException {
        this.key = key;
        if (json.has("type")) {
            this.type = json.getString("type");
        }
        if (json.has("category")){
            this.category = FilterKey.lookupKey(json.getString("category"));
        }
    }

    /**
     * Derived from the key alone through AppUtils.lastPathSegment; type and category play no part.
     */
    public String getLocalized(){
        return AppUtils.lastPathSegment(getKey());
    }

    public String getKey() {
        return key;
    }

    public FilterKey getCategory() {
        return category;
    }
}
