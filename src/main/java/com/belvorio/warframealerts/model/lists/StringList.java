/*
 * An ordered list of strings loaded from and written to a JSON array, with each value reduced by
 * AppUtils.lastPathSegment as it is added. toJsonArray therefore returns the reduced strings, not
 * the ones read in.
 */
package com.belvorio.warframealerts.model.lists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.belvorio.warframealerts.util.AppUtils;

public class StringList {
    private List<String> values;

    public StringList() {
        this.values = new ArrayList();
    }

    public StringList(JSONArray data) throws JSONException {
        this.values = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
            // Goes through addValue so values from JSON are reduced the same way as values added
            // directly.
            addValue(data.getString(i));
        }
    }

    public StringList addValue(String value) {
        this.values.add(AppUtils.lastPathSegment(value));
        return this;
    }

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (String value : getValues()) {
            array.put(value);
        }
        return array;
    }

    public List<String> getValues() {
        return this.values;
    }
}
