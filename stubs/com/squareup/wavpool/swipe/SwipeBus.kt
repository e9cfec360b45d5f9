// Stand-in for the payment stack's swipe bus (outside code, not available here).
package com.squareup.wavpool.swipe

import com.squareup.cardreader.CardReaderId
import com.squareup.cardreader.CardreaderType
import io.reactivex.Observable
import shadow.com.squareup.Card

/** Carries swipes from a reader to the payment that waits for one. */
abstract class SwipeBus {
  abstract fun post(successfulSwipe: SwipeEvents.SuccessfulSwipe?)
  abstract fun post(failedSwipe: SwipeEvents.FailedSwipe?)
  abstract fun DANGERdoNotUseDirectly(): Danger

  abstract class Danger {
    abstract fun successfulSwipes(): Observable<SwipeEvents.SuccessfulSwipe>
    abstract fun failedSwipes(): Observable<SwipeEvents.FailedSwipe>
  }
}

object SwipeEvents {
  data class SuccessfulSwipe(
    val cardReaderId: CardReaderId,
    val emvCard: Card,
    val isR6Reader: Boolean,
    val fromAutoSwiper: Boolean,
    val cardReaderHardwareId: CardreaderType
  )

  data class FailedSwipe(val swipeStraight: Boolean) {
    companion object {
      @JvmStatic fun fromSwipeStraight(swipeStraight: Boolean) = FailedSwipe(swipeStraight)
    }
  }
}
