/*
 * Shows a checkbox with a label that is split into tap regions. Tapping the agreement phrase or
 * the privacy phrase opens that page using URLs from the view model, and any other label text
 * flips the checkbox. The constructor inflates the layout, builds the label spans and forwards
 * every checkbox change to the listener set through setCheckedChangeListener. setViewModel must be
 * called before a link is tapped, or null is passed as the URL. isAcceptPrivacyTerms is the gate
 * that callers check before they go on.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

class PrivacyAgreementAcceptView : LinearLayout {

    private var listener: ((Boolean) -> Unit)? = null
    /**
     * Link span for the agreement phrase. Repeated fast taps are throttled away before the page
     * opens, and the override below drops the default underline.
     */
    private val termsTextTouch = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            SocialProvider.openWebPage(context, viewModel?.actualServiceUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 去除默认的文字下划线
        }
    }

    /**
     * Same as the agreement span, but it opens the privacy URL.
     */
    private val privacyTextTouch = object : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            SocialProvider.openWebPage(context, viewModel?.actualPrivacyUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 去除默认的文字下划线
        }
    }

    /**
     * Property initializers run before the secondary constructor body, so this is null while the
     * spans are built and stays null until setViewModel is called.
     */
    private var viewModel: PrivacyAgreementViewModel? = null

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.uc_privacy_terms_accept_entry, this)
        initSpanText(context)

        findViewById<CheckBox>(R.id.cbPrivacyTerms).setOnCheckedChangeListener { _, isChecked ->
            listener?.invoke(isChecked)
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun initSpanText(context: Context) {

        val privacyText = getStringById(context, R.string.sdk_uc_privacy_policy_label)
        val serviceText = getStringById(context, R.string.sdk_uc_user_agreement_label)
        val fullText = getStringById(context, R.string.sdk_uc_privacy_agreement_label)

        // The result of this call is the text that is searched for both labels below, so the
        // labels must appear in it unchanged to become links.
        val processedFullText = StringUtil.documentReplace(fullText, serviceText, privacyText)
        val spanText = SpannableString.valueOf(processedFullText)

        val serviceIndex = spanText.indexOf(serviceText)
        val otherConsentEndIndex = if (serviceIndex == -1) {
            spanText.length
        } else {
            serviceIndex
        }

        // An index of 0 means the label starts the text, so there is no leading region to mark.
        if (otherConsentEndIndex > 0) {
            spanText.setSpan(
                OtherTextTouchClickableSpan(),
                0,
                otherConsentEndIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        // The privacy search starts where the agreement match ends, so the privacy label is only
        // found after the agreement label.
        val serviceTextSpan = setColorAndClickSpanText(spanText, termsTextTouch, serviceText, 0)
        if (serviceTextSpan.third > 0) {
            val privacySpan =
                setColorAndClickSpanText(
                    serviceTextSpan.first,
                    privacyTextTouch,
                    privacyText,
                    serviceTextSpan.third
                )

            // Text after the privacy label also toggles the checkbox, when any text remains there.
            if (privacySpan.second > 0) {
                if (privacySpan.third < spanText.length) {
                    spanText.setSpan(
                        OtherTextTouchClickableSpan(),
                        privacySpan.third,
                        spanText.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
        }

        findViewById<TextView>(R.id.tvPrivacyTerms).apply {
            // serviceTextSpan.first is the same SpannableString as spanText, so it already carries
            // every span set above.
            text = serviceTextSpan.first
            // A transparent highlight hides the tap flash, and LinkMovementMethod is needed for
            // the ClickableSpans to receive taps at all.
            setHighlightColor(Color.TRANSPARENT)
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Finds searchText from searchStartIndex and marks it as clickable and colored. The match must
     * be at or after the start and non-empty. For example, "Privacy" searched from 10 in "Read
     * Terms and Privacy" gives 15..22. It returns the text and both indices even when nothing
     * matched.
     */
    private fun setColorAndClickSpanText(
        spanText: SpannableString,
        clickObj: ClickableSpan,
        searchText: String,
        searchStartIndex: Int
    ): Triple<SpannableString, Int, Int> {
        // A new color span is made on each call because a span object set again on a Spannable is
        // moved, not copied.
        val lightBlue = ForegroundColorSpan(Color.parseColor(StringFog.decrypt("")))

        val indexS = spanText.indexOf(searchText, searchStartIndex)
        val indexE = indexS + searchText.length

        if (searchStartIndex <= indexS && indexS < indexE) {
            spanText.setSpan(
                clickObj,
                indexS,
                indexE,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spanText.setSpan(
                lightBlue,
                indexS,
                indexE,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        return Triple(spanText, indexS, indexE)
    }

    /**
     * Reads and writes the checkbox directly. A programmatic change that flips the state also
     * reaches the listener through the checkbox's change callback.
     */
    var isChecked: Boolean
        get() {
            return findViewById<CheckBox>(R.id.cbPrivacyTerms).isChecked
        }
        set(value) {
            findViewById<CheckBox>(R.id.cbPrivacyTerms).isChecked = value
        }

    fun setCheckedChangeListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener
    }

    fun setViewModel(viewModel: PrivacyAgreementViewModel) {
        this.viewModel = viewModel
    }

    /**
     * Fails and shows the hint toast only while the view is visible and unchecked. A hidden or
     * invisible view counts as accepted.
     */
    fun isAcceptPrivacyTerms(): Boolean {
        if (visibility == View.VISIBLE && !isChecked) {
            ToastUtil.showToast(
                context,
                getStringById(context, R.string.sdk_uc_privacy_agreement_accept_hint),
                Toast.LENGTH_SHORT
            )
            return false
        }

        return true
    }

    /**
     * Span for the non-link text. Flipping the checkbox here also fires the listener set in the
     * constructor.
     */
    private inner class OtherTextTouchClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            findViewById<CheckBox>(R.id.cbPrivacyTerms).apply {
                isChecked = !isChecked
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
