/*
 * Base fragment that inflates its root view once and keeps it, so returning to the fragment reuses
 * the same view and listeners. On the first onViewCreated it runs the subclass setup, starts
 * keyboard watching and reports page entry. Landscape watches the keyboard through the
 * KeyboardMonitor registry, re-registering on each new view and unregistering in onDestroyView.
 * Portrait uses a KeyboardStatusDetector that stays registered until onDestroy. Touching the root
 * while the keyboard is shown over a focused EditText closes the input.
 */
package com.ixriza.sdk.user.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.encrypt
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.KeyboardStatusDetector
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isLandscape

abstract class BaseFragment : Fragment(), Animation.AnimationListener {
    /**
     * Kept after onDestroyView, so a later onCreateView returns this view instead of inflating
     * again.
     */
    protected var mRootView: View? = null
    /**
     * Gates setup, portrait keyboard detection and the entry PV report so they run once per
     * fragment instance, not once per view.
     */
    protected var isInitialized = false
    /**
     * Set only by the detector listener in observeInputMethodStatus; if that is never called, as
     * in landscape, this stays false and tapping outside does nothing.
     */
    protected var keyboardVisible = false

    /**
     * 页面名称 存放统计PV的名字
     */
    protected val pageNameForPV: String by lazy {
        // Read from the AnalyticsPVName annotation on the runtime subclass; a subclass without the
        // annotation gets an empty name.
        val annotation =
                javaClass.getAnnotation(AnalyticsPVName::class.java)
        annotation?.pvName ?: ""
    }
    private val keyboardStatusDetector by lazy { KeyboardStatusDetector() }

    @LayoutRes
    abstract fun layoutId(): Int

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        if (mRootView == null) {
            mRootView = inflateRootView(inflater, container)

            // Returns true so the root consumes every touch, calling performClick to keep click
            // semantics; only ACTION_DOWN triggers the keyboard check.
            mRootView?.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    tapOutsideEditTextHideKeyBoard(v)
                }
                v.performClick()
                true
            }
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On a recreated view only the landscape monitor is registered again, because
        // onDestroyView removed it while the portrait detector is still active.
        if (!isInitialized) {
            setup()
            if (isLandscape(this)) {
                KeyboardMonitor.registerWatching(iInputMonitor)
            } else {
                observeInputMethodStatus()
            }
            reportPagePV(true)
            isInitialized = true
        } else if (isLandscape(this)) {
            KeyboardMonitor.registerWatching(iInputMonitor)
        }
    }

    abstract fun setup()

    /**
     * 创建rootView
     * @param inflater LayoutInflater
     * @param container ViewGroup?
     * @return View
     */
    open fun inflateRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId(), container, false)
    }

    open fun reportPagePV(isEnter: Boolean) {}

    override fun onAnimationEnd(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationStart(animation: Animation?) {}

    /**
     * 监听输入法状态
     */
    protected fun observeInputMethodStatus() {
        keyboardStatusDetector.registerFragment(this).setVisibilityListener { visible: Boolean ->
            keyboardVisible = visible
            keyboardVisibleChanged(visible)
        }
    }

    /**
     * 输入法是否显示
     *
     * @param visible true 显示 false 隐藏
     */
    open fun keyboardVisibleChanged(visible: Boolean) {}

    /**
     * 输入法是否显示
     *
     * @param visible true 显示 false 隐藏
     */
    open fun keyboardChanged(visible: Boolean) {}

    // Returns the input unchanged if encryption fails
    protected fun encryptMobile(mobile: String?): String? {
        var result = mobile
        // Any Throwable from encrypt is swallowed and result keeps the original mobile value.
        try {
            result = encrypt(mobile)
        } catch (t: Throwable) {
        }
        return result
    }

    internal fun openFragment(tag: String, bundle: Bundle? = null, isAdd: Boolean = true) {
        if (isLandscape(this)) {
            val manager = requireActivity().supportFragmentManager
            // In landscape, a found UserCenterFragment hosts the page as a sub-fragment; a
            // fragment of another type under this tag means nothing is opened, and no match falls
            // back to RouteUtil.
            val userCenterFragment = manager.findFragmentByTag(StringFog.decrypt(""))
            if (userCenterFragment == null) {
                RouteUtil.open(requireActivity(), tag, bundle, isAdd)
            } else {
                if (userCenterFragment is UserCenterFragment) {
                    userCenterFragment.openSubFragment(tag, bundle, isAdd)
                }
            }
        } else {
            RouteUtil.open(requireActivity(), tag, bundle, isAdd)
        }
    }

    protected val iInputMonitor: KeyboardMonitor.IInputMonitor by lazy {
        // Lazy, so the same listener object is passed to both registerWatching and
        // unRegisterWatching.
        object : KeyboardMonitor.IInputMonitor {
            override fun onInputStateChange(isInput: Boolean) {
                keyboardChanged(isInput)
            }
        }
    }

    open fun tapOutsideEditTextHideKeyBoard(touchView: View) {
        val root = mRootView
        // Both conditions must hold: the keyboard reported visible and the focused view inside the
        // root is an EditText.
        if (root != null && keyboardVisible) {
            val focusView = root.findFocus()
            if (focusView is EditText) {
                closeInput(this)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        super.onConfigurationChanged(newConfig)
        // Input is closed after every configuration change, such as rotation, regardless of
        // keyboardVisible.
        closeInput(this)
    }

    override fun onDestroyView() {
        reportPagePV(false)
        // Removes the landscape listener each time the view goes away; onViewCreated adds it back
        // when the view returns.
        KeyboardMonitor.unRegisterWatching(iInputMonitor)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Reading the lazy detector here creates it if it was never used, as in landscape,
            // before unregister is called; failures are only logged.
            keyboardStatusDetector.unregister()
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }
}
