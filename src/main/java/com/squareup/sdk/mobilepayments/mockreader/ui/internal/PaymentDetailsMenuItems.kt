package com.squareup.sdk.mobilepayments.mockreader.ui.internal

/** These are the menu items of the payment details menu.  */
internal object PaymentDetailsMenuItems :
    (MutableList<FloatingMenuItem>) -> Unit {
    /**
     * Appends in display order: header, card brand, a divider, then payment behavior; existing
     * entries in the list are kept.
     */
    override fun invoke(items: MutableList<FloatingMenuItem>) {
        items.add(FloatingMenuItem.Header.PaymentDetailsHeader)
        items.add(FloatingMenuItem.PreviewSelectedItem.CardBrand)
        items.add(FloatingMenuItem.Divider)
        items.add(FloatingMenuItem.PreviewSelectedItem.PaymentBehavior)
    }
}
