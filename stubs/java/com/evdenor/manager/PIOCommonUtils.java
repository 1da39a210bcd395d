/*
 * Stand-in for the push SDK's PIOCommonUtils (outside code).
 */
package com.evdenor.manager;

import java.util.Map;

final class PIOCommonUtils {

    private PIOCommonUtils() {
    }

    /**
     * Logs each entry as key=value.
     */
    static void dumpMap(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            PIOLogger.v(entry.getKey() + "=" + entry.getValue());
        }
    }
}
