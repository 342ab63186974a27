/*
 * One reward entry: an item name and a count, read from either a [name, count] array or a {name,
 * count} object and always written back in the array form.
 */
package com.belvorio.warframealerts.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardItem {
    private String name;
    private int count;

    public RewardItem(){

    }

    /**
     * Index 0 must hold the name and index 1 an integer count.
     */
    public RewardItem(JSONArray json) throws JSONException {
        name = json.getString(0);
        count = json.getInt(1);
    }

    public RewardItem(JSONObject json) throws JSONException {
        name = json.getString("name");
        count = json.getInt("count");
    }

    public JSONArray toJson(){
        JSONArray json = new JSONArray();
        json.put(getName());
        json.put(getCount());
        return json;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

}
