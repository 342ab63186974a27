/*
 * Immutable holder for one int, set once in the constructor.
 */
package com.belvorio.warframealerts.model.lists;

public class IntValue {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
