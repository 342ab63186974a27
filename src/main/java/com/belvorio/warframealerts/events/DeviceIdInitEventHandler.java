/*
 * Saves an empty device ID and then runs a new RequestDeviceIdEventHandler directly with the same
 * event type and bundle, so registration starts again from the reset ID.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.types.singleton.DeviceID;

public class DeviceIdInitEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType eventType, EventBundle eventBundle) {
        DeviceID.getInstance().setId("").save(context);
        new RequestDeviceIdEventHandler().handle(context, eventType, eventBundle);
        return true;
    }
}
