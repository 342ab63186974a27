/*
 * Reads app settings (an ads flag, a code, a pebble flag and a version) from JSON, accepting
 * either booleans or numbers for the two flags, and writes them back with booleans for both flags.
 */
package com.belvorio.warframealerts.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private boolean ads;
    private int code;
    private boolean pebble;
    private String version;

    public AppConfig() {
    }

    public AppConfig(JSONObject json) throws JSONException {
        // The value is tried first as a boolean, then as a number, where only a value above zero
        // is true (1 gives true, 0 or -1 give false). If neither works, ads becomes false instead
        // of throwing.
        if (json.has("ads")) {
            try {
                setAds(json.getBoolean("ads"));
            } catch (JSONException jo) {
                // "ads" may also be sent as a number
                try {
                    if (json.getInt("ads") > 0) {
                        setAds(true);
                    } else {
                        setAds(false);
                    }
                } catch (JSONException ja) {
                    setAds(false);
                }

            }
        }
        if (json.has("code")) {
            setCode(json.getInt("code"));
        }
        if (json.has("pebble")) {
            // Pebble is read as a number, where any non-zero value is true, or as the boolean
            // that toJson writes.
            try {
                // A boolean value makes getInt throw, so control falls to getBoolean. A value that
                // is neither still throws out of the constructor.
                setPebbleFlag(json.getInt("pebble"));
            } catch (JSONException jp) {
                setPebble(json.getBoolean("pebble"));
            }
        }
        if (json.has("version")) {
            setVersion(json.getString("version"));
        }
    }

    public AppConfig setCode(int code) {
        this.code = code;
        return this;
    }

    public AppConfig setVersion(String version) {
        this.version = version;
        return this;
    }

    public AppConfig setAds(boolean ads) {
        this.ads = ads;
        return this;
    }

    /**
     * Both flags are written as booleans. The constructor accepts that on its first attempt for
     * ads and on its fallback for pebble.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ads", getAds());
        json.put("code", getCode());
        json.put("pebble", getPebble());
        json.put("version", getVersion());
        return json;
    }

    /**
     * Any non-zero value is true, including negatives, unlike ads, where only positive numbers
     * count.
     */
    public AppConfig setPebbleFlag(int flag) {
        if (flag == 0) {
            setPebble(false);
        } else {
            setPebble(true);
        }
        return this;
    }

    public AppConfig setPebble(boolean pebble) {
        this.pebble = pebble;
        return this;
    }

    public boolean getAds() {
        return ads;
    }

    public int getCode() {
        return code;
    }

    public boolean getPebble() {
        return pebble;
    }

    public String getVersion() {
        return version;
    }


}
