/*
 * Stands in for a connected smart card reader. Inputs go to a MockReaderCardMessenger, and that
 * messenger's responses, narrowed to reader outputs, come back as the messages stream. Defaults
 * fill in the firmware, battery, tamper and error state. Card-inserted status, and the readiness
 * built from it, are read from the messenger on each access. Equality and hashing use only the
 * identifier's name.
 */
package com.squareup.sdk.mobilepayments.mockreader

import com.squareup.cardreader.CardreaderType
import com.squareup.cardreader.PowerFeatureOutput
import com.squareup.cardreader.ReaderMessage
import com.squareup.cardreader.SystemFeatureOutput
import com.squareup.cardreaders.BatteryLevel
import com.squareup.cardreaders.BatteryState
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderConnectionId
import com.squareup.cardreaders.CardreaderFeatures
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.FirmwareUpdateReadiness
import com.squareup.cardreaders.InteractionReadiness
import com.squareup.cardreaders.Readiness
import com.squareup.cardreaders.SecureSessionType
import com.squareup.cardreaders.TamperState
import com.squareup.cardreaders.TraceIdInfo

import io.reactivex.Observable

internal class MockReaderConnectedSmart(
  identifier: CardreaderIdentifier,
  override val type: CardreaderType,
  override val serialNumber: String,
  override val firmwareVersion: String = "1.33.7",
  override val batteryState: BatteryState = BatteryState.HasBattery(
      PowerFeatureOutput.BatteryMode.BATTERY_MODE_CHARGED, 100,
      BatteryLevel.FULL, 5, -34, 26, false
  ),
  override val fwupState: FirmwareUpdateReadiness = FirmwareUpdateReadiness.NoUpdateAvailable(),
  val mockReaderCardMessenger: MockReaderCardMessenger,
  override val tamperState: TamperState = TamperState.NotTampered,
  override val errors: Set<SystemFeatureOutput.ReaderNotification> = emptySet(),
  override val traceIdInfo: TraceIdInfo = TraceIdInfo(),
  override val name: String = identifier.name
) : Cardreader.Connected.ConnectedSmart() {
  /**
   * The connection id number is 1 in every instance, so only the identifier inside it differs
   * between mocks.
   */
  override val cardreaderConnectionId: CardreaderConnectionId = CardreaderConnectionId(1, identifier)

  /**
   * Any reply to this input arrives later on messages rather than as a return value.
   */
  override fun sendMessage(message: ReaderMessage.ReaderInput) {
    mockReaderCardMessenger.send(message)
  }

  override fun identify() = Unit

  /**
   * Not cached, so it follows each dip and removal the messenger reports.
   */
  override val cardInserted: Boolean
    get() = mockReaderCardMessenger.cardInserted

  /**
   * ofType passes on only ReaderOutput items and silently drops any other emissions.
   */
  override val messages: Observable<ReaderMessage.ReaderOutput> =
      mockReaderCardMessenger.responses.ofType(ReaderMessage.ReaderOutput::class.java)

  /**
   * Serial number, type and other state are ignored, so a reader rebuilt with new state still
   * equals the old one.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as MockReaderConnectedSmart

    if (identifier.name != other.identifier.name) return false

    return true
  }

  /**
   * Hashes the identifier name alone, matching equals, so the hash stays fixed as card state
   * changes.
   */
  override fun hashCode(): Int {
    return identifier.name.hashCode()
  }

  /**
   * Rebuilt from cardInserted on every read. With a card in, both dip paths report StaleDippedCard
   * and an interaction counts as in progress; with none, both are Ready.Online. EMV taps stay
   * NotConnected either way.
   */
  override val interactionReadiness: InteractionReadiness
    get() = InteractionReadiness(
        emvDipReadiness = if (cardInserted) {
          Readiness.NotReady.StaleDippedCard
        } else {
          Readiness.Ready.Online
        },
        emvStoreAndForwardDipReadiness = if (cardInserted) {
          Readiness.NotReady.StaleDippedCard
        } else {
          Readiness.Ready.Online
        },
        emvTapReadiness = Readiness.NotReady.NotConnected,
        emvStoreAndForwardTapReadiness = Readiness.NotReady.NotConnected,
        tmnTapReadiness = Readiness.Ready.Online,
        magSwipeReadiness = Readiness.Ready.Online,
        interactionInProgress = cardInserted
    )

  /**
   * Created once per instance and not tied to card or battery state.
   */
  override val cardreaderFeatures: CardreaderFeatures = object : CardreaderFeatures {
    override val supportsEmvDips = true
    override val supportsEmvTaps = true
    override val supportsEmvStoreAndForward = true
    override val supportsSwipes = true
    override val supportsTmnTaps = true
    override val hasBattery = false
    override val secureSessionType = SecureSessionType.None

    override val supportsNfcTimeouts = true
    override val supportsFirmwareUpdate = true
    override val supportsTamper = true
    override val supportsCoreDump = true

    override val supportsRecord = true
    override val supportsAppleVas = true
  }
}
