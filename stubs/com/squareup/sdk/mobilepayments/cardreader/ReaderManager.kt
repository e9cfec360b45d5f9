// Stand-in for the host SDK's reader manager and brand mapping (the host program, not available here).
package com.squareup.sdk.mobilepayments.cardreader

import com.squareup.sdk.mobilepayments.payment.Card

/** The host SDK's public reader manager; the host hands its own in. */
interface ReaderManager

/** The payment stack's brand for a public card brand. */
fun Card.Brand.toSquareBrand(): shadow.com.squareup.Card.Brand = when (this) {
  Card.Brand.VISA -> shadow.com.squareup.Card.Brand.VISA
  Card.Brand.MASTERCARD -> shadow.com.squareup.Card.Brand.MASTER_CARD
  Card.Brand.AMERICAN_EXPRESS -> shadow.com.squareup.Card.Brand.AMERICAN_EXPRESS
  Card.Brand.DISCOVER -> shadow.com.squareup.Card.Brand.DISCOVER
  Card.Brand.DISCOVER_DINERS -> shadow.com.squareup.Card.Brand.DISCOVER_DINERS
  Card.Brand.JCB -> shadow.com.squareup.Card.Brand.JCB
  Card.Brand.CHINA_UNIONPAY -> shadow.com.squareup.Card.Brand.UNION_PAY
  Card.Brand.SQUARE_GIFT_CARD -> shadow.com.squareup.Card.Brand.SQUARE_GIFT_CARD_V2
  Card.Brand.INTERAC -> shadow.com.squareup.Card.Brand.INTERAC
  Card.Brand.SQUARE_CAPITAL_CARD -> shadow.com.squareup.Card.Brand.SQUARE_CAPITAL_CARD
}
