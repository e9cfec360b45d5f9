// Stand-in for the card reader library's reader model (outside code, not available here).
package com.squareup.cardreaders

import com.squareup.cardreader.CardreaderType
import com.squareup.cardreader.PowerFeatureOutput
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.SystemFeatureOutput
import io.reactivex.Observable

sealed class CardreaderIdentifier {
  abstract val name: String

  data class AudioCardreaderIdentifier(override val name: String) : CardreaderIdentifier()
  data class BleCardreaderIdentifier(val address: String, override val name: String) :
    CardreaderIdentifier()
  data class TcpCardreaderIdentifier(val address: String, override val name: String) :
    CardreaderIdentifier()
}

data class CardreaderConnectionId(val sessionId: Int, val identifier: CardreaderIdentifier)

sealed class Cardreader {
  abstract val identifier: CardreaderIdentifier

  sealed class Connected : Cardreader() {
    abstract class ConnectedSmart : Connected() {
      abstract val cardreaderConnectionId: CardreaderConnectionId
      override val identifier: CardreaderIdentifier get() = cardreaderConnectionId.identifier
      abstract val type: CardreaderType
      abstract val serialNumber: String
      abstract val firmwareVersion: String
      abstract val batteryState: BatteryState
      abstract val fwupState: FirmwareUpdateReadiness
      abstract val tamperState: TamperState
      abstract val errors: Set<SystemFeatureOutput.ReaderNotification>
      abstract val traceIdInfo: TraceIdInfo
      abstract val name: String
      abstract val cardInserted: Boolean
      abstract val messages: Observable<ReaderMessage.ReaderOutput>
      abstract val interactionReadiness: InteractionReadiness
      abstract val cardreaderFeatures: CardreaderFeatures
      abstract fun sendMessage(message: ReaderMessage.ReaderInput)
      abstract fun identify()
    }

    data class ConnectedMagstripe(
      val connectionId: CardreaderConnectionId,
      val cardreaderType: CardreaderType,
      val name: String,
      val deviceId: String,
      val cardreaderFeatures: CardreaderFeatures
    ) : Connected() {
      override val identifier: CardreaderIdentifier get() = connectionId.identifier
    }
  }
}

interface CardreaderFeatures {
  val supportsEmvDips: Boolean
  val supportsEmvTaps: Boolean
  val supportsEmvStoreAndForward: Boolean
  val supportsSwipes: Boolean
  val supportsTmnTaps: Boolean
  val hasBattery: Boolean
  val secureSessionType: SecureSessionType
  val supportsNfcTimeouts: Boolean
  val supportsFirmwareUpdate: Boolean
  val supportsTamper: Boolean
  val supportsCoreDump: Boolean
  val supportsRecord: Boolean
  val supportsAppleVas: Boolean
}

enum class SecureSessionType { None }

sealed class BatteryState {
  data class HasBattery(
    val mode: PowerFeatureOutput.BatteryMode,
    val percentage: Int,
    val level: BatteryLevel,
    val voltage: Int,
    val current: Int,
    val temperature: Int,
    val isCritical: Boolean
  ) : BatteryState()
}

enum class BatteryLevel { FULL }

sealed class FirmwareUpdateReadiness {
  class NoUpdateAvailable : FirmwareUpdateReadiness()
}

enum class TamperState { NotTampered }

data class TraceIdInfo(val traceId: String? = null)

sealed class Readiness {
  sealed class Ready : Readiness() {
    object Online : Ready()
  }

  sealed class NotReady : Readiness() {
    object StaleDippedCard : NotReady()
    object NotConnected : NotReady()
  }
}

data class InteractionReadiness(
  val emvDipReadiness: Readiness,
  val emvStoreAndForwardDipReadiness: Readiness,
  val emvTapReadiness: Readiness,
  val emvStoreAndForwardTapReadiness: Readiness,
  val tmnTapReadiness: Readiness,
  val magSwipeReadiness: Readiness,
  val interactionInProgress: Boolean
)
