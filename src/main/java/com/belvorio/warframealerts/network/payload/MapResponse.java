/*
 * Parses a keyed reply of localized texts. When a status is present and OK, each key of the "data"
 * object is shortened with AppUtils.lastPathSegment and mapped to a LocalizedText built from that
 * key's object.
 */
package com.belvorio.warframealerts.network.payload;

import com.belvorio.warframealerts.model.ApiResponse;
import com.belvorio.warframealerts.model.LocalizedText;
import com.belvorio.warframealerts.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapResponse {
    private Map<String, LocalizedText> items;
    private ApiResponse status;
    private JSONObject json;
    public MapResponse(JSONObject json) throws JSONException {
        this.json = json;
        parse(this.json);

    }

    /**
     * Works only after a successful parse has created the map; before that, items is null.
     */
    public MapResponse addItem(String key, LocalizedText item) {
        items.put(key, item);
        return this;
    }






    /**
     * items remains null when there is no "status" or it is not OK, so callers of getItems must
     * handle null, unlike with ListResponse. Keys that reduce to the same name overwrite each
     * other, and JSON key order is not fixed, so which entry survives is not defined.
     */
    public MapResponse parse(JSONObject json) throws JSONException {
        if (json.has("status")) {
            status = new ApiResponse(json);
            if(status.isOk()) {
                items = new HashMap<String, LocalizedText>();
                JSONObject data = json.getJSONObject("data");
                Iterator<String> itr = data.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    String name = AppUtils.lastPathSegment(key);
                    addItem(name, new LocalizedText(name, data.getJSONObject(key)));
                }
            }
        }

        return this;
    }


    public ApiResponse getStatus() {
        return status;
    }

    public Map<String, LocalizedText> getItems() {
        return items;
    }



}
