/*
 * The code hides some of its own strings behind decrypt(""); each call stays as written and decrypt
 * hands its argument back unchanged.
 */
package com.ixriza.sdk.user.base;

public class StringFog {

    public static String decrypt(String s) {
        return s;
    }
}
