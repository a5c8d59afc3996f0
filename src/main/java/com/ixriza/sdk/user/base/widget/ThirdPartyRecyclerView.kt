/*
 * A RecyclerView that, after it is attached, limits its width (horizontal) or height (vertical) to
 * about maxShowCount items plus a partial peek of the next one. The sizing runs in a posted task
 * so that a layout pass has placed children first. It is skipped when maxShowCount is not
 * positive, when the layout manager is not a LinearLayoutManager, or when that dimension already
 * has a fixed positive size. A weakly held listener gets the computed size before it is applied.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixriza.sdk.component.util.LogUtil

import java.lang.ref.WeakReference

class ThirdPartyRecyclerView : RecyclerView {


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Must be set before attach to take effect. A value of 0 or less turns the limit off.
     */
    var maxShowCount = 0

    private var sizeListener: WeakReference<OnAdjustMaxOrientationSizeListener>? = null

    fun setAdjustMaxOrientationSizeListener(sizeListener: OnAdjustMaxOrientationSizeListener?) {
        // The weak reference lets the view avoid keeping the listener alive, so the caller must
        // hold it. Passing null stores a reference to null.
        this.sizeListener = WeakReference(sizeListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            // The view may be detached before the posted task runs.
            if (!isAttachedToWindow) {
                return@post
            }
            if (maxShowCount <= 0) {
                return@post
            }
            layoutManager?.apply {
                if (this is LinearLayoutManager) {
                    if (this.orientation == LinearLayoutManager.HORIZONTAL) {
                        if (layoutParams.width > 0) {
                            return@post
                        }
                        adjustMaxWidth()
                    } else {
                        if (layoutParams.height > 0) {
                            return@post
                        }
                        adjustMaxHeight()
                    }
                }
            }
        }
    }

    private fun adjustMaxWidth() {
        try {
            val maxWidth = computeMaxSize()
            if (maxWidth != null) {

                // The listener is told the size before the layout params change and the layout is
                // requested.
                sizeListener?.get()?.onMaxOrientationSize(maxWidth)
                layoutParams.width = maxWidth
                requestLayout()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    private fun adjustMaxHeight() {
        try {
            val maxHeight = computeMaxSize()
            if (maxHeight != null) {
                sizeListener?.get()?.onMaxOrientationSize(maxHeight)
                layoutParams.height = maxHeight
                requestLayout()
            }
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    private fun computeMaxSize(): Int? {
        // The caller has already checked the type. A failed cast would land in the callers' catch
        // blocks.
        val lm = layoutManager as LinearLayoutManager
        val isHorizontalLayout = lm.orientation == LinearLayoutManager.HORIZONTAL
        // This is the visible count minus one, so the check passes only when more than
        // maxShowCount items are visible.
        val itemCount = lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition()
        if (itemCount > maxShowCount - 1) {
            var spaceSize = 0
            if (itemDecorationCount > 0) {
                // Spacing is taken only from the first decoration, and only when it is a
                // UCGridItemDecoration. Otherwise it stays 0.
                val ucGridItemDecoration: Any? = getItemDecorationAt(0)
                if (ucGridItemDecoration is UCGridItemDecoration) {
                    spaceSize = if (isHorizontalLayout) {
                        ucGridItemDecoration.horizontalSpace
                    } else {
                        ucGridItemDecoration.verticalSpace
                    }
                }
            }

            // If no item is completely visible, no view is found and the method returns null.
            val firstItem = lm.findViewByPosition(lm.findFirstCompletelyVisibleItemPosition())
            val orientationSize = if (isHorizontalLayout) {
                firstItem?.width
            } else {
                firstItem?.height
            }
            if (orientationSize != null && orientationSize > 0) {
                // Horizontal adds a quarter item as a peek, and vertical adds half an item. For
                // example, a 100px width with count 3 and 10px spacing gives 300 + 25 + 30 = 355.
                // An 80px height with count 4 and 8px spacing gives 320 + 40 + 32 = 392.
                return if (isHorizontalLayout) {
                    orientationSize * maxShowCount + (orientationSize / 4 + spaceSize * maxShowCount)
                } else {
                    orientationSize * maxShowCount + (orientationSize / 2 + spaceSize * maxShowCount)
                }
            }
        }
        return null
    }

    interface OnAdjustMaxOrientationSizeListener {
        fun onMaxOrientationSize(size: Int)
    }

}
