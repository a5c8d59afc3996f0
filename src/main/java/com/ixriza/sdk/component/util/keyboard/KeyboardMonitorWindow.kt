/*
 * Measures the soft keyboard's height with an invisible popup that has zero width and full height
 * and resizes when the input method opens. setHeightListener registers a layout listener on the
 * popup's view and a focus listener on the activity's decor view, then shows the popup. Each
 * layout pass, and each focus move into or out of an EditText, recomputes the height from the
 * visible display frame and passes it to the listener. removeListener unregisters both listeners
 * and dismisses the popup. The tallest visible bottom seen so far serves as the baseline with the
 * keyboard closed.
 */
package com.ixriza.sdk.component.util.keyboard

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import java.lang.ref.WeakReference

class KeyboardMonitorWindow(activity: Activity) : PopupWindow(activity),
    ViewTreeObserver.OnGlobalLayoutListener,
    ViewTreeObserver.OnGlobalFocusChangeListener {
    private val activityRef = WeakReference(activity)
    private val contentView = View(activity)
    private var heightListener: HeightListener? = null
    /**
     * Largest visible-frame bottom seen so far. It starts at 0, so the first measurement always
     * sets it.
     */
    private var maxBottom = 0

    init {
        setContentView(contentView)
        setBackgroundDrawable(ColorDrawable(0))
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // ADJUST_RESIZE shrinks the popup's window while the keyboard is up, so its visible frame
        // tracks the keyboard edge.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
    }

    private fun showOnDecorView() {
        if (!isShowing) {
            activityRef.get()?.window?.decorView?.let { decorView ->
                decorView.post {
                    showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
                }
            }
        }
    }

    fun setHeightListener(listener: HeightListener): KeyboardMonitorWindow {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
        activityRef.get()?.window?.decorView?.viewTreeObserver?.addOnGlobalFocusChangeListener(this)
        heightListener = listener
        showOnDecorView()
        return this
    }

    fun removeListener() {
        this.heightListener = null
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activityRef.get()?.window?.decorView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(this)
        dismiss()
    }

    override fun onGlobalLayout() {
        notifyHeightChanged(false)
    }

    private fun notifyHeightChanged(byFocusChanged: Boolean) {
        val rect = Rect()
        contentView.getWindowVisibleDisplayFrame(rect)
        if (rect.bottom > maxBottom) {
            maxBottom = rect.bottom
        }
        // Example: a baseline bottom of 1080 with the keyboard pushing the bottom to 680 gives a
        // height of 400. When the frame returns to 1080, the height is 0.
        val height = maxBottom - rect.bottom
        heightListener?.onHeightChanged(height, rect, byFocusChanged)
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Only focus moves that involve an EditText trigger a report. Other focus changes are
        // ignored.
        if (oldFocus is EditText || newFocus is EditText) {
            notifyHeightChanged(true)
        }
    }

    interface HeightListener {
        fun onHeightChanged(height: Int, rect: Rect, byFocusChanged: Boolean)
    }
}
