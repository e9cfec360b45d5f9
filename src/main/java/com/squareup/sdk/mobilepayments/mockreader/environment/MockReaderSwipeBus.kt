/*
 * Simulates magstripe swipes for mock readers by turning a mock card's behavior into swipe events
 * on the SwipeBus streams. swipe picks the event, post pushes it into one of two relays, and
 * DANGERdoNotUseDirectly hands those relays out as observables. Subscribing to the
 * successful-swipe stream sets isInPayment to true, and disposing that subscription sets it back
 * to false. createCard builds each card from one shared builder, putting brand and behavior into
 * the track data.
 */
package com.squareup.sdk.mobilepayments.mockreader.environment

import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.Pan
import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardreaderType
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.sdk.mobilepayments.cardreader.toSquareBrand
import com.squareup.sdk.mobilepayments.mockreader.MockReaderCardData
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCard
import com.squareup.sdk.mobilepayments.mockreader.readers.MockCardBehavior
import com.squareup.sdk.mobilepayments.mockreader.readers.MockReader
import com.squareup.wavpool.swipe.SwipeBus
import com.squareup.wavpool.swipe.SwipeEvents
import io.reactivex.Observable
import javax.inject.Inject
import shadow.com.squareup.Card

@SingleIn(AppScope::class)
class MockReaderSwipeBus @Inject constructor() : SwipeBus() {

  private val successfulSwipeRelay = PublishRelay.create<SwipeEvents.SuccessfulSwipe>()
  /**
   * Subscribing sets isInPayment to true and disposing sets it to false, so isInPayment follows
   * this stream's subscriptions rather than any swipe.
   */
  private val successfulSwipeObservable =
      successfulSwipeRelay
          .doOnSubscribe { isInPayment.accept(true) }
          .doOnDispose { isInPayment.accept(false) }
  private val failedSwipeRelay = PublishRelay.create<SwipeEvents.FailedSwipe>()

  /**
   * Starts false, and new subscribers get the latest value at once.
   */
  val isInPayment = BehaviorRelay.createDefault(false)

  /**
   * The name, PAN and input type are set only here; createCard sets brand and track data on this
   * same builder each time it builds.
   */
  private val cardBuilder = Card.Builder()
      .pan(Pan.fromUnmaskedDigits(MOCK_PAN))
      .name(MOCK_NAME)
      .inputType(Card.InputType.R4_ENCRYPTED_TRACK)

  fun swipe(
    reader: MockReader.MagstripeReader,
    mockCard: MockCard,
  ) {
    // Success, CardDeclined and CardExpired all post a SuccessfulSwipe and differ only in the card
    // data, while BadSwipe posts a FailedSwipe. The reader ID comes from the reader's hashCode, so
    // one reader instance always gives the same ID.
    when (mockCard.behavior) {
      is MockCardBehavior.Success ->
        SwipeEvents.SuccessfulSwipe(
            cardReaderId = CardReaderId(reader.hashCode()),
            emvCard = createCard(mockCard.brand, MockReaderCardData.CARD_OK),
            isR6Reader = true,
            fromAutoSwiper = false,
            cardReaderHardwareId = CardreaderType.R4
        ).let(::post)

      is MockCardBehavior.Failure.CardDeclined ->
        SwipeEvents.SuccessfulSwipe(
            cardReaderId = CardReaderId(reader.hashCode()),
            emvCard = createCard(mockCard.brand, MockReaderCardData.CARD_DECLINED),
            isR6Reader = true,
            fromAutoSwiper = false,
            cardReaderHardwareId = CardreaderType.R4
        ).let(::post)

      is MockCardBehavior.Failure.CardExpired ->
        SwipeEvents.SuccessfulSwipe(
            cardReaderId = CardReaderId(reader.hashCode()),
            emvCard = createCard(mockCard.brand, MockReaderCardData.CARD_EXPIRED),
            isR6Reader = true,
            fromAutoSwiper = false,
            cardReaderHardwareId = CardreaderType.R4
        ).let(::post)

      is MockCardBehavior.Failure.BadSwipe -> post(SwipeEvents.FailedSwipe.fromSwipeStraight(true))
    }
  }

  override fun post(successfulSwipe: SwipeEvents.SuccessfulSwipe?) {
    successfulSwipeRelay.accept(successfulSwipe)
  }

  override fun post(failedSwipe: SwipeEvents.FailedSwipe?) {
    failedSwipeRelay.accept(failedSwipe)
  }

  @VisibleForTesting
  internal fun createCard(
    brand: com.squareup.sdk.mobilepayments.payment.Card.Brand,
    behavior: MockReaderCardData
  ): Card {
    // For example, a brand named VISA with behavior printing as CARD_OK gives "visa-card-ok".
    val brandAndBehaviorString: String =
        "${brand.toSquareBrand().name}-$behavior"
            .lowercase()
            .replace("_", "-")

    // The mock track data carries the brand and behavior, Base64-encoded.
    return cardBuilder
        .brand(brand.toSquareBrand())
        .trackData(Base64.encodeToString(brandAndBehaviorString.toByteArray(), Base64.NO_WRAP))
        .build()
  }

  /**
   * Only successfulSwipes returns the wrapped observable that changes isInPayment; failedSwipes
   * returns the bare relay.
   */
  override fun DANGERdoNotUseDirectly(): SwipeBus.Danger {
    return object : SwipeBus.Danger() {
      override fun successfulSwipes(): Observable<SwipeEvents.SuccessfulSwipe> {
        return successfulSwipeObservable
      }

      override fun failedSwipes(): Observable<SwipeEvents.FailedSwipe> {
        return failedSwipeRelay
      }
    }
  }

  companion object {
    private const val MOCK_NAME = "Mock User"
    private const val MOCK_PAN = "411111111111"
  }
}
