/*
 * Wraps the id read from the DeviceID singleton, captured once when constructed.
 */
package com.belvorio.warframealerts.model;

import com.belvorio.warframealerts.types.singleton.DeviceID;

public class DeviceId {

    private String value;

    public DeviceId(){

    }

    public DeviceId(DeviceID shared) {
        this.value = shared.getId();
    }

    public String getValue() {
        return value;
    }
}
