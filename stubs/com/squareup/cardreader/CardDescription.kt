// Stand-in for the card reader library's card description types (outside code, not available here).
package com.squareup.cardreader

enum class CardBrand {
  VISA, MASTER_CARD, AMERICAN_EXPRESS, DISCOVER, DISCOVER_DINERS, JCB, UNION_PAY,
  SQUARE_GIFT_CARD_V2, INTERAC, SQUARE_CAPITAL_CARD
}

enum class CardIssuerBank { BANK_UNKNOWN }

data class CardDescription(
  val cardBrand: CardBrand,
  val last4: String,
  val cardholderName: String,
  val issuerBank: CardIssuerBank,
  val applicationId: String?,
  val applicationLabel: String?,
  val expirationMonth: String?,
  val expirationYear: String?,
  val countryCode: String?
)

/** The brand of the described card, as the payment stack names it. */
val CardDescription.brand: shadow.com.squareup.Card.Brand
  get() = shadow.com.squareup.Card.Brand.valueOf(cardBrand.name)
