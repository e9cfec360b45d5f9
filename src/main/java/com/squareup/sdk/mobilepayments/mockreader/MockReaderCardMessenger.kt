/*
 * Simulates a card reader for the payment flow. Test code calls insertCard, removeCard and
 * startContactlessPayment, which push card-presence and auth-request outputs onto one shared
 * relay. The payment flow then sends ReaderInput through send or submit, and ProcessARPC answers
 * with a completed payment. currentMockCard links the auth step to the ARPC step, so ProcessARPC
 * throws unless a card was inserted or tapped first. Each response carries a card description
 * chosen by the card's brand and a byte payload built from that brand and an outcome.
 */
package com.squareup.sdk.mobilepayments.mockreader

import androidx.annotation.VisibleForTesting
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.cardreader.CardBrand
import com.squareup.cardreader.CardDescription
import com.squareup.cardreader.CardIssuerBank
import com.squareup.cardreader.PaymentFeatureMessage.CancelPayment
import com.squareup.cardreader.PaymentFeatureMessage.ProcessARPC
import com.squareup.cardreader.PaymentFeatureMessage.StartEmvPaymentInteraction
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnCardPresenceChanged
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnContactlessEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.PaymentFeatureResult
import com.squareup.cardreader.PaymentFeatureOutput.PaymentResult.Success
import com.squareup.cardreader.ReaderMessage.ReaderInput
import com.squareup.cardreader.ReaderMessage.ReaderOutput
import com.squareup.cardreader.SingleCardreaderMessenger
import com.squareup.cardreader.brand
import com.squareup.cardreaders.CardreaderConnectionId
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardBehavior
import com.squareup.sdk.mobilepayments.payment.Card
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Locale
import kotlin.text.Charsets.UTF_8

