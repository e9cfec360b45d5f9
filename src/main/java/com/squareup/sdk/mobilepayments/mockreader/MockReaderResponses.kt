/*
 * Canned EMV payment-feature outputs for the mock reader, each built from a card description and
 * ciphertext bytes. Chip auth cases produce OnEmvAuthRequest, tap cases produce
 * OnContactlessEmvAuthRequest, and SuccessfulPaymentComplete produces an approved
 * OnPaymentComplete. The sealed hierarchy lets a when over the type cover every case and read the
 * typed response.
 */
package com.squareup.sdk.mobilepayments.mockreader

import com.squareup.cardreader.CardDescription
import com.squareup.cardreader.PaymentFeatureOutput
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnContactlessEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnEmvAuthRequest
import com.squareup.cardreader.PaymentFeatureOutput.EmvPaymentFeatureOutput.OnPaymentCompleteResult

sealed class MockReaderResponses(open val response: EmvPaymentFeatureOutput) {

  /**
   * Success, Declined and Expired build identical requests from the same inputs, each passing
   * false as the flag. The outcome is therefore told apart only by the subclass type, not by the
   * response.
   */
  sealed class EmvAuth(override val response: OnEmvAuthRequest) : MockReaderResponses(response) {
    class Success(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : EmvAuth(
        OnEmvAuthRequest(mockreaderCiphertext, false, cardDescription)
    )

    class Declined(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : EmvAuth(
        OnEmvAuthRequest(mockreaderCiphertext, false, cardDescription)
    )

    class Expired(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : EmvAuth(
        OnEmvAuthRequest(mockreaderCiphertext, false, cardDescription)
    )
  }

  /**
   * Reports SuccessIccApprove with the true flag and asks for card removal through
   * CardReadOkPlsRemoveCard. It carries an empty list and no card action.
   */
  class SuccessfulPaymentComplete(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : MockReaderResponses(
      EmvPaymentFeatureOutput.OnPaymentComplete(mockreaderCiphertext, OnPaymentCompleteResult.SuccessIccApprove, true,
          cardDescription, EmvPaymentFeatureOutput.StandardPaymentMessage.CardReadOkPlsRemoveCard, emptyList(),
          PaymentFeatureOutput.CardAction.None)
  )

  /**
   * Mirrors EmvAuth for taps: the three subclasses again differ only by type.
   */
  sealed class ContactlessAuth(override val response: OnContactlessEmvAuthRequest) : MockReaderResponses(response) {
    class Success(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : ContactlessAuth(
        OnContactlessEmvAuthRequest(mockreaderCiphertext, false, cardDescription)
    )

    class Declined(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : ContactlessAuth(
        OnContactlessEmvAuthRequest(mockreaderCiphertext, false, cardDescription)
    )

    class Expired(cardDescription: CardDescription, mockreaderCiphertext: List<Byte>) : ContactlessAuth(
        OnContactlessEmvAuthRequest(mockreaderCiphertext, false, cardDescription)
    )
  }
}
