/*
 * Base for sign-in fragments in the switch-login flow. It reads launch options from the fragment
 * arguments once, holds login state that subclasses fill in, and sends login results from both the
 * email and mobile view models to one abstract callback. setup must run for any result to arrive,
 * since it registers the shared observer. Auto-login sessions are looked up and cleared under both
 * the account name and the user id.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo

abstract class BaseLoginSwitchSignInFragment : BaseLoginSwitchFragment() {
    /**
     * Each lazy value reads the arguments bundle on first access only, and falls back to null,
     * false or an empty string.
     */
    protected val selectUserId: String? by lazy {
        arguments?.getString(StringFog.decrypt(""),"")
    }

    protected val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    protected val autofillPassword: String by lazy {
        arguments?.getString(StringFog.decrypt(""), "") ?: ""
    }

    protected var defaultPassword: String? = null

    protected var currentSelectedEmail: String? = null
    protected var isAutoLogin = false
    protected var isRemoveAll = false
    protected var isResetPassword = false

    protected var autoUserId: String? = null
    protected var autoSessionId: String? = null

    /**
     * One observer instance serves both LiveData sources, so an email or a mobile login result
     * each ends in loginOperationResult.
     */
    private val loginObserver = Observer<Int> {
        loginOperationResult(it)
    }

    abstract fun loginOperationResult(result:Int)

    override fun setup() {
        super.setup()
        defaultPassword = getString(R.string.uc_default_password)
        // Observing with the fragment as lifecycle owner stops delivery once the fragment is
        // destroyed.
        getEmailViewModel().loginResultLiveData.observe(this,loginObserver)
        getMobileViewModel().loginResultLiveData.observe(this,loginObserver)
    }

    // Looks up the session by account name first, then falls back to the user id
    protected fun getAutoLoginSession(userListInfo: UserListInfo?) : String? {
        var session = getEmailViewModel().getEmailAutoLoginSession(userListInfo?.name)
        if (session.isNullOrEmpty()) {
            session = getEmailViewModel().getEmailAutoLoginSession(userListInfo?.userid)
        }
        return session
    }

    /**
     * Removes under both keys because getAutoLoginSession may have found the session under either
     * one.
     */
    protected fun removeAutoLoginSession(userListInfo: UserListInfo?) {
        getEmailViewModel().removeEmailAutoLoginSession(userListInfo?.name)
        getEmailViewModel().removeEmailAutoLoginSession(userListInfo?.userid)
    }
}
