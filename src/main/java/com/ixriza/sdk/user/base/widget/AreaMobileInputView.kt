/*
 * Combines an area-code selector, a mobile-number field with a clear button, and a drop-down arrow
 * that lists cached users who have a mobile number. Tapping the area part hides the keyboard and
 * runs the country click callback, while setCountry fills the area code and icon. Picking a popup
 * item writes its mobile into the field and passes the item to the selected listener. Text and
 * focus changes decide whether the clear button shows, and setCanEditable switches between an
 * editable layout and a read-only one.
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
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.EditTextUtil

open class AreaMobileInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    BaseInputView(context, attrs, defStyle) {

    /**
     * Held lazily, so the cache singleton is fetched only when emailList is first read.
     */
    private val emailCacheServiceLazy = lazy {
        UserLoginCacheManager.getInstance()
    }

    private val emailCacheService: UserLoginCacheManager?
        get() = emailCacheServiceLazy.value

    /**
     * Built on first access, which onSizeChanged also triggers. On item click the chosen mobile
     * goes into the field, and the selected listener is called only when the item is non-null.
     */
    private val emailListPopupWindowLazy = lazy {
        EmailListPopupWindow(context, this).apply {
            setOnItemClickListener { _, info: UserListInfo? ->
                setMobile(info?.mobile)
                info?.let { listener?.onEmailSelected(it) }
            }
        }
    }
    /**
     * Set only through setCountry and returned as stored by getCountry, not rebuilt from the area
     * text.
     */
    private var country: CountryMobileAreaCodeInfo? = null
    private var countryClickListener: (() -> Unit)? = null

    private val emailListPopupWindow: EmailListPopupWindow
        get() = emailListPopupWindowLazy.value

    init {
        // Inflation must come before every findViewById below. The styled attributes are recycled
        // in the finally block, so a failed read still releases them.
        inflate(context, R.layout.uc_common_input_area_mobile_view, this)
        var hint = ""
        context.obtainStyledAttributes(attrs, R.styleable.MobileInputView).apply {
            try {
                hint = getString(R.styleable.MobileInputView_mobileHint) ?: ""
            } finally {
                recycle()
            }
        }
        setGravity(Gravity.CENTER_VERTICAL)
        orientation = HORIZONTAL
        setEditText(findViewById(R.id.etMobile))
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener { findViewById<EditText>(R.id.etMobile)?.setText("") }
        findViewById<LinearLayout>(R.id.layoutArea)?.setOnClickListener {
            hideSoftKeyboard()
            countryClickListener?.invoke()
        }
        if (!hint.isNullOrEmpty()) {
            findViewById<EditText>(R.id.etMobile)?.hint = hint
        }
        // Arrow visibility reflects the cached list at construction time, and toggleExpand can
        // change it later.
        if (emailList.isEmpty()) {
            findViewById<ImageView>(R.id.ivArrow)?.setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.ivArrow)?.setVisibility(View.VISIBLE)
        }
        // On a click while not selected, the popup opens and the arrow is disabled. The closing
        // line then flips selected, so after opening the arrow is selected and disabled and takes
        // no more clicks while it stays disabled.
        findViewById<ImageView>(R.id.ivArrow)?.setOnClickListener { v ->
            if (!v.isSelected) {
                // 隐藏键盘
                hideSoftKeyboard()
                // 显示列表
                getLocationOnScreen(IntArray(2))
                // The dimension is in pixels and is truncated to Int, then used as the popup's
                // vertical offset below this view.
                val offsetY =
                    resources.getDimension(R.dimen.uc_login_dialog_account_popup_offset_y)
                        .toInt()
                emailListPopupWindow.run {
                    updateData(emailList)
                    showAsDropDown(this@AreaMobileInputView, 0, offsetY)
                }
                // 改变背景图片
                changeBoxFrameResource(true)
                v?.setEnabled(false)
            }
            v.setSelected(!v.isSelected)
        }

        if (!hint.isNullOrEmpty()) {
            findViewById<EditText>(R.id.etMobile)?.hint = hint
        }

        importantForAutofill()
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        // Clear-button visibility changes only while the field is enabled: it shows when the text
        // is non-empty and the field has focus. The after-text callback on the last line runs even
        // when the field is disabled.
        if (findViewById<EditText>(R.id.etMobile)?.isEnabled == true) {
            if (TextUtils.isEmpty(s?.toString()) || findViewById<EditText>(R.id.etMobile)?.hasFocus() == false) {
                findViewById<ImageView>(R.id.ivClose)?.setVisibility(View.GONE)
            } else {
                findViewById<ImageView>(R.id.ivClose)?.setVisibility(View.VISIBLE)
            }
        }
        getAfterTextChanged()?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        if (findViewById<EditText>(R.id.etMobile)?.isEnabled == true) {
            // Example: focus gained with text "138" shows the button, while focus lost or empty
            // text hides it. The focus listener is forwarded only while the field is enabled.
            findViewById<ImageView>(R.id.ivClose)?.setVisibility(if (hasFocus && !(findViewById<EditText>(R.id.etMobile)?.getText()?.toString()
                    .isNullOrEmpty())
            ) View.VISIBLE else View.GONE)
            getFocusChangeListener()?.onFocusChange(v, hasFocus)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the popup exactly as wide as this view, and reading the property creates the popup
        // if it is not yet built.
        emailListPopupWindow.width = w
    }

    override fun setBoxFrameResource(resId: Int) {
        // The frame is drawn on the inner llRoot layout rather than on this view itself.
        findViewById<LinearLayout>(R.id.llRoot)?.setBackgroundResource(resId)
    }

    /**
     * Open so that subclasses can choose other autofill behaviour; by default the mobile field is
     * excluded from autofill.
     */
    open fun importantForAutofill() {
        EditTextUtil.setAutoFill(
            findViewById<EditText>(R.id.etMobile),
            View.IMPORTANT_FOR_AUTOFILL_NO,
        )
    }

    /**
     * 获取手机号，不含区号
     */
    public fun getMobile(): String {
        // Returns the trimmed field text, or "" if the field is missing or has no text object.
        return findViewById<EditText>(R.id.etMobile)?.getText()?.let {
            findViewById<EditText>(R.id.etMobile).getText()!!.toString().trim()
        } ?: ""
    }

    public fun setMobile(mobile: String?) {
        findViewById<EditText>(R.id.etMobile)?.setText(mobile)
    }

    public fun getAreaCode(): String {
        // Unlike getMobile, the area text is returned untrimmed.
        return findViewById<TextView>(R.id.tv_area)?.getText()?.let {
            findViewById<TextView>(R.id.tv_area).getText()!!.toString()
        } ?: ""
    }

    public fun setAreaCode(areaCode: String?) {
        findViewById<TextView>(R.id.tv_area)?.text = areaCode
    }

    public fun setAreaIcon(icon: String?) {
        findViewById<ImageView>(R.id.ivAreaIcon)?.let { imageView ->
            Glide.with(context)
                .load(icon)
                .into(imageView)
        }
    }

    public fun setCountry(country: CountryMobileAreaCodeInfo?) {
        this.country = country
        // A null country clears the area text and asks Glide to load a null source into the icon.
        setAreaCode(country?.areaCode)
        setAreaIcon(country?.icon)
    }

    public fun getCountry(): CountryMobileAreaCodeInfo? {
        return country
    }

    public fun setCountryClickListener(listener: () -> Unit) {
        countryClickListener = listener
    }

    public fun setCanEditable(canEdit: Boolean) {
        // The field and the area layout are enabled together, so the country click callback is
        // reachable only while editable.
        findViewById<EditText>(R.id.etMobile)?.isEnabled = canEdit
        findViewById<LinearLayout>(R.id.layoutArea)?.setClickable(canEdit)
        findViewById<LinearLayout>(R.id.layoutArea)?.setEnabled(canEdit)
        if (canEdit) {
            findViewById<ImageView>(R.id.ivClose)?.run {
                visibility =
                    if (this@AreaMobileInputView.findViewById<EditText>(R.id.etMobile)?.text.toString().isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            findViewById<ImageView>(R.id.ivAreaArrow)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.vDivider)?.visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.ivAreaIcon)?.visibility = View.VISIBLE
            findViewById<EditText>(R.id.etMobile)?.run {
                // Removing the watcher before adding it keeps repeated calls from registering the
                // same watcher twice. This branch leaves ivArrow, the hint and the margins set by
                // the read-only branch as they are.
                removeTextChangedListener(getTextWatcher())
                addTextChangedListener(getTextWatcher())
                setOnFocusChangeListener(getTextFocusChangeListener())
            }

        } else {
            // Read-only mode hides every adornment, clears the hint, and detaches the watcher and
            // focus listener, so the clear button stops reacting.
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivAreaArrow)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
            findViewById<TextView>(R.id.vDivider)?.visibility =
                View.GONE
            findViewById<ImageView>(R.id.ivAreaIcon)?.visibility = View.GONE
            findViewById<EditText>(R.id.etMobile)?.run {
                hint = ""
                removeTextChangedListener(getTextWatcher())
                onFocusChangeListener = null
                (layoutParams as? LinearLayout.LayoutParams)?.apply {
                    leftMargin =
                        resources.getDimension(R.dimen.uc_email_input_icon_start_margin).toInt()
                    rightMargin = 0
                    // In RTL, the field shrinks to its content while the area layout fills the row
                    // and aligns right.
                    if (IxriZaCore.isRTL()) {
                        width = LinearLayout.LayoutParams.WRAP_CONTENT
                        weight = 0f
                    }
                }
            }
            if (IxriZaCore.isRTL()) {
                (findViewById<LinearLayout>(R.id.layoutArea)?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    weight = 1f
                }
                findViewById<LinearLayout>(R.id.layoutArea)?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * 设置EditText的Gravity属性
     */
    fun setEditTextGravity(gravity: Int) {
        findViewById<EditText>(R.id.etMobile)?.setGravity(gravity)
    }

    /**
     * Rebuilt on every read from the cache, keeping only entries with a non-empty mobile. It is
     * empty when the cache service is null.
     */
    private val emailList: MutableList<UserListInfo>
        get() = emailCacheService?.getCachedUserList().orEmpty().filter {
            !it.mobile.isNullOrEmpty()
        }.toMutableList()
    private var listener: EmailInputView.EmailSelectedListener? = null
    public fun setSelectedListener(listener: EmailInputView.EmailSelectedListener?) {
        this.listener = listener
    }

    private var showExpand = false
    /**
     * The arrow shows only when show is true and at least one cached user has a mobile.
     */
    public fun toggleExpand(show: Boolean) {
        this.showExpand = show
        findViewById<ImageView>(R.id.ivArrow)?.visibility =
            if (emailList.isEmpty() || !show) View.GONE else View.VISIBLE
    }

    public fun dismiss() {
        // Calling this before the popup exists creates it just to dismiss it.
        emailListPopupWindow.dismiss()
    }

    /**
     * A null or empty name gives null. With encryptMobile empty, only mobile must equal name;
     * otherwise both must match, e.g. ("138", "x") matches mobile "138" with encryptMobile "x".
     * The first match is returned.
     */
    public fun findUserInfo(name: String?, encryptMobile: String?): UserListInfo? {
        if (name.isNullOrEmpty()) {
            return null
        }
        return emailList.find {
            if (encryptMobile.isNullOrEmpty()) {
                TextUtils.equals(it.mobile, name)
            } else {
                TextUtils.equals(it.mobile, name) && TextUtils.equals(it.encryptMobile, encryptMobile)
            }
        }
    }

    public fun findUserInfoById(userId: String?): UserListInfo? {
        if (userId.isNullOrEmpty()) {
            return null
        }
        // Returns the first cached entry whose userid equals userId, or null for an empty id.
        return emailList.find { TextUtils.equals(it.userid, userId) }
    }

    public fun reSet() {
        // Detaches every callback set on this view and its base class.
        setSelectedListener(null)
        setEditTextAfterTextChanged(null)
        setNextFocusEditText(null)
        setImeActionDoneAndRelatedButton(null)
        setEditTextFocusChangeListener(null)
    }

    public fun setShowPopupListMaxCount(maxCount: Float) {
        // The Float is passed unchanged to the popup, which builds it if needed.
        emailListPopupWindow.setShowMaxCount(maxCount)
    }

    /*隐藏键盘*/
    private fun hideSoftKeyboard() {
        // Does nothing if the field is missing, and any exception from closing the input method is
        // ignored.
        this.findViewById<EditText>(R.id.etMobile)?.let {
            try {
                AppUtil.closeInputMethod(it)
            } catch (e: Exception) {
            }
        }
    }
}
