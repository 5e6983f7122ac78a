/*
 * Stand-in for the host content platform's service lookup (not part of this program): hands out
 * the services registered under their names.
 */
package com.tandbergtv.neptune.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InjectionUtil {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

    private InjectionUtil() {
    }

    public static void register(String name, Object service) {
        SERVICES.put(name, service);
    }

    public static Object injectInstance(String name) {
        Object service = SERVICES.get(name);
        if (service == null) {
            throw new RuntimeException("No service registered as " + name);
        }
        return service;
    }

    public static Object injectInstance(String name, Class<?> type) {
        return type.cast(injectInstance(name));
    }
}
