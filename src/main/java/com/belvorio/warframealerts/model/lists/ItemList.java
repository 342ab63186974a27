/*
 * An ordered list of Platform values that converts to and from a JSON array of platform ids. The
 * JSONArray constructor maps each string through Platform.fromId, and toJsonArray writes each
 * getId back in list order.
 */
package com.belvorio.warframealerts.model.lists;

import com.belvorio.warframealerts.model.Platform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemList {
    private List<Platform> items;

    public ItemList() {
        this.items = new ArrayList();
    }

    public ItemList(JSONArray data) throws JSONException {
        this.items = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
            addItem(Platform.fromId(data.getString(i)));
        }
    }

    /**
     * Returns this so additions can be chained.
     */
    public ItemList addItem(Platform platform) {
        this.items.add(platform);
        return this;
    }

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (Platform item : getItems()) {
            array.put(item.getId());
        }
        return array;
    }

    /**
     * Returns the live list, so changes made through it show up in toJsonArray.
     */
    public List<Platform> getItems() {
        return items;
    }
}
