/*
 * Lists each selectable planet with a string resource for its title, the key its preference is
 * stored under, and a minimum and maximum level. Only the preference key has a getter here.
 */
package com.belvorio.warframealerts.preferences;

import com.belvorio.warframealerts.R;

public enum Planet {

    /**
     * The arguments are title resource, preference key, minimum level, then maximum level, so
     * MERCURY spans levels 1 to 5 and PLUTO spans 25 to 35. The constructor takes the key before
     * the levels, which differs from the field order below.
     */
    MERCURY(R.string.pref_planet_mercury_title, "pref_planet_mercury", 1, 5),
    VENUS(R.string.pref_planet_venus_title, "pref_planet_venus", 3, 7),
    EARTH(R.string.pref_planet_earth_title, "pref_planet_earth", 6, 10),
    JUPITER(R.string.pref_planet_jupiter_title, "pref_planet_jupiter", 9, 14),
    MARS(R.string.pref_planet_mars_title, "pref_planet_mars", 9, 15),
    SATURN(R.string.pref_planet_saturn_title, "pref_planet_saturn", 9, 15),
    SEDNA(R.string.pref_planet_sedna_title, "pref_planet_sedna", 12, 18),
    EUROPA(R.string.pref_planet_europa_title, "pref_planet_europa", 15, 19),
    PHOBOS(R.string.pref_planet_phobos_title, "pref_planet_phobos", 15, 20),
    URANUS(R.string.pref_planet_uranus_title, "pref_planet_uranus", 15, 20),
    ERIS(R.string.pref_planet_eris_title, "pref_planet_eris", 15, 25),
    NEPTUNE(R.string.pref_planet_neptune_title, "pref_planet_neptune", 20, 28),
    CERES(R.string.pref_planet_ceres_title, "pref_planet_ceres", 23, 30),
    PLUTO(R.string.pref_planet_pluto_title, "pref_planet_pluto", 25, 35);

    /**
     * These fields are assigned only in the constructor in the code shown.
     */
    private int titleRes;
    private int minLevel;
    private int maxLevel;
    private String prefKey;

    Planet(int titleRes, String prefKey, int minLevel, int maxLevel) {
        this.titleRes = titleRes;
        this.prefKey = prefKey;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public String getPrefKey() {
        return prefKey;
    }
}
