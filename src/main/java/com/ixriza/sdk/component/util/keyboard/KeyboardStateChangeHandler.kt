package com.ixriza.sdk.component.util.keyboard

import android.graphics.Rect
import android.view.View

/**
 * Told the visible part of the window whenever the soft keyboard's height may have changed.
 */
interface KeyboardStateChangeHandler {
    fun onKeyboardStateChanged(rootView: View, visibleRect: Rect)
}
