/*
 * Shows the e-mail, else the mobile number, that the account is bound to.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo

class EmailAccountStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        // The layout goes into this view itself, so tvAccountStatus is a child that setAccountInfo
        // finds by id.
        inflate(context, R.layout.uc_email_account_status_view, this)
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setAccountInfo(accountInfo: AccountInfo?) {
        // With a bound e-mail, the account's name is shown, otherwise its mobile. A null account
        // sets null, which empties the label.
        findViewById<TextView>(R.id.tvAccountStatus)?.text =
            if (accountInfo?.hasBoundEmail() == true) accountInfo.name else accountInfo?.mobile
    }
}
