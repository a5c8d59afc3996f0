/*
 * Owns a page's delayed tasks on the main thread, so that clear() drops the ones not run yet when
 * the page goes.
 */
package com.ixriza.sdk.user.base.util

import android.os.Handler
import android.os.Looper

class RunnableTaskHelper {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(delayMillis: Long, action: () -> Unit) {
        handler.postDelayed(action, delayMillis)
    }

    fun clear() {
        handler.removeCallbacksAndMessages(null)
    }
}
