/*
 * Scrolls a view to a vertical position in an animation, played together with any other animators
 * given, and tells the listener when it starts and ends.
 */
package com.ixriza.sdk.user.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object ScrollerViewHelper {
    private const val DURATION_MILLIS = 300L

    fun startScrollByY(
        view: View,
        y: Int,
        animatorListener: ScrollerAnimatorListener? = null,
        vararg animators: Animator
    ) {
        AnimatorSet().apply {
            playTogether(ObjectAnimator.ofInt(view, "scrollY", view.scrollY, y), *animators)
            duration = DURATION_MILLIS
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animatorListener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    animatorListener?.onAnimationEnd()
                }
            })
            start()
        }
    }

    interface ScrollerAnimatorListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }
}
