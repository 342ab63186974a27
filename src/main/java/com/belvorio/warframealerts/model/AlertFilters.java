/*
 * Holds alert filter settings and converts them to and from JSON: lists of wanted auras,
 * blueprints, items, mods, resources and stance mods, ignored planets, a minimum credit amount, a
 * no-credit-only flag, platforms and a version number. The key constants come straight from
 * FilterKey, so the names used here always match that enum's keys. The JSON constructor sets only
 * the fields whose keys are present and leaves the rest null. toJson writes every field, so a
 * partly filled object must be completed through the chained setters before it can be serialized.
 */
package com.belvorio.warframealerts.model;

import com.belvorio.warframealerts.model.lists.FlagValue;
import com.belvorio.warframealerts.model.lists.IntValue;
import com.belvorio.warframealerts.model.lists.ItemList;
import com.belvorio.warframealerts.model.lists.StringCollection;
import com.belvorio.warframealerts.model.lists.StringList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFilters {

    /**
     * These are resolved once, at class initialisation, from FilterKey, so changing a key string
     * there changes the JSON names read and written here.
     */
    public static final String AURA_KEY = FilterKey.AURA.getKey();
    public static final String BLUEPRINT_KEY = FilterKey.BLUEPRINT.getKey();
    public static final String IGNORE_PLANETS_KEY = FilterKey.IGNORE_PLANETS.getKey();
    public static final String ITEM_KEY = FilterKey.ITEM.getKey();
    public static final String MINCREDITS_KEY =  FilterKey.MINCREDITS.getKey();
    public static final String MOD_KEY = FilterKey.MOD.getKey();
    public static final String NOCREDITONLY_KEY = FilterKey.NOCREDITONLY.getKey();
    public static final String PLATFORM_KEY = FilterKey.PLATFORM.getKey();
    public static final String RESOURCE_KEY = FilterKey.RESOURCE.getKey();
    public static final String STANCEMOD_KEY = FilterKey.STANCEMOD.getKey();
    public static final String VERSION_KEY = FilterKey.VERSION.getKey();

    /**
     * Each field stays null until it is set by the JSON constructor or its setter.
     */
    private StringList aura;
    private StringList blueprint;
    /**
     * ignorePlanets uses StringCollection and platform uses ItemList rather than StringList,
     * matching the holder classes that FilterKey lists for those keys.
     */
    private StringCollection ignorePlanets;
    private StringList item;
    private IntValue minCredits;
    private StringList mod;
    private FlagValue noCreditOnly;
    private ItemList platform;
    private StringList resource;
    private StringList stanceMod;
    private IntValue version;

    public AlertFilters(){

    }

    /**
     * Array keys are read with getJSONArray, so a present key whose value is not an array throws
     * JSONException and aborts the whole parse. The same holds when mincredits or version is not
     * an integer or nocreditonly is not a boolean.
     */
    public AlertFilters(JSONObject json) throws JSONException{
        if(json.has(AURA_KEY)){
            setAura(new StringList(json.getJSONArray(AURA_KEY)));
        }

        if(json.has(BLUEPRINT_KEY)){
            setBlueprint(new StringList(json.getJSONArray(BLUEPRINT_KEY)));
        }

        if(json.has(ITEM_KEY)){
            setItem(new StringList(json.getJSONArray(ITEM_KEY)));
        }

        if(json.has(MOD_KEY)){
            setMod(new StringList(json.getJSONArray(MOD_KEY)));
        }

        if(json.has(RESOURCE_KEY)){
            setResource(new StringList(json.getJSONArray(RESOURCE_KEY)));
        }

        if(json.has(STANCEMOD_KEY)){
            setStanceMod(new StringList(json.getJSONArray(STANCEMOD_KEY)));
        }

        if(json.has(IGNORE_PLANETS_KEY)){
            setIgnorePlanets(new StringCollection(json.getJSONArray(IGNORE_PLANETS_KEY)));
        }

        // The minimum is wrapped in IntValue rather than kept as an int, so a filter that is
        // absent (null) stays distinct from a minimum of zero.
        if(json.has(MINCREDITS_KEY)){
            setMinCredits(new IntValue(json.getInt(MINCREDITS_KEY)));
        }

        if(json.has(NOCREDITONLY_KEY)){
            setNoCreditOnly(new FlagValue(json.getBoolean(NOCREDITONLY_KEY)));
        }

        if(json.has(PLATFORM_KEY)){
            setPlatform(new ItemList(json.getJSONArray(PLATFORM_KEY)));
        }

        if(json.has(VERSION_KEY)){
            setVersion(new IntValue(json.getInt(VERSION_KEY)));
        }
    }

    /**
     * Setters return this so calls can be chained, as in new AlertFilters().setAura(a).setMod(m).
     */
    public AlertFilters setNoCreditOnly(FlagValue noCreditOnly) {
        this.noCreditOnly = noCreditOnly;
        return this;
    }

    public AlertFilters setAura(StringList aura) {
        this.aura = aura;
        return this;
    }

    public AlertFilters setMinCredits(IntValue minCredits) {
        this.minCredits = minCredits;
        return this;
    }

    public AlertFilters setIgnorePlanets(StringCollection ignorePlanets) {
        this.ignorePlanets = ignorePlanets;
        return this;
    }

    public AlertFilters setPlatform(ItemList platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Every getter result is dereferenced, so all eleven fields must be set before this is called.
     * The scalar holders are unwrapped to plain values with getValue and getEnabled, matching how
     * the constructor reads them with getInt and getBoolean.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(AURA_KEY, getAura().toJsonArray());
        json.put(BLUEPRINT_KEY, getBlueprint().toJsonArray());
        json.put(ITEM_KEY, getItem().toJsonArray());
        json.put(MOD_KEY, getMod().toJsonArray());
        json.put(RESOURCE_KEY, getResource().toJsonArray());
        json.put(STANCEMOD_KEY, getStanceMod().toJsonArray());
        json.put(IGNORE_PLANETS_KEY, getIgnorePlanets().toJsonArray());
        json.put(MINCREDITS_KEY, getMinCredits().getValue());
        json.put(NOCREDITONLY_KEY, getNoCreditOnly().getEnabled());
        json.put(PLATFORM_KEY, getPlatform().toJsonArray());
        json.put(VERSION_KEY, getVersion().getValue());

        return json;
    }


    public StringList getAura() {
        return aura;
    }

    public AlertFilters setBlueprint(StringList blueprint) {
        this.blueprint = blueprint;
        return this;
    }

    public StringList getBlueprint() {
        return blueprint;
    }

    public AlertFilters setItem(StringList item) {
        this.item = item;
        return this;
    }

    public StringList getItem() {
        return item;
    }

    public AlertFilters setMod(StringList mod) {
        this.mod = mod;
        return this;
    }

    public StringList getMod() {
        return mod;
    }

    public AlertFilters setResource(StringList resource) {
        this.resource = resource;
        return this;
    }

    public StringList getResource() {
        return resource;
    }

    public AlertFilters setStanceMod(StringList stanceMod) {
        this.stanceMod = stanceMod;
        return this;
    }

    public StringCollection getIgnorePlanets() {
        return ignorePlanets;
    }

    public IntValue getMinCredits() {
        return minCredits;
    }

    public FlagValue getNoCreditOnly() {
        return noCreditOnly;
    }

    public ItemList getPlatform() {
        return platform;
    }

    public StringList getStanceMod() {
        return stanceMod;
    }

    public AlertFilters setVersion(IntValue version) {
        this.version = version;
        return this;
    }

    public IntValue getVersion() {
        return version;
    }
}
