/*
 * Stand-in for the push SDK's PIOEvent (outside code): a tracked event, e.g. "$ExplicitAppOpen".
 */
package com.evdenor.manager;

class PIOEvent {

    private final String eventName;

    PIOEvent(String eventName) {
        this.eventName = eventName;
    }

    String getEventName() {
        return eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
