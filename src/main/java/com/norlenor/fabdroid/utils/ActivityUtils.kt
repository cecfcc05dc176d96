/*
 * Activity extensions that read the height in pixels of the system navigation bar from the
 * platform dimension navigation_bar_height.
 */
package com.norlenor.fabdroid.utils

import android.app.Activity
import android.util.DisplayMetrics
import com.norlenor.monsherif.utils.ExceptionUtils

fun Activity.getBottomNavigationBarHeight(): Int {
    // getIdentifier returns 0 when the resource does not exist, so the height becomes 0.
    return resources.getIdentifier("navigation_bar_height", "dimen", "android").let { if (it > 0) resources.getDimensionPixelSize(it) else 0 }
}

fun Activity.getNavigationBarHeight(): Int {
    try {
        // This lambda is evaluated only when the two display heights differ.
        val o: () -> Double = {
            try {
                resources.getIdentifier("navigation_bar_height", "dimen", "android").let { if (it > 0) resources.getDimensionPixelSize(it).toDouble() else 0.0 }
            } catch (e: Exception) {
                ExceptionUtils(e)
                0.0
            }
        }
        val size = DisplayMetrics()
        val realSize = DisplayMetrics()
        windowManager.defaultDisplay!!.also {
            it.getMetrics(size)
            it.getRealMetrics(realSize)
        }
        // getMetrics leaves out system decorations while getRealMetrics measures the whole
        // display, so unequal heights mean a bar takes up space.
        if (size.heightPixels != realSize.heightPixels) {
            return o().toInt()
        }
    } catch (e: Exception) {
        ExceptionUtils(e)
    }
    return 0
}
