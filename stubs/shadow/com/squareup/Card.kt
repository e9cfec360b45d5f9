// Stand-in for the payment stack's card model (outside code, not available here).
package shadow.com.squareup

import com.squareup.Pan

/** A card as read by a reader; [Builder] keeps what it is given until the next call changes it. */
data class Card(
  val pan: Pan?,
  val name: String?,
  val inputType: InputType?,
  val brand: Brand?,
  val trackData: String?
) {
  enum class InputType { R4_ENCRYPTED_TRACK }

  enum class Brand {
    VISA, MASTER_CARD, AMERICAN_EXPRESS, DISCOVER, DISCOVER_DINERS, JCB, UNION_PAY,
    SQUARE_GIFT_CARD_V2, INTERAC, SQUARE_CAPITAL_CARD
  }

  class Builder {
    private var pan: Pan? = null
    private var name: String? = null
    private var inputType: InputType? = null
    private var brand: Brand? = null
    private var trackData: String? = null

    fun pan(pan: Pan) = apply { this.pan = pan }
    fun name(name: String) = apply { this.name = name }
    fun inputType(inputType: InputType) = apply { this.inputType = inputType }
    fun brand(brand: Brand) = apply { this.brand = brand }
    fun trackData(trackData: String) = apply { this.trackData = trackData }
    fun build() = Card(pan, name, inputType, brand, trackData)
  }
}
