/*
 * Holds the id of the event whose screens are open, as one shared instance.
 */
package com.tapcrowd.app.utils;

/** The event whose screens are open. */
public final class CurrentEvent {

    private static final CurrentEvent INSTANCE = new CurrentEvent();

    /**
     * Null until a screen sets it. `ContainerActivity` sets it on each creation.
     */
    private String eventId;

    public static CurrentEvent getInstance() {
        return INSTANCE;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
