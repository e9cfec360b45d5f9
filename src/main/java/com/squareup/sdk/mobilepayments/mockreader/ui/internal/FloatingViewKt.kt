/*
 * Supplies the squared drag threshold and a screen-size helper used by the floating view.
 */
@file:JvmName("FloatingViewKt")

package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

private const val MOVE_THRESHOLD: Int = 70
internal const val MOVE_THRESHOLD_SQUARED: Int = MOVE_THRESHOLD * MOVE_THRESHOLD

internal fun Context.getScreenSize(): Point {
  val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
  val screenSize = Point()
  // getRealSize reports the full display size in pixels, without subtracting system bars.
  windowManager.defaultDisplay.getRealSize(screenSize)
  return screenSize
}
