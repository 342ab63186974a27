/*
 * Callback that EventManager runs on a worker thread when a registered event type fires.
 */
package com.belvorio.warframealerts.events;

import android.content.Context;

import com.belvorio.warframealerts.compat.EventBundle;

public interface EventHandler {
    boolean handle(Context context, EventType eventType, EventBundle eventBundle);
}
