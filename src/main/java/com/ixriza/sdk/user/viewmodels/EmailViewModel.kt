/*
 * The e-mail side of the user center's pages: results that the e-mail pages observe, the stored
 * auto-login sessions (EmailManager's) and the password rules.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.email.EmailManager

class EmailViewModel : ViewModel() {
    val emailCheckLiveData = MutableLiveData<IdentifyIdBindCheckResult>()
    val emailBindVerifyLiveData = MutableLiveData<Boolean>()
    val emailOperationResultLiveData = MutableLiveData<Int>()
    val emailSendVerifyCodeLiveData = MutableLiveData<Int>()
    val loginResultLiveData = MutableLiveData<Int>()
    val saveAutofillDialogToggleLiveData = MutableLiveData<SaveAutofillDialogToggle>()
    private val syncAccountInfoLiveData = MutableLiveData<Boolean>()

    /**
     * Tells the user center to sync the account's info again.
     */
    fun getSyncAccountInfoLiveData(): LiveData<Boolean> = syncAccountInfoLiveData

    fun getEmailAutoLoginSession(account: String?): String? =
        EmailManager.getInstance().getEmailAutoLoginSession(account)

    fun removeEmailAutoLoginSession(account: String?) {
        EmailManager.getInstance().removeEmailAutoLoginSession(account)
    }

    /**
     * True when the two passwords are the same; else a toast says they differ.
     */
    fun checkPasswordEqualsRule(activity: FragmentActivity, password: String?, confirmPassword: String?): Boolean {
        if (password == confirmPassword) {
            return true
        }
        ToastUtil.showToastShort(activity, R.string.sdk_password_not_equal_tooltip)
        return false
    }
}
