package com.squareup.sdk.mobilepayments.mockreader.internal

import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeReaderManager

/**
 * Creates the mocked reader managers, one for each type of reader.
 */
interface MockReaderManagerFactory {
    /**
     * Each call returns the manager for one reader type; whether it is shared depends on the
     * implementation.
     */
    fun contactlessAndChipReaderManager(): ContactlessAndChipReaderManager
    fun magstripeReaderManager(): MagstripeReaderManager
}
