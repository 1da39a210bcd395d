/*
 * Stand-in for the push SDK's PIOContextType (outside code): what a context provider is asked for.
 */
package com.evdenor.manager;

enum PIOContextType {
    CRASH_REPORT
}
