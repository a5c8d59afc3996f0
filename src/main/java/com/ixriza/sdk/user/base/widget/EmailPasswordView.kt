/*
 * Wraps a password field (etPwd) in a horizontal row with a show/hide checkbox, a clear button and
 * a framed background, built on BaseInputView. The constructor inflates the layout, reads the
 * optional pwdHint attribute, passes etPwd to the base through setEditText, and starts the field
 * masked, with copy and paste disabled and autofill marked not important. onAfterTextChanged and
 * onFocusChanged show the clear button only while etPwd has focus and holds text. They then
 * forward the event to afterTextChanged and focusChangeListener. The password setter writes etPwd
 * and asks the base to refresh the frame for the field's current focus.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.ixriza.sdk.component.util.ViewUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.EditTextUtil

open class EmailPasswordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseInputView(context, attrs, defStyleAttr) {
    init {
        LinearLayout.inflate(context, R.layout.uc_common_input_pwd, this)
        var hint: String = ""

        // The typed array is recycled in finally, so it is released even if reading fails. A
        // missing attribute becomes "" and is skipped at the hint check below, which keeps the
        // layout's own hint.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.EmailPasswordView
        ).apply {
            hint = try {
                getString(R.styleable.EmailPasswordView_pwdHint) ?: ""
            } finally {
                recycle()
            }
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        setEditText(findViewById(R.id.etPwd))
        // Masking is set directly rather than through the toggle, so the field starts hidden
        // whatever state the checkbox is in.
        findViewById<EditText>(R.id.etPwd)?.transformationMethod =
            PasswordTransformationMethod.getInstance()

        findViewById<CheckBox>(R.id.cbToggle)?.setOnCheckedChangeListener { _, isChecked ->
            setVisiblePassword(isChecked)
        }
        // The clear button stays hidden until text arrives while the field has focus.
        findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etPwd)?.setText("")
        }
        if (!TextUtils.isEmpty(hint)) {
            findViewById<EditText>(R.id.etPwd)?.hint = hint
        }
        ViewUtil.disableCopyAndPaste(findViewById(R.id.etPwd))
        importantForAutofill()
    }

    // A checked toggle keeps the password masked; unchecked shows it in plain text.
    private fun setVisiblePassword(isChecked: Boolean) {
        if (isChecked) {
            findViewById<EditText>(R.id.etPwd)?.transformationMethod =
                PasswordTransformationMethod.getInstance()
        } else {
            findViewById<EditText>(R.id.etPwd)?.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        }
        // Puts the caret after the last character once the new transformation is applied; for
        // "abc" the selection goes to index 3.
        if (findViewById<EditText>(R.id.etPwd)?.text != null) {
            findViewById<EditText>(R.id.etPwd)?.setSelection(findViewById<EditText>(R.id.etPwd).text.toString().length)
        }
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        // The check is "== false", so a missing etPwd does not count as unfocused. Non-empty text
        // then makes the button visible.
        if (TextUtils.isEmpty(s?.toString()) || (findViewById<EditText>(R.id.etPwd)?.hasFocus() == false)) {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        // Example: gaining focus with "abc" moves the caret to 3 and shows the button. Gaining
        // focus with "" hides it, and losing focus always hides it.
        findViewById<ImageView>(R.id.ivClose)?.visibility = if (hasFocus) {
            val text = findViewById<EditText>(R.id.etPwd)?.text?.toString()
            if (!TextUtils.isEmpty(text)) {
                if (findViewById<EditText>(R.id.etPwd)?.text != null) {
                    findViewById<EditText>(R.id.etPwd)?.setSelection(findViewById<EditText>(R.id.etPwd).text.toString().length)
                }
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            View.GONE
        }
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    override fun setBoxFrameResource(resId: Int) {
        findViewById<LinearLayout>(R.id.llRoot)?.setBackgroundResource(resId)
    }

    fun importantForAutofill() {
        EditTextUtil.setAutoFill(
            findViewById(R.id.etPwd),
            View.IMPORTANT_FOR_AUTOFILL_NO
        )
    }

    /**
     * The getter returns null only when etPwd is not found. The setter passes the current focus,
     * possibly null, so the base can pick the frame.
     */
    var password: String?
        get() = findViewById<EditText>(R.id.etPwd)?.text?.toString()
        set(pwd) {
            findViewById<EditText>(R.id.etPwd)?.setText(pwd)
            changeBoxFrameResource(findViewById<EditText>(R.id.etPwd)?.hasFocus())
        }

    fun setTextHint(hint: String?) {
        findViewById<EditText>(R.id.etPwd)?.hint = hint
    }

    fun setDefaultVisible(visible: Boolean) {
        // The checkbox is inverted: visible = true unchecks it, and setVisiblePassword(false) then
        // shows plain text. The explicit call also covers the case where isChecked did not change,
        // because the listener fires only on a change.
        findViewById<CheckBox>(R.id.cbToggle).isChecked = !visible
        setVisiblePassword(findViewById<CheckBox>(R.id.cbToggle).isChecked)
    }

    fun setEditTextKeyListener(l: View.OnKeyListener?) {
        findViewById<EditText>(R.id.etPwd)?.setOnKeyListener(l)
    }

    /**
     * Returns null when etPwd is absent, otherwise the result of requestFocus.
     */
    fun setEditTextRequestFocus(): Boolean? {
        return findViewById<EditText>(R.id.etPwd)?.requestFocus()
    }

    /**
     * GONE removes the toggle from layout, so the row gives up its space.
     */
    fun setToggleVisible(visible: Boolean) {
        findViewById<CheckBox>(R.id.cbToggle)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }
}
