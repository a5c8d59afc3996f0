/*
 * Finds the one instance registered for a service interface, so that the SDK's modules call each
 * other without depending on one another. The SDK's init registers the implementations that are in
 * the build; getService answers null for a service that none implements.
 */
package com.ixriza.sdk.service.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> service, T instance) {
        services.put(service, instance);
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(services.get(service));
    }
}
