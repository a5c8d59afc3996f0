/*
 * Tells the user center's pages when the soft keyboard opens or closes in landscape. injectMonitor
 * puts a KeyboardMonitorWindow on the activity; each change of shown or hidden goes to every
 * registered watcher.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.app.Activity
import android.graphics.Rect
import com.ixriza.sdk.component.util.keyboard.KeyboardMonitorWindow

object KeyboardMonitor {
    private val watchers = LinkedHashSet<IInputMonitor>()
    private var monitorWindow: KeyboardMonitorWindow? = null
    private var isInput = false

    @JvmStatic
    fun injectMonitor(activity: Activity) {
        monitorWindow?.removeListener()
        isInput = false
        monitorWindow = KeyboardMonitorWindow(activity).setHeightListener(object : KeyboardMonitorWindow.HeightListener {
            override fun onHeightChanged(height: Int, rect: Rect, byFocusChanged: Boolean) {
                val input = height > 0
                if (input != isInput) {
                    isInput = input
                    watchers.toList().forEach { it.onInputStateChange(input) }
                }
            }
        })
    }

    @JvmStatic
    fun registerWatching(monitor: IInputMonitor) {
        watchers.add(monitor)
    }

    @JvmStatic
    fun unRegisterWatching(monitor: IInputMonitor) {
        watchers.remove(monitor)
    }

    interface IInputMonitor {
        fun onInputStateChange(isInput: Boolean)
    }
}
