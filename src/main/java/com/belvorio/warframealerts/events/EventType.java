/*
 * Lists the application's event types and carries each type's debounce settings for
 * EventManager.dispatch. The plain constructor disables debouncing. Three types use the second
 * constructor with a 30000 ms window, and two of them name a follow-up event that is dispatched in
 * place of a repeat inside that window.
 */
package com.belvorio.warframealerts.events;

public enum EventType {
    INIT_STARTUP,
    STARTUP_REGISTRATIONID_CHECK,
    STARTUP_COMPLETED,
    GCM_REGISTRATION_SUCCESS,
    GCM_REGISTRATION_FAILED,
    RETRIEVE_ALERTS_FROM_SERVER,
    UPLOAD_FILTERS_TO_SERVER,
    REGISTER_DEVICE_INIT,
    REGISTER_DEVICE_UPDATED,
    REGISTER_DEVICE_COMPLETE,
    DEVICEID_INVALIDATE,
    FILTER_UPDATE_COMPLETED,
    FILTER_UPDATE_DELAYED,
    /**
     * A follow-up must be declared above the constant that names it, since a constant's arguments
     * cannot refer to a constant declared later.
     */
    FILTER_UPDATE_INIT(Boolean.valueOf(true), Long.valueOf(30000), FILTER_UPDATE_DELAYED),
    ALERT_UPDATE_ABORTED,
    ALERT_UPDATE_COMPLETE,
    ALERT_UPDATE_PLATFORM(Boolean.valueOf(true), Long.valueOf(30000), ALERT_UPDATE_ABORTED),
    ALERT_UPDATE_INIT,
    ALERT_CLEAN_EXPIRED_INIT,
    ALERT_CLEAN_INIT,
    ALERT_CLEAN_COMPLETED,
    ALERT_CLEANALL_INIT,
    CATALOG_UPDATE_INIT,
    CATALOG_UPDATE_ABORTED,
    CATALOG_UPDATE_COMPLETE,
    /**
     * Debounced with no follow-up, so repeats within 30 s are dropped.
     */
    I18N_DOWNLOAD_STATIC_INIT(Boolean.valueOf(true), Long.valueOf(30000), null),
    I18N_DOWNLOAD_STATIC_FAILED,
    I18N_DOWNLOAD_STATIC_COMPLETE,
    I18N_REFRESH,
    I18N_CLEAR_CACHE,
    LOCALE_STRING_UPDATE,
    I18N_LOCALESTRING_LOOKUP,
    CUSTOM_STOP_SWIPE_REFRESH,
    CUSTOM_UPDATE_CATALOG_SORTNAME,
    ALERT_DISPLAY_NOTIFICATION,
    ALERT_CLEAR_EXPIRED_NOTIFICATION;

    private Boolean debounceEnabled;
    private Long debounceMillis;
    private EventType followUpEvent;

    private EventType() {
        // Boxed defaults keep the getters non-null for every constant.
        this.debounceEnabled = Boolean.valueOf(false);
        this.debounceMillis = Long.valueOf(0);
        this.followUpEvent = null;
    }

    private EventType(Boolean debounceEnabled, Long debounceMillis, EventType followUpEvent) {
        this.debounceEnabled = debounceEnabled;
        this.debounceMillis = debounceMillis;
        this.followUpEvent = followUpEvent;
    }

    public Boolean getDebounceEnabled() {
        return this.debounceEnabled;
    }

    public Long getDebounceMillis() {
        return this.debounceMillis;
    }

    public EventType getFollowUpEvent() {
        return this.followUpEvent;
    }
}
