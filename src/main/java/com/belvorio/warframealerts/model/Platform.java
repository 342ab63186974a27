/*
 * Lists the supported platforms, each with an id, preference key, display label, sort order and
 * default flag. PC is the default both in its flag and in defaultPlatform.
 */
package com.belvorio.warframealerts.model;

public enum Platform {
    PC("PC", "pref_srvfilter_platform_pc", "PC", 1, true),
    PS4("PS4", "pref_srvfilter_platform_ps4", "Playstation 4", 2, false),
    XB1("XB1", "pref_srvfilter_platform_xb1", "Xbox One", 4, false);

    private String id;
    private String prefKey;
    private String label;
    private Integer sortOrder;
    private Boolean isDefault;

    Platform (String id, String prefKey, String label, Integer sortOrder, Boolean isDefault){
        this.id = id;
        this.prefKey = prefKey;
        this.label = label;
        this.sortOrder = sortOrder;
        this.isDefault = isDefault;
    }

    public static Platform defaultPlatform(){
        return Platform.PC;
    }

    /**
     * Ids are matched ignoring case, so "ps4" gives PS4. A null or unknown id falls back to PC
     * instead of returning null.
     */
    public static Platform fromId(String id){
        if(id != null) {
            for (Platform p : Platform.values()) {
                if (id.equalsIgnoreCase(p.getId()))
                    return p;
            }
        }
        return defaultPlatform();
    }

    public String getId() {
        return id;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public String getLabel() {
        return label;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    /**
     * Returns the label, so converting a Platform to a string shows "Xbox One" rather than "XB1".
     */
    @Override
    public String toString() {
        return getLabel();
    }
}
