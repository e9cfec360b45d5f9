/*
 * Shows a draggable floating logo that opens a mock reader menu when tapped. The constructor
 * inflates the layout and places the view using screen fractions saved in the view model. It also
 * mirrors the view model's activated stream onto the view. Touches on the logo go to doTouchEvent,
 * which moves the view once a drag passes the threshold and writes the new position back to the
 * view model as fractions. Clicks open at most one menu at a time, and detaching tears down the
 * menu and the subscription.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import io.reactivex.disposables.Disposable
import kotlin.math.max

@SuppressLint("ViewConstructor")
internal class FloatingView(
  context: Context,
  private val viewModel: FloatingViewModel
) : ConstraintLayout(context) {
  private val logo: View
  /**
   * View coordinates when the drag began, paired with dragEventOrigin, the raw screen touch point;
   * both are null when no drag is in progress.
   */
  private var dragStartPosition: Point? = null
  private var dragEventOrigin: Point? = null
  /**
   * Becomes true only once the finger travels past the threshold, so small jitter still counts as
   * a tap.
   */
  private var moving = false
  private var mockReaderMenu: MockReaderMenu? = null
  private val isActivatedDisposable: Disposable

  init {
    inflate(context, R.layout.mpsdk_floater, this)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    logo = findViewById(R.id.floater_logo)
    logo.setOnTouchListener { _, e -> doTouchEvent(e) }
    logo.setOnClickListener { doClickEvent() }
    restorePosition(context)
    // Keeps the view's activated state in step with the view model until onDetachedFromWindow
    // disposes the subscription.
    isActivatedDisposable = viewModel.isActivated().subscribe { isActivated = it }
  }

  private fun restorePosition(context: Context) {
    val screenSize = context.getScreenSize()
    val restorePosition = FloatingViewModel.PercentPosition(
        constrainToVisiblePart(viewModel.floaterPosition.x),
        constrainToVisiblePart(viewModel.floaterPosition.y)
    )
    // Fractions become pixels: 0.5 on a 1080-wide screen puts x at 540, while a saved 0.9 is first
    // clamped to 0.75, giving 810.
    x = restorePosition.x * screenSize.x
    y = restorePosition.y * screenSize.y
  }

  private fun constrainToVisiblePart(coordinate: Float): Float {
    // Clamps a screen fraction so the floater stays visible.
    return max(0.1f, coordinate).coerceAtMost(0.75f)
  }

  @Synchronized
  private fun doTouchEvent(e: MotionEvent): Boolean {
    when (e.actionMasked) {
      ACTION_DOWN -> {
        // A DOWN while a drag is already recorded is ignored, so the original anchor is kept.
        if (dragStartPosition == null) {
          dragEventOrigin = Point(e.rawX, e.rawY)
          dragStartPosition = Point(x, y)
          moving = false
        }
      }
      ACTION_MOVE -> {
        // Relies on a preceding DOWN having set both points.
        val dragStartPosition = dragStartPosition!!
        val delta = deltaFrom(dragEventOrigin!!, e)
        // Squared distances avoid a square root: an offset of (50, 50) gives 5000, above 4900, so
        // moving starts; (40, 50) gives 4100 and does not.
        if (!moving && delta.distanceSquared() > MOVE_THRESHOLD_SQUARED) {
          moving = true
        }

        if (moving) {
          x = dragStartPosition.x + delta.dx
          y = dragStartPosition.y + delta.dy

          val screenSize = context.getScreenSize()
          // Saved unclamped as screen fractions; restorePosition clamps them when the view is next
          // constructed.
          viewModel.floaterPosition = FloatingViewModel.PercentPosition(x / screenSize.x, y / screenSize.y)
          return true
        }
      }
      ACTION_CANCEL -> {
        dragStartPosition = null
        dragEventOrigin = null
        moving = false
      }
      ACTION_UP -> {
        if (e.actionIndex == 0) {
          dragStartPosition = null
          if (moving && dragStartPosition != null && dragEventOrigin != null) {
            val delta = deltaFrom(dragEventOrigin!!, e)
            x = dragStartPosition!!.x + delta.dx
            y = dragStartPosition!!.y + delta.dy
          }
          dragStartPosition = null
          dragEventOrigin = null
          if (moving) {
            moving = false
            // Returning true consumes the UP after a drag, so the logo's click listener does not
            // open the menu.
            return true
          }
        }
      }
    }
    return false
  }

  private fun doClickEvent() {
    if (mockReaderMenu != null) return

    if (viewModel.canShowMenu) {
      val menu = MockReaderMenu(context, viewModel)
      // Clearing the reference on dismiss lets the next tap open a fresh menu.
      menu.setOnDismissListener {
        mockReaderMenu = null
        menu.clear()
      }
      menu.show()
      mockReaderMenu = menu
    } else {
      Toast.makeText(context, R.string.mpsdk_cant_show_menu, Toast.LENGTH_LONG)
          .show()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    mockReaderMenu?.cancel()
    mockReaderMenu = null
    // Lets the view model drop its menu state, so a new floater starts without leftover menu
    // state.
    viewModel.resetMenu()
    isActivatedDisposable.dispose()
  }

  private data class Point(val x: Float, val y: Float)

  private data class Delta(val dx: Float, val dy: Float) {
    fun distanceSquared(): Float {
      return dx * dx + dy * dy
    }
  }

  private fun deltaFrom(p: Point, e: MotionEvent) = Delta(e.rawX - p.x, e.rawY - p.y)
}
