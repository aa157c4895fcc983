/*
 * Both methods have empty bodies and the map is never read, so the calls made before each service
 * call record and log nothing.
 */
package com.ei.spidengine.utils;

import java.util.HashMap;
import java.util.UUID;

public class SpidPerformanceWatcher {
    private static HashMap<UUID, Long> timestamps = new HashMap<>();

    public static void resetTimestamp(UUID uuid) {
    }

    public static void logPerformance(String task, UUID uuid) {
    }
}
