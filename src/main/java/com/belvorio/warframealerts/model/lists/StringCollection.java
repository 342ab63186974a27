/*
 * An ordered list of strings that converts to and from a JSON array without changing the values.
 * addValue appends and returns this so calls can be chained.
 */
package com.belvorio.warframealerts.model.lists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StringCollection {
    private List<String> values;

    public StringCollection() {
        values = new ArrayList();
    }

    public StringCollection(List<String> values) {
        // Keeps the given list itself, so addValue also changes the caller's list, and the
        // caller's changes show up here.
        this.values = values;
    }

    public StringCollection(JSONArray data) throws JSONException {
        this.values = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
            addValue(data.getString(i));
        }
    }

    public StringCollection addValue(String value) {
        values.add(value);
        return this;
    }

    public JSONArray toJsonArray() {
        // Each call builds a new array, so later additions do not appear in an earlier result.
        JSONArray array = new JSONArray();

        for (String value : getValues()) {
            array.put(value);
        }
        return array;
    }

    public List<String> getValues() {
        return values;
    }
}
