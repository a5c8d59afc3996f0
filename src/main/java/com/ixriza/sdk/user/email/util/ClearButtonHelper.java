/*
 * Binds an EditText to an ImageView so the image acts as the field's clear button. The image's
 * visibility is set once from the current text. A TextWatcher then keeps it in step after every
 * later change, and the image's click listener empties the field.
 */
package com.ixriza.sdk.user.email.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class ClearButtonHelper {

    /**
     * The clear button shows while the field holds text, and a tap on it empties the field.
     */
    public static void bindClearButton(EditText editText, ImageView clearButton) {
        // The visibility is set now because the watcher below only hears later changes.
        clearButton.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(v -> editText.setText(""));
        // Each call adds one more watcher, and none is removed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }
}
