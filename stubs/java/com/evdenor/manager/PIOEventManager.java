/*
 * Stand-in for the push SDK's PIOEventManager (outside code): hands every tracked event to the
 * registered listeners, in the order they registered.
 */
package com.evdenor.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

enum PIOEventManager {
    INSTANCE;

    interface PIOEventListener {
        void onEventTracked(PIOEvent event);
    }

    private final List<PIOEventListener> listeners = new CopyOnWriteArrayList<>();

    void registerEventListener(PIOEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void trackEvent(PIOEvent event) {
        for (PIOEventListener listener : listeners) {
            listener.onEventTracked(event);
        }
    }
}
