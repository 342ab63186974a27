/*
 * Holds one game alert (ids, platform, activation and expiry dates, mission details, enemy level
 * range and rewards) and converts it from a string map or a JSONObject and back to JSON. Both
 * constructors fill fields only through the setters, so every timestamp passes through
 * setActivation or setExpiry, which turn second values into milliseconds, and every platform
 * string passes through Platform.fromId. toJson writes dates as milliseconds and the platform as
 * its id, which the JSON constructor reads back under the "activation", "expiry" and "platform"
 * keys.
 */
package com.belvorio.warframealerts.model;

import timber.log.Timber;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert {

    private String guid;
    private String version;
    private Platform platform;
    private Date activationDate;
    private Date expiryDate;
    private String missionType;
    private String faction;
    private String location;
    private int minEnemyLevel;
    private int maxEnemyLevel;
    private Reward rewards;

    /**
     * Set only by the JSON constructor when "registrationID" is present; toJson does not write it.
     */
    private String registrationId;


    public Alert(){

    }

    /**
     * Keys are lowercased before matching, so "pubDateUNIX" and "pubdateunix" reach the same case,
     * and unknown keys are ignored. Numbers are parsed with Long.valueOf and Integer.valueOf, so a
     * non-numeric value throws NumberFormatException out of the constructor. If the map holds both
     * names for a date, such as "activation" and "pubdateunix", whichever the map iterates last
     * wins.
     */
    public Alert(Map<String, String> map){
        for (Map.Entry<String, String> entry : map.entrySet()){
            switch (entry.getKey().toLowerCase()){
                case "guid":
                    setGuid(entry.getValue());
                    break;
                case "version":
                    setVersion(entry.getValue());
                    break;
                case "platform":
                    setPlatform(entry.getValue());
                    break;
                case "activation":
                case "pubdateunix":
                    setActivation(Long.valueOf(entry.getValue()));
                    break;
                case "expiry":
                case "expirydateunix":
                    setExpiry(Long.valueOf(entry.getValue()));
                    break;
                case "missiontype":
                    setMissionType(entry.getValue());
                    break;
                case "location":
                    setLocation(entry.getValue());
                    break;
                case "faction":
                    setFaction(entry.getValue());
                    break;
                case "minenemylevel":
                    setMinEnemyLevel(Integer.valueOf(entry.getValue()));
                    break;
                case "maxenemylevel":
                    setMaxEnemyLevel(Integer.valueOf(entry.getValue()));
                    break;
                case "rewards":
                    try {
                        setRewards(new Reward(entry.getValue()));
                    } catch (JSONException e) {
                        // A malformed rewards string is only printed, and rewards stays null.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * guid, version, platform, missionType, faction, location, both levels and rewards are
     * required, and a missing one makes getString, getInt or getJSONObject throw JSONException.
     * Dates are optional, and the names "pubDateUNIX" and "expiryDateUNIX" take precedence over
     * "activation" and "expiry".
     */
    public Alert(JSONObject json) throws JSONException {
        setGuid(json.getString("guid"));
        setVersion(json.getString("version"));
        // A date whose value is not a number is logged together with the whole JSON, and that date
        // stays null instead of failing the whole alert.
        try {
            if(json.has("pubDateUNIX")){
                setActivation(json.getLong("pubDateUNIX"));
            } else if (json.has("activation")){
                setActivation(json.getLong("activation"));
            }

        } catch (JSONException j){
            j.printStackTrace();
            Timber.d("JSON:" + json.toString());
        }
        try {
            if(json.has("expiryDateUNIX")){
                setExpiry(json.getLong("expiryDateUNIX"));
            } else if (json.has("expiry")){
                setExpiry(json.getLong("expiry"));
            }
        } catch (JSONException j) {
            j.printStackTrace();
            Timber.d("JSON:" + json.toString());
        }
        setPlatform(json.getString("platform"));
        setMissionType(json.getString("missionType"));
        setFaction(json.getString("faction"));
        setLocation(json.getString("location"));

        setMinEnemyLevel(json.getInt("minEnemyLevel"));
        setMaxEnemyLevel(json.getInt("maxEnemyLevel"));
        setRewards(new Reward(json.getJSONObject("rewards")));
        if(json.has("registrationID")){
            setRegistrationId(json.getString("registrationID"));
        }

    }

    public Alert setMinEnemyLevel(int minEnemyLevel) {
        this.minEnemyLevel = minEnemyLevel;
        return this;
    }


    /**
     * Example: 1500000000 is below 999999999999, so it becomes 1500000000000 ms, while
     * 1500000000000 is above it and is kept as it is. This lets both second-based fields and the
     * millisecond values that toJson writes be read back.
     */
    public Alert setActivation(long activation) {
        // Values below this threshold are taken as seconds and converted to milliseconds
        Long millis = activation;
        if (activation < 999999999999L) {
            millis = activation * 1000L;
        }
        return setActivationDate(new Date(millis));
    }

    public Alert setRewards(Reward rewards) {
        this.rewards = rewards;
        return this;
    }

    public Alert setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public Alert setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
        return this;
    }

    /**
     * Both dates must be set. A null date is logged to FirebaseCrash with the guid, reported, and
     * rethrown as JSONException, so callers handle only one exception type. Platform and rewards
     * must also be non-null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("guid", getGuid());
        json.put("version", getVersion());
        try {
            json.put("activation", getActivationDate().getTime());
            json.put("expiry", getExpiryDate().getTime());
        }catch (NullPointerException e){
            FirebaseCrash.log("Alert GUID: " + getGuid());
            FirebaseCrash.report(e);
            throw new JSONException(e.getMessage());
        }

        json.put("platform", getPlatform().getId());
        json.put("missionType", getMissionType());
        json.put("faction", getFaction());
        json.put("location", getLocation());
        json.put("minEnemyLevel", getMinEnemyLevel());
        json.put("maxEnemyLevel", getMaxEnemyLevel());
        json.put("rewards", getRewards().toJson());
        return json;
    }

    public Alert setMaxEnemyLevel(int maxEnemyLevel) {
        this.maxEnemyLevel = maxEnemyLevel;
        return this;
    }

    /**
     * Uses the same seconds-to-milliseconds rule as setActivation, applied to the expiry.
     */
    public Alert setExpiry(long expiry) {
        // Values below this threshold are taken as seconds and converted to milliseconds
        Long millis = expiry;
        if (expiry < 999999999999L) {
            millis = expiry * 1000L;
        }
        return setExpiryDate(new Date(millis));
    }

    public Alert setVersion(String version) {
        this.version = version;
        return this;
    }

    public Alert setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }


    public String getGuid() {
        return guid;
    }

    /**
     * Platform.fromId maps a null or unrecognised id to PC, so this never stores null.
     */
    public Alert setPlatform(String platform) {
        this.platform = Platform.fromId(platform);
        return this;
    }

    public String getVersion() {
        return version;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Alert setMissionType(String missionType) {
        this.missionType = missionType;
        return this;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public Alert setFaction(String faction) {
        this.faction = faction;
        return this;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public Alert setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getMissionType() {
        return missionType;
    }

    public Alert setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        return this;
    }

    public String getFaction() {
        return faction;
    }

    public String getLocation() {
        return location;
    }

    public int getMinEnemyLevel() {
        return minEnemyLevel;
    }

    public int getMaxEnemyLevel() {
        return maxEnemyLevel;
    }

    public Reward getRewards() {
        return rewards;
    }


}
