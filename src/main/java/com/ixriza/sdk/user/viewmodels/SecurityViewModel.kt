/*
 * The security password's pages: its rule, its change on the account server and the result of a
 * reset.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult

class SecurityViewModel : ViewModel() {
    /**
     * Each callback of modifySecurityPwd sets a new result with one flag on, so an observer sees
     * one state per value rather than one object that changes.
     */
    val securityModifyPwdLiveData = MutableLiveData<SecurityModifyPasswordResult>()
    val securityPwdResetLiveData = MutableLiveData<SecurityResetPasswordResult>()

    /**
     * True for 6 to 20 letters or digits; else a toast gives the rule.
     */
    fun checkPasswordRule(activity: FragmentActivity, password: String?): Boolean {
        // The rule must hold for the whole string: "abc123" passes, "abc12" is one character
        // short, and "abc_123" fails on the underscore. Null fails too and gets the toast.
        if (password != null && PASSWORD_RULE.matches(password)) {
            return true
        }
        ToastUtil.showToastShort(activity, R.string.sdk_security_pwd_rule_error_tooltip)
        return false
    }

    /**
     * Sends the change; the observers hear it start, complete, then succeed.
     */
    fun modifySecurityPwd(activity: FragmentActivity, oldPassword: String?, newPassword: String?, confirmPassword: String?) {
        // The passwords go out as given, without checkPasswordRule. The true handed to the
        // observer is the same flag that ThirdPartyViewModel.getUserInfo fills from its
        // showErrorToast.
        IxriZaHttp.execute(activity, {
            UserBaseApiServiceFactory.getUserBaseApiService().modifySecurityPwd(
                SdkRequestBodyFactory.createRequestBodyForUC(
                    mapOf<String, Any?>("oldpassword" to oldPassword, "password" to newPassword, "repassword" to confirmPassword)
                )
            )
        }, object : SdkHttpResultObserver(true) {
            override fun doOnStart() {
                securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isStart = true)
            }

            override fun onSuccess(respData: String) {
                securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isSuccess = true)
            }

            // No failure callback is overridden here, so this LiveData only ever carries start,
            // success or completed values.
            override fun doOnComplete() {
                securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isCompleted = true)
            }
        })
    }

    companion object {
        /**
         * Only ASCII letters and digits count, so accented letters or other scripts fail the rule.
         */
        private val PASSWORD_RULE = Regex("[A-Za-z0-9]{6,20}")
    }
}
