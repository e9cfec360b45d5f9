package com.squareup.sdk.mobilepayments.mockreader.readers

/** Connects the mock magstripe reader and swipes cards through it. */
interface MagstripeReaderManager {
  fun swipe(reader: MockReader.MagstripeReader, card: MockCard)
  /**
   * Gives ReaderAlreadyConnected if the reader is already connected.
   */
  fun connect(reader: MockReader.MagstripeReader): MockReaderPairingResult
  /**
   * Gives NoSuchReaderFound if the reader is not connected.
   */
  fun disconnect(reader: MockReader.MagstripeReader): MockReaderPairingResult
  fun getMagstripeReaders(): List<MockReader.MagstripeReader>
  /** Tells [callback] whether a payment is waiting for a swipe, now and on every change. */
  fun addInPaymentCallback(callback: (Boolean) -> Unit)
  fun clear()
}

/** Connects the mock contactless and chip reader and inserts, removes or taps cards on it. */
interface ContactlessAndChipReaderManager {
  /**
   * Throws IllegalStateException before connect; a second insert while a card is in sends nothing.
   */
  fun insert(reader: MockReader.ContactlessAndChipReader, card: MockCard)
  fun removeInsertedCard(reader: MockReader.ContactlessAndChipReader)
  /**
   * Sends nothing while a card is inserted; a BadSwipe card throws IllegalArgumentException.
   */
  fun tap(reader: MockReader.ContactlessAndChipReader, card: MockCard)
  /** Lets the host's reader scan find the reader and pair with it. */
  fun setDiscoverableReader(reader: MockReader.ContactlessAndChipReader)
  fun connect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult
  fun disconnect(reader: MockReader.ContactlessAndChipReader): MockReaderPairingResult
  fun getContactlessAndChipReaders(): List<MockReader.ContactlessAndChipReader>
  fun clear()
}
