/*
 * Extension helpers for swapping fragments and handling back presses on activities and fragments.
 * Both addOnBackPressed overloads build the same callback through createBackPressedCallback. One
 * overload ties the callback to a LifecycleOwner and the other does not. showFragment replaces the
 * activity's content container and records the change on the back stack. remove and popBack act on
 * the fragment's parent manager and print any failure instead of throwing it.
 */
package com.ixriza.sdk.component.util

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

object FragmentUtil {
    private fun createBackPressedCallback(
        activity: ComponentActivity,
        onBackPressed: () -> Boolean,
    ): OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // fall back to the dispatcher's default handling when the event is not consumed
            if (!onBackPressed()) {
                // Disabling the callback first makes the dispatcher skip it and fall through to
                // the next enabled callback or the default action. Without this, the dispatcher
                // would call straight back into this method and recurse. It is enabled again
                // afterwards so later presses still reach onBackPressed.
                isEnabled = false
                activity.onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }


    /**
     * Registered with the owner, so the dispatcher drops the callback once that lifecycle is
     * destroyed.
     */
    fun ComponentActivity.addOnBackPressed(
        owner: LifecycleOwner,
        onBackPressed: () -> Boolean,
    ): OnBackPressedCallback {
        return createBackPressedCallback(activity = this, onBackPressed).also { cb ->
            onBackPressedDispatcher.addCallback(owner, cb)
        }
    }

    /**
     * Custom add Fragment Activity
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun <T : Fragment> FragmentActivity.showFragment(cls: Class<T>, tag: String = "") {
        // cls needs a public no-argument constructor for newInstance. The tag, which defaults to
        // an empty string, becomes the back stack entry name.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, cls.newInstance())
            .addToBackStack(tag)
            .commit()
    }

    /**
     *  remove Fragment from Activity
     */
    fun Fragment.remove() {
        try {
            parentFragmentManager.beginTransaction()
                .remove(this).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  Keep the Fragment transaction stack and pop the Fragment off the stack
     */
    fun Fragment.popBack() {
        try {
            parentFragmentManager.popBackStack()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  Use ComponentActivity to add backPress callback
     */
    fun ComponentActivity.addOnBackPressed(onBackPressed: () -> Boolean): OnBackPressedCallback {
        // Not tied to any lifecycle, so it stays registered until remove() is called on the
        // returned callback.
        return createBackPressedCallback(this, onBackPressed).also { cb ->
            onBackPressedDispatcher.addCallback(cb)
        }
    }
}
