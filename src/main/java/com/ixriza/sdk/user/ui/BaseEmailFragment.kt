/*
 * Routes email-related view-model results to this fragment once setup runs, with all observers
 * tied to the fragment's lifecycle. Email check, email operation and verify-code send results go
 * to empty open hooks that subclasses override. A true value from mobile binding or email bind
 * verification closes the fragment through finish.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.util.finish

abstract class BaseEmailFragment : BaseUCFragment() {
    override fun setup() {
        emailViewModel.emailCheckLiveData.observe(this) { emailCheckResult: IdentifyIdBindCheckResult ->
            onEmailCheckResult(
                emailCheckResult
            )
        }
        emailViewModel.emailBindVerifyLiveData.observe(this, emailBindVerifyObserver)
        mobileViewModel.mobileBindLiveData.observe(this, mobileBindObserver)
        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)
        emailViewModel.emailSendVerifyCodeLiveData.observe(this) { result: Int -> onVerifyCodeSent(result) }
    }

    protected open fun onVerifyCodeSent(result: Int) {}
    /**
     * Only a true value closes the fragment; false is ignored, and the email bind verify observer
     * below follows the same rule.
     */
    private val mobileBindObserver = Observer { isBound: Boolean ->
        if (isBound) {
            finish(this)
        }
    }
    private val emailBindVerifyObserver = Observer { isValid: Boolean ->
        if (isValid) {
            finish(this)
        }
    }
    private val emailOperationObserver = Observer { result: Int -> onEmailOperationResult(result) }

    protected open fun onEmailOperationResult(result: Int) {}

    protected open fun onEmailCheckResult(emailCheckResult: IdentifyIdBindCheckResult) {}
}
