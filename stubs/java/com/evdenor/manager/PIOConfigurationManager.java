/*
 * Stand-in for the push SDK's PIOConfigurationManager (outside code). The SDK is configured once
 * EvdeNorManager has been created; the stand-in has no configuration file to read.
 */
package com.evdenor.manager;

enum PIOConfigurationManager {
    INSTANCE;

    private boolean configured;

    boolean isConfigured() {
        return configured;
    }

    void setConfigured(boolean configured) {
        this.configured = configured;
    }
}