/** Receives and sends messages to the Mock Reader. */
internal class MockReaderCardMessenger(connectionId: Int, identifier: CardreaderIdentifier) :
  SingleCardreaderMessenger {

  /**
   * Built once from the constructor arguments and returned unchanged by connectionId().
   */
  private val cardreaderConnectionId = CardreaderConnectionId(connectionId, identifier)

  /** Relay to expose responses coming from the mock reader. */
  private val paymentRelay: PublishRelay<ReaderOutput> = PublishRelay.create()

  /** The card most recently inserted or tapped. */
  private var currentMockCard: MockCard? = null

  /** Represents whether or not a card is inserted */
  var cardInserted: Boolean = false

  /**
   * Exposes the relay itself, so a subscriber sees only outputs emitted after it subscribes,
   * because a PublishRelay does not replay earlier values.
   */
  override val responses: Observable<ReaderOutput> = paymentRelay

  /**
   * Reports the card as absent even when none was inserted, and leaves currentMockCard set, so a
   * later ProcessARPC still uses the removed card.
   */
  fun removeCard() {
    cardInserted = false
    paymentRelay.accept(OnCardPresenceChanged(false, false))
  }

  fun insertCard(mockCard: MockCard) {
    // A second insert while a card is in is ignored, which prevents duplicate presence and auth
    // outputs.
    if (cardInserted) {
      return
    }
    cardInserted = true
    currentMockCard = mockCard
    // Presence is emitted before the EMV auth request, so listeners see the card arrive before
    // being asked to authorize it.
    paymentRelay.accept(OnCardPresenceChanged(true, false))
    paymentRelay.accept(toOnEmvAuthRequest(mockCard))
  }

  fun startContactlessPayment(mockCard: MockCard) {
    // A tap is ignored while a card is inserted; a tap does not set cardInserted, so repeated taps
    // each emit a request and replace currentMockCard.
    if (cardInserted) {
      return
    }
    currentMockCard = mockCard
    paymentRelay.accept(toOnContactlessAuthRequest(mockCard))
  }

  /**
   * Handles only ProcessARPC, CancelPayment and StartEmvPaymentInteraction, and any other input
   * throws.
   */
  override fun send(message: ReaderInput) {
    when (message) {
      is ProcessARPC -> {
        // Throws if no card has been inserted or tapped since this messenger was created.
        val mockCard = currentMockCard ?: throw IllegalStateException("Mock card cannot be null")
        val mockCardDescription = mockCard.mockCardToMockCardDescription()
        // Reports a successful payment with the CARD_OK payload no matter which behavior the card
        // has, so declined or expired cards are already answered at the auth step.
        paymentRelay.accept(
          MockReaderResponses.SuccessfulPaymentComplete(
              mockCardDescription,
              mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_OK)
            )
            .response
        )
      }
      is CancelPayment -> {
        // Cancellation is acknowledged as a successful result that echoes the CancelPayment
        // message.
        paymentRelay.accept(PaymentFeatureResult(Success, CancelPayment))
      }
      is StartEmvPaymentInteraction -> {
        // Do nothing until we receive a ProcessARPC
      }
      else -> throw IllegalArgumentException("Unsupported ReaderInput: $message")
    }
  }

  override fun connectionId(): CardreaderConnectionId = cardreaderConnectionId

  /**
   * Sends the message once subscribed to the shared response stream and gives the first output
   * that follows it; errors if the message is unsupported.
   */
  override fun submit(message: ReaderInput): Single<ReaderOutput> =
    responses.mergeWith(Completable.fromAction { send(message) }).firstOrError()

  /**
   * The outcome in the payload always matches the branch, so a CardDeclined card gets a Declined
   * response carrying CARD_DECLINED bytes. Behaviors other than these three throw.
   */
  private fun toOnEmvAuthRequest(mockCard: MockCard): OnEmvAuthRequest {
    val mockCardDescription = mockCard.mockCardToMockCardDescription()
    return when (mockCard.behavior) {
      is MockCardBehavior.Success ->
        MockReaderResponses.EmvAuth.Success(
            mockCardDescription,
            mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_OK)
          )
          .response
      is MockCardBehavior.Failure.CardDeclined ->
        MockReaderResponses.EmvAuth.Declined(
            mockCardDescription,
            mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_DECLINED)
          )
          .response
      is MockCardBehavior.Failure.CardExpired ->
        MockReaderResponses.EmvAuth.Expired(
            mockCardDescription,
            mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_EXPIRED)
          )
          .response
      else -> throw IllegalArgumentException("Unsupported MockCardBehavior: ${mockCard.behavior}")
    }
  }

  @VisibleForTesting
  fun mockreaderCipherText(brand: shadow.com.squareup.Card.Brand, behavior: MockReaderCardData): List<Byte> {
    val brandAndBehaviorString =
      "${brand.name}-$behavior".lowercase(Locale.ROOT).replace('_', '-')

    return brandAndBehaviorString.toByteArray(UTF_8).asList()
  }

  /**
   * Each supported brand maps to a fixed description with a set last-four value and cardholder
   * name, and several brands share the same digits. Any brand not listed throws.
   */
  private fun MockCard.mockCardToMockCardDescription(): CardDescription {
    return when (brand) {
      Card.Brand.VISA ->
        CardDescription(
          CardBrand.VISA,
          "1111",
          "Bart Simpson",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.MASTERCARD ->
        CardDescription(
          CardBrand.MASTER_CARD,
          "5100",
          "Jane Doe",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.AMERICAN_EXPRESS ->
        CardDescription(
          CardBrand.AMERICAN_EXPRESS,
          "0009",
          "Marge Simpson",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.DISCOVER ->
        CardDescription(
          CardBrand.DISCOVER,
          "0004",
          "Homer Simpson",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.DISCOVER_DINERS ->
        CardDescription(
          CardBrand.DISCOVER_DINERS,
          "0004",
          "John Doe",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.JCB ->
        CardDescription(
          CardBrand.JCB,
          "5841",
          "Ned Flanders",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.CHINA_UNIONPAY ->
        CardDescription(
          CardBrand.UNION_PAY,
          "0000",
          "Pat Example",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.SQUARE_GIFT_CARD ->
        CardDescription(
          CardBrand.SQUARE_GIFT_CARD_V2,
          "0000",
          "Nelson Muntz",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.INTERAC ->
        CardDescription(
          CardBrand.INTERAC,
          "1111",
          "Robin Sample",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      Card.Brand.SQUARE_CAPITAL_CARD ->
        CardDescription(
          CardBrand.SQUARE_CAPITAL_CARD,
          "1111",
          "Ralph Wiggum",
          CardIssuerBank.BANK_UNKNOWN,
          null, null, null, null, null
        )
      else -> throw IllegalArgumentException("Unsupported MockCardBrand: $brand")
    }
  }

  /**
   * Mirrors toOnEmvAuthRequest, with the same behavior-to-payload pairing and the same exception,
   * but builds contactless auth responses.
   */
  private fun toOnContactlessAuthRequest(mockCard: MockCard): OnContactlessEmvAuthRequest {
    val mockCardDescription = mockCard.mockCardToMockCardDescription()
    return when (mockCard.behavior) {
      is MockCardBehavior.Success ->
        MockReaderResponses.ContactlessAuth.Success(
            mockCardDescription,
            mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_OK)
          )
          .response
      is MockCardBehavior.Failure.CardDeclined ->
        MockReaderResponses.ContactlessAuth.Declined(
            mockCardDescription,
            mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_DECLINED)
          )
          .response
      is MockCardBehavior.Failure.CardExpired ->
        MockReaderResponses.ContactlessAuth.Expired(
            mockCardDescription,
            mockreaderCipherText(mockCardDescription.brand, MockReaderCardData.CARD_EXPIRED)
          )
          .response
      else -> throw IllegalArgumentException("Unsupported MockCardBehavior: ${mockCard.behavior}")
    }
  }
}
