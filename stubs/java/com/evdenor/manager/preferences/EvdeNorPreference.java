/*
 * Stand-in for the push SDK's EvdeNorPreference (outside code): a declared user preference and
 * its value.
 */
package com.evdenor.manager.preferences;

public class EvdeNorPreference {

    /**
     * A STRING preference holds a String, a NUMBER preference a Long.
     */
    public enum Type {
        STRING, NUMBER
    }

    private final String key;
    private final String label;
    private final Type type;
    private final Object value;

    public EvdeNorPreference(String key, String label, Type type, Object value) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + " (" + label + ", " + type + ") = " + value;
    }
}
