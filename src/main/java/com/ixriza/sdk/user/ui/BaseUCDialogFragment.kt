/*
 * Gives fragments a dialog-style root view that is inflated once and then reused from mRootView on
 * later onCreateView calls.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixriza.sdk.user.base.R

abstract class BaseUCDialogFragment: BaseUCFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.uc_common_base_dialog, container, false)
            // Returning true consumes every touch on the root, so touches do not fall through to
            // views beneath it.
            mRootView?.setOnTouchListener { view, _ ->
                view.performClick()
                true
            }
        }
        return mRootView
    }

}
