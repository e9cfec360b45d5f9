package com.squareup.sdk.mobilepayments.mockreader

import kotlin.text.Charsets.UTF_8

/** Mock card data bytes for each card behavior ([MockReaderCardData.cardBehavior]). */
internal enum class MockReaderCardData(val cardBehavior: List<Byte>) {
  /**
   * Each entry holds the UTF-8 bytes of its name, lowercased and hyphenated; the messenger builds
   * its own payload from the enum name, not from these bytes.
   */
  CARD_OK("card-ok".toByteArray(UTF_8).asList()),
  CARD_DECLINED("card-declined".toByteArray(UTF_8).asList()),
  CARD_EXPIRED("card-expired".toByteArray(UTF_8).asList())
}
