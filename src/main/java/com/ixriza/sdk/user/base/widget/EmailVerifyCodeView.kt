/*
 * Builds a verification-code input row from an EditText (etVerifyCode), a clear button and a
 * CountDownButton whose clicks run a caller-supplied send action. The constructor inflates the
 * layout, registers the field with BaseInputView, pushes the countdown length and installs a
 * CountDownButton.Action. That action shows each tick as whole seconds in the disabled colour and,
 * on finish, shows the resend label in the normal colour. Callers set the lambda with
 * setSendVerifyAction and drive the timer with start and stop. Text and focus callbacks show the
 * clear button only for focused, non-empty input, then forward to the listeners.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.EditTextUtil

class EmailVerifyCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseInputView(context, attrs, defStyleAttr) {

    private val countDownTextColor: String = StringFog.decrypt("")
    private var sendVerifyCode: (() -> Unit)? = null
    private val resendText: String = context.resources.getString(R.string.sdk_resend_linkbutton)

    /**
     * Property initializers bypass the setter, so init pushes the default 60 itself. Later
     * assignments reach the button through the setter.
     */
    var countDownSec = 60
        set(value) {
            field = value
            findViewById<CountDownButton>(R.id.btnCountDown)?.setCountDownSecs(value)
        }

    init {
        LinearLayout.inflate(context, R.layout.uc_common_input_code, this)

        setEditText(findViewById(R.id.etVerifyCode))
        findViewById<CountDownButton>(R.id.btnCountDown)?.setCountDownSecs(countDownSec)
        findViewById<CountDownButton>(R.id.btnCountDown)?.setAction(object :
            CountDownButton.Action {
            override fun format(millisUntilFinished: Long): CharSequence {
                // Called on every tick, but setTextColor only changes the button when the colour
                // differs.
                setTextColor(R.color.uc_common_send_vcode_btn_disabled_font_color)
                // Integer division truncates: 59999 ms shows "59" and 999 ms shows "0".
                return "${millisUntilFinished / 1000}"
            }

            override fun onFinish() {
                findViewById<CountDownButton>(R.id.btnCountDown)?.text = resendText
                setTextColor(R.color.uc_common_send_vcode_btn_font_color)
            }

        })
        // With no action set, a tap does nothing here.
        findViewById<CountDownButton>(R.id.btnCountDown)?.setOnClickListener {
            sendVerifyCode?.invoke()
        }
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etVerifyCode)?.setText("")
        }
        // The hint always comes from the string resource; no XML attribute is read.
        findViewById<EditText>(R.id.etVerifyCode)?.setHint(context.resources.getString(R.string.sdk_uc_emailCode_inputbox))
        EditTextUtil.setAutoFill(
            findViewById(R.id.etVerifyCode),
            View.IMPORTANT_FOR_AUTOFILL_NO
        )
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        // The button is hidden for empty text or a known loss of focus; a missing field does not
        // count as unfocused.
        findViewById<ImageView>(R.id.ivClose)
            ?.visibility = if (TextUtils.isEmpty(s?.toString()) || (findViewById<EditText>(R.id.etVerifyCode)
                ?.hasFocus() == false)
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        findViewById<ImageView>(R.id.ivClose)
            ?.visibility = if (hasFocus) {
            val code = findViewById<EditText>(R.id.etVerifyCode)?.text?.toString()
            // Unlike the password view, the caret is not moved on focus; only the button's
            // visibility is decided.
            if (!TextUtils.isEmpty(code)) {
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
        findViewById<LinearLayout>(R.id.ll_vcode_bar)?.setBackgroundResource(resId)
    }

    fun setSendVerifyAction(action: (() -> Unit)?) {
        this.sendVerifyCode = action
    }

    /**
     * Never null: returns "" when the field is missing or empty.
     */
    fun getVerifyCode(): String {
        return findViewById<EditText>(R.id.etVerifyCode)?.text?.toString() ?: ""
    }

    fun start() {
        findViewById<CountDownButton>(R.id.btnCountDown)?.start()
    }

    fun stop() {
        findViewById<CountDownButton>(R.id.btnCountDown)?.stop()
    }

    /**
     * Overwrites the label; a later onFinish replaces it with the resend text.
     */
    fun setSendText(text: String?) {
        findViewById<CountDownButton>(R.id.btnCountDown)?.setText(text)
    }

    fun setEnable(enable: Boolean) {
        findViewById<CountDownButton>(R.id.btnCountDown)?.isEnabled = enable
    }

    private fun setTextColor(colorId: Int) {
        // Resources.getColor(int) resolves without a theme. The comparison skips redundant
        // setTextColor calls on each tick.
        val textColor = context.resources.getColor(colorId)
        if (findViewById<CountDownButton>(R.id.btnCountDown)?.currentTextColor != textColor) {
            findViewById<CountDownButton>(R.id.btnCountDown)?.setTextColor(textColor)
        }
    }
}
