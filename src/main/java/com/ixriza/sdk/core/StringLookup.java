/*
 * The code hides some of its own strings behind lookup(""); each call stays as written and lookup
 * hands its argument back unchanged.
 */
package com.ixriza.sdk.core;

public class StringLookup {

    public static String lookup(String s) {
        return s;
    }
}
