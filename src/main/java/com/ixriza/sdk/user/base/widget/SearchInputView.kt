/*
 * A search field with a clear icon. It inflates its layout, takes its hint from the EmailInputView
 * styleable attributes and gives the field to the base class as editText. The clear icon empties
 * the field, refocuses it and opens the keyboard. The icon is visible only while the field has
 * text and focus, so the text and focus hooks both recompute it and then pass the event on to the
 * base listeners.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.user.base.R

class SearchInputView : BaseInputView {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context,
        attrs,
        defStyle) {
        inflate(context, R.layout.uc_common_input_search, this)

        // The finally block recycles the typed array even if the read throws. A missing attribute
        // gives an empty hint, which is skipped below.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        val hintText: String = try {
            ta.getString(R.styleable.EmailInputView_textHint) ?: ""
        } finally {
            ta.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = LinearLayout.HORIZONTAL

        editText = findViewById(R.id.etSearch)
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etSearch)?.setText("")
            findViewById<EditText>(R.id.etSearch)?.requestFocus()
            showSoftKeyboard()
        }
        // 设置提示
        if (!TextUtils.isEmpty(hintText)) {
            findViewById<EditText>(R.id.etSearch)?.hint = hintText
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    override fun onAfterTextChanged(s: Editable?) {
        // hasFocus() != false is true when the field has focus, and also when the field is not
        // found.
        if (!TextUtils.isEmpty(s?.toString())
            && (findViewById<EditText>(R.id.etSearch)?.hasFocus() != false)
        ) {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }


    /**
     * Losing focus always hides the icon. Gaining focus shows it only when the field already holds
     * text.
     */
    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        findViewById<ImageView>(R.id.ivClose)?.visibility = if (hasFocus) {
            val content = findViewById<EditText>(R.id.etSearch)?.text?.toString()
            if (!TextUtils.isEmpty(content)) View.VISIBLE else View.GONE
        } else {
            View.GONE
        }
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    fun getText(): String {
        return findViewById<EditText>(R.id.etSearch)?.text.toString()
    }

    private fun showSoftKeyboard() {
        // Any exception thrown while opening the keyboard is swallowed, so a tap on the clear icon
        // never crashes.
        if (findViewById<EditText>(R.id.etSearch) != null) {
            try {
                AppUtil.openInputMethod(findViewById(R.id.etSearch))
            } catch (ignore: Exception) {
            }
        }
    }
}
