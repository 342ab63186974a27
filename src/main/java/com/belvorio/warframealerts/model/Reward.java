/*
 * Holds an alert's reward (credits, experience and a list of named item counts), parsed from a
 * JSON string or object and written back as JSON.
 */
package com.belvorio.warframealerts.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reward {

    private Long credits = 0L;
    private Long xp = 0L;
    private List<RewardItem> items = new ArrayList<RewardItem>();


    public Reward(){

    }
    public Reward(String json) throws JSONException {
        this(new JSONObject(json));
    }
    /**
     * credits is required, and getLong throws JSONException when it is missing. xp and items are
     * optional and default to 0 and an empty list.
     */
    public Reward(JSONObject json) throws JSONException{

        setCredits(json.getLong("credits"));

        if(json.has("xp")) {
            setXp(json.getLong("xp"));
        }
        if(json.has("items")) {
            // Items come either as {"name", "count"} objects or as [name, count] arrays
            for (int i = 0; i < json.getJSONArray("items").length(); i++) {
                // getJSONObject throws when the element is an array, so the catch then reads that
                // element as [name, count]. An object element is used as an object only when it
                // has "name".
                try {
                    JSONObject item = json.getJSONArray("items").getJSONObject(i);
                    if (item.has("name")) {
                        addItem(new RewardItem(item));
                    } else {
                        addItem(new RewardItem(json.getJSONArray("items").getJSONArray(i)));
                    }
                }catch (Exception e){
                    addItem(new RewardItem(json.getJSONArray("items").getJSONArray(i)));
                }
            }
        }
    }

    public Reward addItem(RewardItem item) {
        items.add(item);
        return this;
    }

    /**
     * Items are always written in array form, which the constructor reads back through its array
     * branch.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("credits", getCredits());
        json.put("xp", getXp());
        JSONArray jsonItems = new JSONArray();
        for(RewardItem item : getItems()){
            jsonItems.put(item.toJson());
        }
        json.put("items", jsonItems);

        return json;
    }

    public void setXp(long xp) {
        this.xp = xp;
    }

    public long getXp() {
        return xp;
    }

    public Reward setCredits(long credits) {
        this.credits = credits;
        return this;
    }

    public long getCredits() {
        return credits;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this reward.
     */
    public List<RewardItem> getItems() {
        return items;
    }
}
