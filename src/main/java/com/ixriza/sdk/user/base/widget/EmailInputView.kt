/*
 * An email input field built from an inflated layout: an EditText, a clear icon and an arrow icon
 * that opens a dropdown of cached logins whose names pass email validation. emailList is re-read
 * from UserLoginCacheManager on every access, so the arrow's visibility, the popup data and the
 * lookup methods all see the cache as it is at the moment of the call. Picking a dropdown item
 * writes its name into the field and forwards it to the registered EmailSelectedListener. The
 * popup's empty callback hides the arrow. The clear icon's visibility follows both text and focus
 * through the overridden base-class hooks.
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
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.EditTextUtil

open class EmailInputView(
        context: Context, attrs: AttributeSet?, defStyle: Int
) : BaseInputView(context, attrs, defStyle) {

    /**
     * Callback for a pick from the dropdown; the argument passed from this view is never null.
     */
    interface EmailSelectedListener {
        fun onEmailSelected(userListInfo: UserListInfo)
    }

    /**
     * Item clicks copy the chosen name into the field and notify listener, substituting an empty
     * UserListInfo when the item is null so the callback never receives null.
     */
    private val emailListPopupWindow by lazy {
        EmailListPopupWindow(context).apply {
            setOnItemClickListener { position: Int, userListInfo: UserListInfo? ->
                findViewById<EditText>(R.id.etEmail)?.setText(userListInfo?.name)
                listener?.onEmailSelected(userListInfo ?: UserListInfo())
            }
            setOnEmailEmpty {
                findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
            }
        }
    }

    private val emailCacheService by lazy {
        UserLoginCacheManager()
    }

    private var listener: EmailSelectedListener? = null
    private var showExpand: Boolean = true
    /**
     * Rebuilt on every read from the cached user list, keeping only entries whose name is a valid
     * email; methods that read it more than once query the cache each time.
     */
    val emailList: List<UserListInfo>
        get() = (emailCacheService?.getCachedUserList() ?: emptyList())
                .filter {
                    StringUtil.isEmailValid(it.name)
                }

    init {
        LinearLayout.inflate(context, R.layout.uc_common_input_email_view, this)

        // A missing textHint attribute becomes an empty string, so the hint is applied only when
        // one was set; the typed array is recycled in finally even if reading throws.
        val array = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        val textHint = try {
            array.getString(R.styleable.EmailInputView_textHint) ?: ""
        } finally {
            array.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        // Registers the inner EditText with the base class.
        setEditText(findViewById(R.id.etEmail))
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etEmail)?.setText("")
        }
        // The arrow is shown only when at least one cached email exists when the view is
        // constructed.
        if(emailList.isEmpty()){
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
        }else {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
        }
        // The selected flag records whether the dropdown was opened. On a click while it is
        // unselected, the keyboard is closed, the popup is refreshed from the current cache and
        // shown below this view at the dimen offset, and the frame switches to its open look. The
        // flag then flips.
        findViewById<ImageView>(R.id.ivArrow)?.setOnClickListener {
            if (!it.isSelected) {
                hideSoftKeyboard()

                val popupOffsetY = resources.getDimension(R.dimen.uc_login_dialog_account_popup_offset_y).toInt()
                emailListPopupWindow.updateData(emailList)
                emailListPopupWindow.showAsDropDown(this, 0, popupOffsetY)
                changeBoxFrameResource(true)
                it.isEnabled = false
            }
            it.isSelected = !it.isSelected
        }
        if (!TextUtils.isEmpty(textHint)) {
            findViewById<EditText>(R.id.etEmail)?.hint = textHint
        }
        importantForAutofill()
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the popup exactly as wide as this view; because this touches the lazy property,
        // the first layout already creates the popup.
        emailListPopupWindow.width = w
    }

    override fun onAfterTextChanged(s: Editable?) {
        super.onAfterTextChanged(s)
        val editText = findViewById<EditText>(R.id.etEmail)
        val imageView = findViewById<ImageView>(R.id.ivClose)
        if (!TextUtils.isEmpty(s?.toString()) && (editText == null || editText.hasFocus())) {
            imageView?.visibility = View.VISIBLE
        } else {
            imageView?.visibility = View.GONE
        }
        afterTextChanged?.onAfterTextChanged(s?.toString())
    }

    override fun onFocusChanged(v: View, hasFocus: Boolean) {
        super.onFocusChanged(v, hasFocus)
        val imageView = findViewById<ImageView>(R.id.ivClose)
        if (imageView != null) {
            val text = findViewById<EditText>(R.id.etEmail)?.text?.toString()
            // Applies the same text-and-focus rule for the clear icon when focus changes.
            imageView.visibility = if (hasFocus && !TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
        }
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    override fun setBoxFrameResource(resId: Int) {
        // Frame backgrounds go on the inner llRoot layout, not on this view itself.
        findViewById<LinearLayout>(R.id.llRoot)?.setBackgroundResource(resId)
    }

    /**
     * Returns the trimmed field text, or an empty string when the field is absent.
     */
    fun getEmail(): String =
            findViewById<EditText>(R.id.etEmail)?.text?.toString()?.trim() ?: ""

    fun setEmail(email: String?) {
        findViewById<EditText>(R.id.etEmail)?.setText(email)
    }

    /**
     * Fills the field with the first filtered cache entry and removes focus from it. Returns that
     * entry, or null when no cached email exists.
     */
    fun selectedLastLoginUserInfo() =
            if (emailList.isNotEmpty()) {
                val userInfo = emailList.first()
                findViewById<EditText>(R.id.etEmail)?.setText(userInfo.name)
                findViewById<EditText>(R.id.etEmail)?.clearFocus()
                userInfo
            } else {
                null
            }

    fun setEmailSelectedListener(listener: EmailSelectedListener?) {
        this.listener = listener
    }

    /**
     * Closing the keyboard is best-effort: any exception from AppUtil is swallowed, so the
     * dropdown still opens.
     */
    private fun hideSoftKeyboard() {
        val editText = findViewById<EditText>(R.id.etEmail)
        if (editText != null) {
            try {
                AppUtil.closeInputMethod(editText)
            } catch (e: Exception) {
            }
        }
    }

    fun dismiss() =
            emailListPopupWindow.dismiss()

    /**
     * Excludes the email field from autofill; init calls this once.
     */
    fun importantForAutofill() {
        EditTextUtil.setAutoFill(findViewById(R.id.etEmail), View.IMPORTANT_FOR_AUTOFILL_NO)
    }

    fun findUserInfo(name: String?, encryptMobile: String?): UserListInfo? =
            if (name.isNullOrEmpty()) {
                null
            } else {
                emailList.firstOrNull {
                    if (encryptMobile.isNullOrEmpty()) {
                        TextUtils.equals(it.name, name)
                    } else {
                        TextUtils.equals(it.name, name)
                                && TextUtils.equals(it.encryptMobile, encryptMobile)
                    }
                }
            }

    /**
     * Returns the first cached entry whose userid equals userId, or null for an empty id or no
     * match.
     */
    fun findUserInfoById(userId: String?): UserListInfo? =
            if (userId.isNullOrEmpty()) {
                null
            } else {
                if (emailList.isNullOrEmpty()) {
                    null
                } else {
                    emailList.firstOrNull {
                        TextUtils.equals(it.userid, userId)
                    }
                }
            }

    /**
     * Enabling recomputes the clear icon with the text-and-focus rule and reattaches the base
     * class watcher and focus listener. Removing the watcher first keeps repeated calls from
     * adding it twice. Disabling hides both icons, clears the hint and detaches both listeners.
     */
    fun setCanEditable(canEdit: Boolean) {
        findViewById<EditText>(R.id.etEmail)?.isEnabled = canEdit
        if (canEdit) {
            val imageView = findViewById<ImageView>(R.id.ivClose)
            if (imageView != null) {
                val text = findViewById<EditText>(R.id.etEmail)?.text.toString()
                val editText = findViewById<EditText>(R.id.etEmail)
                val visibility = if (text.isNotEmpty() && (editText == null || editText.hasFocus())) View.VISIBLE else View.GONE
                imageView.visibility = visibility
            }
            findViewById<EditText>(R.id.etEmail)?.removeTextChangedListener(textWatcher)
            findViewById<EditText>(R.id.etEmail)?.addTextChangedListener(textWatcher)
            findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = textFocusChangeListener
        } else {
            findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
            findViewById<EditText>(R.id.etEmail)?.hint = ""
            findViewById<EditText>(R.id.etEmail)?.removeTextChangedListener(textWatcher)
            findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener = null
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
        }
    }

    fun toggleExpand(expandable: Boolean) {
        showExpand = expandable
        // The arrow shows only when expandable is true and the filtered cache is non-empty.
        findViewById<ImageView>(R.id.ivArrow)?.visibility =
                if (emailList.isNotEmpty() && expandable) View.VISIBLE else View.GONE
    }

    fun reSet() {
        // Drops the selection listener and clears each callback held by the base class.
        listener = null
        setEditTextAfterTextChanged(null)
        setNextFocusEditText(null)
        setImeActionDoneAndRelatedButton(null)
        setEditTextFocusChangeListener(null)
    }

    fun setShowPopupListMaxCount(maxCount: Float) {
        emailListPopupWindow.showMaxCount = maxCount;
    }
}
