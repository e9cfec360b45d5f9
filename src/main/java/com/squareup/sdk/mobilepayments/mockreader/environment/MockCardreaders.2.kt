package com.squareup.sdk.mobilepayments.mockreader.environment

import com.squareup.cardreader.CardreaderType
import com.squareup.cardreaders.Cardreader
import com.squareup.cardreaders.CardreaderConnectionId
import com.squareup.cardreaders.CardreaderFeatures
import com.squareup.cardreaders.CardreaderIdentifier
import com.squareup.cardreaders.SecureSessionType

/**
 * Feature set for the mock R4 magstripe reader: swipes are the only card input it reports, with no
 * battery, secure session or firmware updates.
 */
val mockR4CardreaderFeatures = object : CardreaderFeatures {
  override val supportsEmvDips: Boolean = false
  override val supportsEmvTaps: Boolean = false
  override val supportsEmvStoreAndForward: Boolean = false
  override val supportsSwipes: Boolean = true
  override val supportsTmnTaps: Boolean = false
  override val hasBattery: Boolean = false
  override val secureSessionType: SecureSessionType = SecureSessionType.None
  override val supportsNfcTimeouts: Boolean = false
  override val supportsFirmwareUpdate: Boolean = false
  override val supportsTamper: Boolean = false
  override val supportsCoreDump: Boolean = false
  override val supportsRecord: Boolean = false
  override val supportsAppleVas: Boolean = false
}

internal fun Map<String, CardreaderIdentifier.BleCardreaderIdentifier>.valuesToList(): List<CardreaderIdentifier.BleCardreaderIdentifier> =
    this.values.toList()

/**
 * Matches by identifier name alone, so two readers with different identifier types but the same
 * name count as a match.
 */
internal fun findReaderWith(readers: List<Cardreader>, cardReaderIdentifier: CardreaderIdentifier): Boolean {
  return readers.any { it.identifier.name == cardReaderIdentifier.name }
}

/**
 * Every reader built here shares session id 1 and an empty name, so only the wrapped identifier
 * tells them apart.
 */
internal fun CardreaderIdentifier.AudioCardreaderIdentifier.toConnectedMagstripe(): Cardreader.Connected.ConnectedMagstripe {
  return Cardreader.Connected.ConnectedMagstripe(
      connectionId = CardreaderConnectionId(
          sessionId = 1,
          identifier = this
      ),
      cardreaderType = CardreaderType.R4,
      name = "",
      deviceId = "device-id",
      cardreaderFeatures = mockR4CardreaderFeatures
  )
}
