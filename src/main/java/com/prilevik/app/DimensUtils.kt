/*
 * Extension functions that convert dp to pixels by multiplying by display density and truncating
 * (10 dp at density 2.625 gives 26 px), and convert pixels back to dp as a Float.
 */
package com.prilevik.app

import android.content.Context

fun Int.dip2px(context: Context): Int {
    return (this * context.resources.displayMetrics.density).toInt()
}

fun Double.dip2px(context: Context): Int {
    return (this * context.resources.displayMetrics.density).toInt()
}

fun Float.dip2px(context: Context): Int {
    return (this * context.resources.displayMetrics.density).toInt()
}

fun Float.px2dip(context: Context): Float {
    return this / context.resources.displayMetrics.density
}
