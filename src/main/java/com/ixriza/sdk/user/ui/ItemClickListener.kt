package com.ixriza.sdk.user.ui

/**
 * A tap on a row of a list.
 */
fun interface ItemClickListener<T> {
    fun onItemClicked(position: Int, item: T)
}
