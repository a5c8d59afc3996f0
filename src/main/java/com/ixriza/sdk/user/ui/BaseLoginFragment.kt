/*
 * Base for login screens that sends login results from both the email and mobile view models to
 * the abstract loginOperationResult. Save-autofill toggles from the email, mobile and third-party
 * view models share one observer that shows or cancels the save dialog. Third-party login is
 * throttled against fast repeat clicks, reported, then started on the hosting activity. Auto-login
 * sessions are stored through the email view model and looked up by account name with userid as
 * fallback.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog

abstract class BaseLoginFragment : BaseUCFragment() {
    override fun setup() {
        emailViewModel.loginResultLiveData.observe(this, loginObserver)
        mobileViewModel.loginResultLiveData.observe(this, loginObserver)
        emailViewModel.saveAutofillDialogToggleLiveData.observe(
            this,
            autofillDialogToggleObserver
        )
        mobileViewModel.saveAutofillDialogToggleLiveData.observe(
            this,
            autofillDialogToggleObserver
        )
        thirdPartyViewModel.saveAutofillDialogToggleLiveData.observe(this, autofillDialogToggleObserver)
    }

    /**
     * 第三方账号登录
     *
     * @param platform 第三方平台名称
     */
    protected fun loginWithThird(platform: String) {
        // A repeated click inside the throttle window returns here without reporting or starting
        // login.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        thirdPartyViewModel.reportPageBtnClickForPlatform(
            platform,
            StringFog.decrypt("")
        )
        thirdPartyViewModel.loginWithThird(
            requireActivity(),
            platform,
            StringFog.decrypt("")
        )
    }

    protected fun getAutoLoginSession(userListInfo: UserListInfo?): String? {
        // Name is tried first; when it yields null or an empty session, userid is tried, so an
        // account saved under either key is found.
        var session = emailViewModel.getEmailAutoLoginSession(userListInfo?.name)
        if (session.isNullOrEmpty()) {
            session = emailViewModel.getEmailAutoLoginSession(userListInfo?.userid)
        }
        return session
    }

    protected fun removeAutoLoginSession(userListInfo: UserListInfo?) {
        // Both keys are cleared so getAutoLoginSession cannot return a session for this account
        // afterwards.
        emailViewModel.removeEmailAutoLoginSession(userListInfo?.name)
        emailViewModel.removeEmailAutoLoginSession(userListInfo?.userid)
    }

    abstract fun loginOperationResult(result: Int)

    /**
     * 登录的结果回调
     */
    private val loginObserver =
        Observer<Int> { result -> loginOperationResult(result) }

    private val autofillDialogToggleObserver = Observer<SaveAutofillDialogToggle> {
        // isCommit true shows the save-autofill dialog; false cancels it.
        if (it.isCommit) {
            showSaveAutofillDialog(this)
        } else {
            cancelSaveAutofillDialog(this)
        }
    }

}
