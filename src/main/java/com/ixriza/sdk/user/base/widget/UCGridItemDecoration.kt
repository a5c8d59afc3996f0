/*
 * Spaces between the cells of a grid of spanCount columns holding itemCount items: horizontalSpace
 * after each column but the last, verticalSpace after each row but the last.
 */
package com.ixriza.sdk.user.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UCGridItemDecoration(
    val horizontalSpace: Int,
    val verticalSpace: Int,
    private val spanCount: Int,
    private val itemCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val lastRow = (itemCount - 1) / spanCount
        outRect.right = if (position % spanCount < spanCount - 1) horizontalSpace else 0
        outRect.bottom = if (position / spanCount < lastRow) verticalSpace else 0
    }
}
