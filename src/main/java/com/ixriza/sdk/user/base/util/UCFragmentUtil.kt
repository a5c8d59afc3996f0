/*
 * What the user center's pages share: the keyboard, closing a page, the screen, the page's strings,
 * the network check with its toast, the autofill prompt and delayed tasks. Most come in two forms,
 * a function of the fragment and an extension on it, as the pages call both.
 */
@file:JvmName("UCFragmentUtil")

package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.autofill.AutofillManager
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.R

fun closeInput(fragment: Fragment) {
    fragment.activity?.window?.decorView?.let { AppUtil.closeInputMethod(it) }
}

@JvmName("closeInputOf")
fun Fragment.closeInput() = closeInput(this)

/**
 * Closes the page: a page put over another goes back to it, the host activity finishes with its
 * last page, and any other page leaves its container.
 */
fun finish(fragment: Fragment) {
    val manager = fragment.parentFragmentManager
    val count = manager.backStackEntryCount
    if (count > 0 && manager.getBackStackEntryAt(count - 1).name == fragment.tag) {
        manager.popBackStack()
    } else if (fragment.parentFragment == null && manager.fragments.none { it !== fragment && it.isVisible }) {
        fragment.activity?.finish()
    } else {
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}

@JvmName("finishOf")
fun Fragment.finish() = finish(this)

fun isLandscape(fragment: Fragment): Boolean =
    fragment.context?.let { ScreenUtil.isLandscape(it) } ?: false

@JvmName("isLandscapeOf")
fun Fragment.isLandscape() = isLandscape(this)

fun getStringById(context: Context, @StringRes id: Int): String = context.getString(id)

fun Fragment.getStringById(@StringRes id: Int): String = getStringById(requireContext(), id)

fun Activity.getScreenHeight(): Int = ScreenUtil.getScreenHeight(this)

fun Activity.getScreenWidth(): Int = ScreenUtil.getScreenWidth(this)

/**
 * Hides the system navigation bar again, as the game shows full screen.
 */
@Suppress("DEPRECATION")
fun hideNavigation(fragment: Fragment) {
    fragment.activity?.window?.decorView?.apply {
        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

/**
 * True when online; otherwise the no-signal toast shows.
 */
fun isNetworkConnected(fragment: Fragment): Boolean {
    if (NetWorkUtil.isConnected()) {
        return true
    }
    ToastUtil.showToastShort(fragment.context, fragment.getString(R.string.sdk_hint_no_signal))
    return false
}

fun showSaveAutofillDialog(fragment: Fragment) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        fragment.context?.getSystemService(AutofillManager::class.java)?.commit()
    }
}

fun cancelSaveAutofillDialog(fragment: Fragment) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        fragment.context?.getSystemService(AutofillManager::class.java)?.cancel()
    }
}

/**
 * Shows the page below this one in its container, which this page had hidden.
 */
fun Fragment.showPreviousFromBackStack() {
    val fragments = parentFragmentManager.fragments
    val index = fragments.indexOf(this)
    if (index > 0) {
        parentFragmentManager.beginTransaction().show(fragments[index - 1]).commitAllowingStateLoss()
    }
}

/**
 * Runs the action on the main thread after the delay, unless the helper is cleared first.
 */
fun postDelayed(delayMillis: Long, action: () -> Unit, helper: RunnableTaskHelper) {
    helper.postDelayed(delayMillis, action)
}
