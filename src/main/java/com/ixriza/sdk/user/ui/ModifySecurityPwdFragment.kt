/*
 * A screen for changing the security password: the user types the old password, a new one and the
 * new one again, and the input is checked locally before securityViewModel.modifySecurityPwd sends
 * it. Two live-data streams from securityViewModel drive what follows. The modify result spins and
 * stops the confirm button, then shows a toast and closes the screen. A successful reset result
 * closes the screen at once. A link or header icon leads to resetting the password or to FAQ help
 * instead. A matching argument action opens the reset flow on its own: right away in landscape, or
 * after the enter animation in portrait.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.core.widget.SendButton

@AnalyticsPVName(pvName = "modifysafepassview")
class ModifySecurityPwdFragment : BaseUCFragment() {

    // Action handed in through the fragment arguments, empty when absent
    private val fragmentSafePassAPIAction: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    override fun layoutId(): Int = R.layout.uc_modify_security_pwd_fragment

    /**
     * Chains the three inputs so IME "next" moves from old to new to re-entered, and "done" on the
     * last one is tied to btnConfirm. Each input is registered with the button through
     * addRelatedEditText, and the button starts disabled.
     */
    override fun setup() {
        val btnConfirm = requireView().findViewById<SendButton>(R.id.btnConfirm)
        setLastVisibleViewOpenedKeyboard(btnConfirm)
        val llReNewPwd = requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)
        setLastEditText(llReNewPwd?.editText)
        hideTitle()
        requireView().findViewById<TextView>(R.id.tvContentTitle)?.text =
            getStringById(R.string.sdk_modify_security_pwd_title)
        btnConfirm?.setOnClickListener { modifySecurityPwd() }
        val llOldPwd = requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)
        llOldPwd?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_old_inputbox))
        val llNewPwd = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)
        llNewPwd?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        llReNewPwd?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_reenter_new_inputbox))
        llOldPwd?.setNextFocusEditText(llNewPwd?.editText)
        llNewPwd?.setNextFocusEditText(llReNewPwd?.editText)
        // The old-password field gets only the shared focus listener, while the two new-password
        // fields also toggle the password hint through onFocusChangeListener.
        llOldPwd?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        llNewPwd?.setEditTextFocusChangeListener(onFocusChangeListener)
        llReNewPwd?.setEditTextFocusChangeListener(onFocusChangeListener)
        // listOfNotNull drops any field missing from the layout, so the loop only configures views
        // that exist.
        listOfNotNull(llOldPwd, llNewPwd, llReNewPwd).forEach { emailPasswordView ->
            emailPasswordView.setDefaultVisible(false)
            if (emailPasswordView == llReNewPwd) {
                emailPasswordView.setImeActionDoneAndRelatedButton(btnConfirm)
            } else {
                emailPasswordView.setImeActionNext()
            }
            btnConfirm?.addRelatedEditText(emailPasswordView.editText)
        }
        btnConfirm?.isEnabled = false
        val tvResetSecurityPwd = requireView().findViewById<TextView>(R.id.tvResetSecurityPwd)
        tvResetSecurityPwd?.setOnClickListener {
            resetSecurityPwdHandler()
        }
        // Without a passport binding the reset link is hidden and a header service icon opens FAQ
        // help in its place; pwdHintVisibility keeps the link hidden in this case as well.
        if (!hasPassportAndBind()) {
            tvResetSecurityPwd?.visibility = View.GONE
            showRightButton()
            requireView().findViewById<ImageView>(R.id.ivRight)?.apply {
                setImageResource(R.drawable.uc_header_service)
                setOnClickListener {
                    FAQServiceManager.showFAQForCloseSecurityPwd(requireActivity(), StringFog.decrypt(""))
                }
            }
        }

        // The flags are tested in order isStart, isCompleted, isSuccess, so a result with
        // isCompleted set only stops the button, and the toast runs only when neither earlier flag
        // is set.
        securityViewModel.securityModifyPwdLiveData.observe(this) { result: SecurityModifyPasswordResult ->
            if (result.isStart) {
                requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
            } else if (result.isCompleted) {
                requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
            } else if (result.isSuccess) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message)
                // Closes the fragment 800 ms after the toast through runnableTaskHelper, rather
                // than immediately.
                postDelayed(800L, { finish() }, runnableTaskHelper)
            }
        }

        // Shares resetPasswordObserver, which closes this screen once a reset started from here
        // succeeds.
        securityViewModel.securityPwdResetLiveData.observe(this, resetPasswordObserver)

        requireView().findViewById<LinearLayout>(R.id.rl_background)?.apply {
            llOldPwd?.setAutoScrollConfig(this)
            // Only the two new-password fields pass tvPwdHint to the auto-scroll setup; the
            // old-password field passes just the background layout.
            llNewPwd?.setAutoScrollConfig(this, requireView().findViewById<TextView>(R.id.tvPwdHint))
            llReNewPwd?.setAutoScrollConfig(this, requireView().findViewById<TextView>(R.id.tvPwdHint))
        }

        // With the matching action, landscape opens the reset flow here, and portrait waits for
        // onAnimationEnd, which checks the opposite orientation. So the flow is started from only
        // one of the two places.
        if (fragmentSafePassAPIAction == StringFog.decrypt("") && isLandscape()) {
            resetSecurityPwdHandler()
        }
    }

    /**
     * Property initializers run when the fragment is constructed, so this listener already exists
     * when setup reads it even though it is declared further down.
     */
    private val onFocusChangeListener = object : BaseInputView.EditTextFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            pwdHintVisibility(hasFocus)
            commonEditTextFocusChangeListener.onFocusChange(v, hasFocus)
        }
    }

    /**
     * The hint shows only while a new-password field has focus. The reset link is hidden while
     * focused, and always hidden when hasPassportAndBind is false.
     */
    private fun pwdHintVisibility(hasFocus: Boolean) {
        requireView().findViewById<TextView>(R.id.tvPwdHint)?.visibility =
            if (hasFocus) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvResetSecurityPwd)?.visibility =
            if (hasFocus || !hasPassportAndBind()) View.GONE else View.VISIBLE
    }

    private val resetPasswordObserver = Observer { result: SecurityResetPasswordResult ->
        if (result.isSuccess) {
            finish()
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        if (fragmentSafePassAPIAction == StringFog.decrypt("") && !isLandscape()) {
            resetSecurityPwdHandler()
        }
    }

    /**
     * Does nothing beyond closing the keyboard when accountInfo is null.
     */
    private fun resetSecurityPwdHandler() {
        closeInput()
        accountInfo?.run {
            ResetPwdServiceManager.showResetSecurityPassword(this@ModifySecurityPwdFragment, this,
                StringFog.decrypt(""))
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: old, new and re-entered passwords
     * against checkPasswordRule, then new against re-entered for equality. The failing field gets
     * setTextRuleError, the other two get changeBoxFrameResource(false), and no request is sent.
     * For example, three passwords that each pass the rule but have a re-entered value that
     * differs from the new one flag only the re-entered field.
     */
    private fun modifySecurityPwd() {
        closeInput()
        val oldPassword = requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)?.password
        val newPassword = requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.password
        val confirmPassword = requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)?.password
        if (!securityViewModel.checkPasswordRule(requireActivity(), oldPassword)) {
            requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)?.setTextRuleError()
            requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)?.changeBoxFrameResource(false)
            return
        } else if (!securityViewModel.checkPasswordRule(requireActivity(), newPassword)) {
            requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextRuleError()
            requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)?.changeBoxFrameResource(false)
            return
        } else if (!securityViewModel.checkPasswordRule(
                requireActivity(),
                confirmPassword
            )
        ) {
            requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setTextRuleError()
            requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            return
        } else if (!emailViewModel.checkPasswordEqualsRule(
                requireActivity(),
                newPassword,
                confirmPassword
            )
        ) {
            requireView().findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setTextRuleError()
            requireView().findViewById<EmailPasswordView>(R.id.llOldPwd)?.changeBoxFrameResource(false)
            requireView().findViewById<EmailPasswordView>(R.id.llNewPwd)?.changeBoxFrameResource(false)
            return
        }
        // Reached only after all four checks pass, and it sends the re-entered value along with
        // the old and new passwords.
        securityViewModel.modifySecurityPwd(
            requireActivity(),
            oldPassword,
            newPassword,
            confirmPassword
        )
    }
}
