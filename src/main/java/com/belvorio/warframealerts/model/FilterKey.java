/*
 * Lists the filter categories, each tying a JSON key to a downloadable flag and a holder class,
 * and resolves a key string back to its constant. AlertFilters takes its JSON key names from here.
 */
package com.belvorio.warframealerts.model;

import com.belvorio.warframealerts.model.lists.FlagValue;
import com.belvorio.warframealerts.model.lists.IntValue;
import com.belvorio.warframealerts.model.lists.ItemList;
import com.belvorio.warframealerts.model.lists.StringCollection;
import com.belvorio.warframealerts.model.lists.StringList;

/**
 * Each entry pairs a JSON key with whether its catalog is downloaded and the holder class used for its value in AlertFilters.
 */
public enum FilterKey {
    AURA("aura",true, StringList.class),
    BLUEPRINT("blueprint", true, StringList.class),
    IGNORE_PLANETS("ignore_planets", false, StringCollection.class),
    ITEM("item", true, StringList.class),
    MINCREDITS("mincredits", false, IntValue.class),
    MOD("mod", true, StringList.class),
    NOCREDITONLY("nocreditonly", false, FlagValue.class),
    PLATFORM("platform", false, ItemList.class),
    RESOURCE("resource", true, StringList.class),
    STANCEMOD("stancemod", true, StringList.class),
    VERSION("version", false, IntValue.class);

    private String key;
    /**
     * True for the list categories (aura, blueprint, item, mod, resource, stancemod) and false for
     * the rest.
     */
    private Boolean downloadable;
    private Class type;

    FilterKey(String key, Boolean downloadable, Class type){
        this.key = key;
        this.downloadable = downloadable;
        this.type = type;
    }

    public String getKeyString(){
        return getKey();
    }

    public String getKey() {
        return key;
    }

    public Boolean isDownloadable() {
        return downloadable;
    }

    /**
     * Alias of lookupKey.
     */
    public static FilterKey fromKey(String key){
        return lookupKey(key);
    }

    /**
     * A linear scan over values() that ignores case, so "AURA" and "aura" both return AURA. An
     * unknown or null key returns null, so callers must check the result.
     */
    public static FilterKey lookupKey(String key){
        for(FilterKey k : FilterKey.values()){
            if(k.getKey().equalsIgnoreCase(key)){
                return k;
            }
        }
        return null;
    }

}
