package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.app.Dialog
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.sdk.mobilepayments.mockreader.ui.R

/** Lays out the menu dialog's list, as drawing it would, and returns its rows. */
internal fun Dialog.menuRows(): List<View> {
  // RecyclerView only creates rows during layout; a fixed 1080 x 5000 px pass lets the short menus
  // lay out every row.
  val list = findViewById<RecyclerView>(R.id.floater_menu_list)
  list.measure(
    MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
    MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY)
  )
  list.layout(0, 0, 1080, 5000)
  return (0 until list.childCount).map { list.getChildAt(it) }
}

/** A row's text, or "----" for a divider. */
internal val View.rowText: String
  get() = findViewById<TextView>(R.id.mpsdk_menu_item_text)?.text?.toString() ?: "----"
