/*
 * Immutable holder for a single enabled flag, set once in the constructor.
 */
package com.belvorio.warframealerts.model.lists;

public class FlagValue {
    private boolean enabled;

    public FlagValue(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
