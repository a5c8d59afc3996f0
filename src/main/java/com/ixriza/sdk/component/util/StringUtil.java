package com.ixriza.sdk.component.util;

import android.util.Patterns;

public class StringUtil {

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Puts the two link labels into the sentence's placeholders %1$s and %2$s.
     */
    public static String documentReplace(String full, String service, String privacy) {
        return full.replace("%1$s", service).replace("%2$s", privacy);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
