// Stand-in for the card reader library's reader messages (outside code, not available here).
package com.squareup.cardreader

import com.squareup.cardreaders.CardreaderConnectionId
import io.reactivex.Observable
import io.reactivex.Single

interface ReaderMessage {
  interface ReaderInput : ReaderMessage
  interface ReaderOutput : ReaderMessage
}

sealed class PaymentFeatureMessage : ReaderMessage.ReaderInput {
  object CancelPayment : PaymentFeatureMessage()
  data class ProcessARPC(val arpc: List<Byte>) : PaymentFeatureMessage()
  data class StartEmvPaymentInteraction(val amountAuthorized: Long) : PaymentFeatureMessage()
}

sealed class PaymentFeatureOutput : ReaderMessage.ReaderOutput {
  sealed class EmvPaymentFeatureOutput : PaymentFeatureOutput() {
    data class OnCardPresenceChanged(val cardPresent: Boolean, val willContinuePayment: Boolean) :
      EmvPaymentFeatureOutput()

    data class OnEmvAuthRequest(
      val data: List<Byte>,
      val isFallback: Boolean,
      val cardDescription: CardDescription
    ) : EmvPaymentFeatureOutput()

    data class OnContactlessEmvAuthRequest(
      val data: List<Byte>,
      val isFallback: Boolean,
      val cardDescription: CardDescription
    ) : EmvPaymentFeatureOutput()

    data class OnPaymentComplete(
      val data: List<Byte>,
      val result: OnPaymentCompleteResult,
      val approvedOffline: Boolean,
      val cardDescription: CardDescription,
      val message: StandardPaymentMessage,
      val tags: List<Byte>,
      val cardAction: CardAction
    ) : EmvPaymentFeatureOutput()

    enum class OnPaymentCompleteResult { SuccessIccApprove }

    enum class StandardPaymentMessage { CardReadOkPlsRemoveCard }
  }

  data class PaymentFeatureResult(val result: PaymentResult, val message: PaymentFeatureMessage) :
    PaymentFeatureOutput()

  enum class PaymentResult { Success }

  enum class CardAction { None }
}

interface SingleCardreaderMessenger {
  val responses: Observable<ReaderMessage.ReaderOutput>
  fun send(message: ReaderMessage.ReaderInput)
  fun connectionId(): CardreaderConnectionId
  fun submit(message: ReaderMessage.ReaderInput): Single<ReaderMessage.ReaderOutput>
}

enum class CardreaderType { R4, R12 }

data class CardReaderId(val id: Int)

interface PowerFeatureOutput {
  enum class BatteryMode { BATTERY_MODE_CHARGED }
}

interface SystemFeatureOutput {
  data class ReaderNotification(val message: String)
}
