/*
 * Keeps the focused EditText above the soft keyboard by scrolling a root view. observe checks the
 * current orientation and stores the optional handler. installMonitor then saves the window's soft
 * input mode and forces ADJUST_NOTHING so the window itself neither resizes nor pans. It also
 * attaches a KeyboardMonitorWindow whose reports go to the caller's handler or to a default
 * scrolling handler. When the root view detaches, the monitor is removed and the saved mode is
 * restored.
 */
package com.ixriza.sdk.component.util.keyboard

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.ixriza.sdk.component.util.ScreenUtil
import kotlin.math.absoluteValue

class KeyboardObserver {
    private var monitorWindow: KeyboardMonitorWindow? = null
    /**
     * Holds the activity's own mode, captured in installMonitor and restored on detach.
     */
    private var savedSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    private var stateHandler: KeyboardStateChangeHandler? = null

    private val defaultHandler by lazy {
        DefaultKeyboardStateChangeHandler()
    }


    fun observe(
        fragment: Fragment,
        rootView: View,
        keyboardStateChangeHandler: KeyboardStateChangeHandler? = null,
        mode: Int = Configuration.ORIENTATION_LANDSCAPE,
    ) {
        if (isObservable(rootView.context, mode).not()) return
        this.stateHandler = keyboardStateChangeHandler
        // If the fragment has no activity, nothing is installed, but the handler has already been
        // stored.
        fragment.activity?.let {
            installMonitor(it, rootView)
        }
    }

    fun observe(
        host: Activity,
        rootView: View,
        keyboardStateChangeHandler: KeyboardStateChangeHandler? = null,
        mode: Int = Configuration.ORIENTATION_LANDSCAPE,
    ) {
        if (isObservable(rootView.context, mode).not()) return

        this.stateHandler = keyboardStateChangeHandler
        installMonitor(host, rootView)
    }

    private fun installMonitor(
        activity: Activity,
        rootView: View,
    ) {
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                //destroy
                monitorWindow?.removeListener()
                activity.window.setSoftInputMode(savedSoftInputMode)
            }
        })
        // This must be read before the override below, otherwise detaching would restore
        // ADJUST_NOTHING instead of the original mode.
        savedSoftInputMode = activity.window.attributes.softInputMode
        // override default setting
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        monitorWindow = KeyboardMonitorWindow(activity)
        monitorWindow?.setHeightListener(object : KeyboardMonitorWindow.HeightListener {
            override fun onHeightChanged(height: Int, rect: Rect, byFocusChanged: Boolean) {
                // Only the visible rect is forwarded. The height and byFocusChanged are dropped.
                // With no handler given, the default one receives the call.
                stateHandler?.onKeyboardStateChanged(rootView, rect)
                    ?: defaultHandler.onKeyboardStateChanged(rootView, rect)
            }
        })
    }

    /**
     * Portrait observes only when the screen is not landscape, and landscape only when it is. Any
     * other value always observes.
     */
    private fun isObservable(context: Context, observableOrientation: Int): Boolean {
        if (observableOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (ScreenUtil.isLandscape(context)) {
                return false
            }
        }
        if (observableOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ScreenUtil.isLandscape(context).not()) {
                return false
            }
        }
        return true
    }


    /**
     * Scrolls the root view so that the focused EditText stays above the keyboard
     */
    private class DefaultKeyboardStateChangeHandler : KeyboardStateChangeHandler {
        /**
         * A value of -1 marks that nothing has been seen yet. The first report's bottom becomes
         * the baseline with the keyboard closed.
         */
        private var visibleBottom = -1
        override fun onKeyboardStateChanged(rootView: View, visibleRect: Rect) {
            val showing = visibleRect.bottom
            if (showing < 0) return
            if (visibleBottom == -1) { //init
                visibleBottom = showing
            }
            val findFocus = rootView.findFocus()
            if (findFocus is EditText) {
                val location = IntArray(2)
                findFocus.getLocationOnScreen(location)
                val editTextTop = location[1]
                val editTextBottom = editTextTop + findFocus.height
                // A negative value means the EditText's bottom sits below the visible area.
                // Example: a visible bottom of 600 and an EditText bottom of 700 give -100, so the
                // view scrolls 100 further. The screen position already includes the current
                // scroll, so each step adds only the remaining overlap.
                val roomBelow = showing - editTextBottom
                if (roomBelow < 0) {
                    if (rootView.scrollY != 0) {
                        rootView.scrollY += roomBelow.absoluteValue
                    } else {
                        rootView.scrollY = roomBelow.absoluteValue
                    }
                } else if (visibleBottom == showing) {
                    rootView.scrollY = 0
                } else if (rootView.scrollY != 0) {
                    // Spare room below the EditText is given back. For example, a scrollY of 100
                    // with 40 pixels of room becomes 60.
                    rootView.scrollY = rootView.scrollY - roomBelow
                }
            }
        }
    }
}
