package com.ixriza.sdk.user.base.util;

import android.os.Build;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * Sets whether the system's autofill looks at the field (a View.IMPORTANT_FOR_AUTOFILL_* value);
     * autofill exists from Android 8.
     */
    public static void setAutoFill(EditText editText, int importantForAutofill) {
        if (editText != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.setImportantForAutofill(importantForAutofill);
        }
    }
}
