/*
 * Models each row of the mock reader menu as a sealed type. The row's ViewType carries the layout
 * resource that kind of row uses. Fixed rows are singleton objects. Item and SelectableItem are
 * data classes that carry their own text, with an icon for Item and a selection flag for
 * SelectableItem.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import com.squareup.sdk.mobilepayments.mockreader.ui.R

/** A row of the mock reader menu; its [viewType] picks the row layout. */
internal sealed class FloatingMenuItem(val viewType: ViewType) {
  /**
   * resourceId is the layout resource for rows of that kind, one per kind.
   */
  enum class ViewType(val resourceId: Int) {
    HEADER(R.layout.mpsdk_menu_header),
    PREVIEW_SELECTED_ITEM(R.layout.mpsdk_menu_preview_selected_item),
    ITEM(R.layout.mpsdk_menu_item),
    SELECTABLE_ITEM(R.layout.mpsdk_menu_selectable_item),
    DIVIDER(R.layout.mpsdk_menu_divider)
  }

  /**
   * textId is the string resource shown as the header text.
   */
  sealed class Header(val textId: Int) : FloatingMenuItem(ViewType.HEADER) {
    object PaymentDetailsHeader : Header(R.string.mpsdk_payment_details)
  }

  /** Opens a submenu to choose one of several values. */
  sealed class PreviewSelectedItem(val textId: Int) :
    FloatingMenuItem(ViewType.PREVIEW_SELECTED_ITEM) {
    object CardBrand : PreviewSelectedItem(R.string.mpsdk_card_brand)
    object PaymentBehavior : PreviewSelectedItem(R.string.mpsdk_payment_behavior)
  }

  data class Item(val textId: Int, val iconId: Int) : FloatingMenuItem(ViewType.ITEM)

  /**
   * isSelected marks the one row on a submenu page that matches the current choice.
   */
  data class SelectableItem(val textId: Int, val isSelected: Boolean) :
    FloatingMenuItem(ViewType.SELECTABLE_ITEM)

  object Divider : FloatingMenuItem(ViewType.DIVIDER)
}
