/*
 * A label between two horizontal lines, the lines shown or hidden together.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixriza.sdk.user.base.R

/**
 * The defaults let the view be built from code with only a context, or inflated from XML with
 * attributes and a style.
 */
class CommonHorizontalDriverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        // The layout goes into this view itself, so the label and both lines are its children, and
        // setText and setShowDiverLine find them by id.
        inflate(context, R.layout.uc_common_horizontal_driver_view, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setText(text: String?) {
        findViewById<TextView>(R.id.tvDriverText)?.text = text
    }

    fun setShowDiverLine(show: Boolean) {
        // GONE rather than INVISIBLE, so hidden lines take no space in the row.
        val visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.vDriverLineStart)?.visibility = visibility
        findViewById<View>(R.id.vDriverLineEnd)?.visibility = visibility
    }
}
