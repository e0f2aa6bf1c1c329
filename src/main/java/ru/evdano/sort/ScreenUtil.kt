/*
 * Reports screen height and width in density-independent units by dividing pixels by density and
 * rounding.
 */
package ru.evdano.sort

import android.content.Context

import kotlin.math.roundToInt

object ScreenUtil {
    fun Context.getScreenHeight(): Int {
        // For example, 1920 pixels at density 3.0 gives 640.
        return resources.displayMetrics.run { (heightPixels.div(density)).roundToInt() }
    }

    fun Context.getScreenWidth(): Int {
        return resources.displayMetrics.run { (widthPixels.div(density)).roundToInt() }
    }
}
