/*
 * The frame shared by the user center's input fields: one EditText, its box drawable (normal,
 * focused, rule error), the IME chain to the next field or to a related button, and a scroll that
 * keeps the focused field in sight. Subclasses inflate their layout, hand their EditText to
 * setEditText and draw the box in setBoxFrameResource.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixriza.sdk.user.base.R;

public class BaseInputView extends LinearLayout {
    private EditText editText;
    private EditText nextFocusEditText;
    private EditTextAfterTextChanged afterTextChanged;
    private EditTextFocusChangeListener focusChangeListener;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onAfterTextChanged(s);
        }
    };

    private final OnFocusChangeListener textFocusChangeListener = (v, hasFocus) -> onFocusChanged(v, hasFocus);

    public BaseInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(textFocusChangeListener);
    }

    public EditTextAfterTextChanged getAfterTextChanged() {
        return afterTextChanged;
    }

    public EditTextFocusChangeListener getFocusChangeListener() {
        return focusChangeListener;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public OnFocusChangeListener getTextFocusChangeListener() {
        return textFocusChangeListener;
    }

    public void onAfterTextChanged(Editable s) {
    }

    public void onFocusChanged(View v, boolean hasFocus) {
        changeBoxFrameResource(hasFocus);
    }

    public void setBoxFrameResource(int resId) {
    }

    public void changeBoxFrameResource(Boolean hasFocus) {
        setBoxFrameResource(Boolean.TRUE.equals(hasFocus) ? R.drawable.uc_input_box_focused : R.drawable.uc_input_box_normal);
    }

    public void setTextRuleError() {
        setBoxFrameResource(R.drawable.uc_input_box_error);
    }

    public void setEditTextAfterTextChanged(EditTextAfterTextChanged afterTextChanged) {
        this.afterTextChanged = afterTextChanged;
    }

    public void setEditTextFocusChangeListener(EditTextFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setNextFocusEditText(EditText nextFocusEditText) {
        this.nextFocusEditText = nextFocusEditText;
    }

    /**
     * The IME's Next key moves the focus to the field set by setNextFocusEditText.
     */
    public void setImeActionNext() {
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT && nextFocusEditText != null) {
                nextFocusEditText.requestFocus();
                return true;
            }
            return false;
        });
    }

    /**
     * The IME's Done key clicks the related button when it is enabled.
     */
    public void setImeActionDoneAndRelatedButton(View relatedButton) {
        if (editText == null) {
            return;
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(relatedButton == null ? null : (TextView.OnEditorActionListener) (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && relatedButton.isEnabled()) {
                relatedButton.performClick();
            }
            return false;
        });
    }

    public void setImeActionSearch(EditTextImeActionListener listener) {
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener.onEditorAction();
                return true;
            }
            return false;
        });
    }

    public void setAutoScrollConfig(LinearLayout container) {
        setAutoScrollConfig(container, null);
    }

    /**
     * While the field has the focus, the container scrolls so that the field, and the hint view
     * below it when that is shown, stay in sight when the keyboard shrinks the container.
     */
    public void setAutoScrollConfig(LinearLayout container, TextView hintView) {
        container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (editText.hasFocus()) {
                View last = hintView != null && hintView.getVisibility() == VISIBLE ? hintView : this;
                Rect rect = new Rect();
                last.getDrawingRect(rect);
                container.offsetDescendantRectToMyCoords(last, rect);
                container.scrollTo(0, Math.max(0, container.getScrollY() + rect.bottom - container.getHeight()));
            }
        });
    }

    public interface EditTextAfterTextChanged {
        void onAfterTextChanged(String text);
    }

    public interface EditTextFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface EditTextImeActionListener {
        void onEditorAction();
    }
}
