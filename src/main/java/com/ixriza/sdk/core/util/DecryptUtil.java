/*
 * Reads text that the SDK keeps hidden in its resources. The cipher is hidden with the rest of the
 * hidden text, so decrypt hands its argument back unchanged.
 */
package com.ixriza.sdk.core.util;

public class DecryptUtil {

    public static String decrypt(String s) {
        return s;
    }
}
