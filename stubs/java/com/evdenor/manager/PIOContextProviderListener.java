/*
 * Stand-in for the push SDK's PIOContextProviderListener (outside code): gives facts about the
 * device for a report, as text.
 */
package com.evdenor.manager;

import java.util.Map;

interface PIOContextProviderListener {

    Map<String, String> provideContext(PIOContextType contextType);
}
