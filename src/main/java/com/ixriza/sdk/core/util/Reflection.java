/*
 * Calls into a class that may be left out of the build, by its name.
 */
package com.ixriza.sdk.core.util;

public class Reflection {

    /**
     * Calls the public static method of that name whose parameters are the classes of args (null for
     * none); throws when the class or the method is missing or the call throws.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = args[i].getClass();
        }
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }
}
