package com.squareup.sdk.mobilepayments.mockreader.readers

import com.squareup.sdk.mobilepayments.payment.Card

/** A card to present to a mock reader, and how the payment with it should turn out. */
data class MockCard(val brand: Card.Brand, val behavior: MockCardBehavior)

sealed class MockCardBehavior {
  object Success : MockCardBehavior()

  sealed class Failure : MockCardBehavior() {
    object CardDeclined : Failure()
    object CardExpired : Failure()
    /**
     * Only a swipe can go bad: a swipe with BadSwipe reaches the host as a failed swipe, and a tap
     * with it throws IllegalArgumentException.
     */
    object BadSwipe : Failure()
  }
}

/** The mock readers; each is one shared object whose state follows the mock environment. */
sealed class MockReader {
  object MagstripeReader : MockReader() {
    /**
     * Shared by the managers and the menu; the menu offers connect whenever this is not CONNECTED.
     */
    var state = MagstripeState.DISCONNECTED
  }

  object ContactlessAndChipReader : MockReader() {
    var state = ContactlessState.DISCONNECTED
    /**
     * While true, the main menu offers Remove card instead of Insert card.
     */
    var cardInserted = false
  }
}

enum class MagstripeState { CONNECTED, DISCONNECTED }

enum class ContactlessState { CONNECTED, DISCONNECTED, READY_TO_PAIR }

sealed class MockReaderPairingResult {
  object Success : MockReaderPairingResult()

  sealed class Failure : MockReaderPairingResult() {
    object ReaderAlreadyConnected : Failure()
    object NoSuchReaderFound : Failure()
  }
}
