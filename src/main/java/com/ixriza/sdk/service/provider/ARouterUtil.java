package com.ixriza.sdk.service.provider;

/**
 * Finds a module's service by its interface; the services are the ones ServiceLocator holds.
 */
public class ARouterUtil {

    public static <T> T navigation(Class<T> service) {
        return ServiceLocator.getService(service);
    }
}
