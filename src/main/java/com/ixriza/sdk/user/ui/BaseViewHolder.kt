/*
 * Gives RecyclerView item holders helpers that set text, images, size and visibility on child
 * views found by id. Every helper goes through getView, which caches each found view in a
 * per-holder SparseArray so repeated binds skip findViewById. A null id or a missing view makes
 * the helper do nothing.
 */
package com.ixriza.sdk.user.ui

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val cachedViews = SparseArray<View>()

    fun setText(text: String?, @IdRes id: Int?) {
        // A null text clears the view instead of leaving the value from an earlier bind.
        getView<TextView>(id)?.text = if (text != null) text else ""
    }

    fun setText(@StringRes textRes: Int, @IdRes id: Int?) {
        getView<TextView>(id)?.setText(textRes)
    }

    fun setImageSrc(@DrawableRes imageRes: Int, @IdRes id: Int?) {
        getView<ImageView>(id)?.setImageResource(imageRes)
    }

    fun setImageSize(size: Int, @IdRes id: Int?) {
        val imageView = getView<ImageView>(id)
        val params = imageView?.layoutParams
        params?.width = size
        params?.height = size
        // Assigning the params back makes the view lay out again with the new size.
        imageView?.layoutParams = params
    }

    fun setRedHotVisible(visible: Int, @IdRes id: Int?) {
        // visible takes View.VISIBLE, INVISIBLE or GONE.
        getView<ImageView>(id)?.visibility = visible
    }

    fun <T : View?> getView(@IdRes id: Int?): T? {
        var view: View? = null
        try {
            if (id != null) {
                view = cachedViews.get(id)
                if (view == null) {
                    view = itemView.findViewById(id)
                    // Only found views are cached, so an id that is absent is looked up again on
                    // every call.
                    if (view != null) this.cachedViews.put(id, view)
                }
            }
        } catch (ex: Exception) {
        }
        return view as T?
    }
}
