// Stand-in for the host SDK's public card type (the host program, not available here).
package com.squareup.sdk.mobilepayments.payment

class Card {
  enum class Brand {
    VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, DISCOVER_DINERS, JCB, CHINA_UNIONPAY,
    SQUARE_GIFT_CARD, INTERAC, SQUARE_CAPITAL_CARD
  }
}
