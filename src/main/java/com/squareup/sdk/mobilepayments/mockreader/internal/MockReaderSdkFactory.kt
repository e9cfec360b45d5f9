/*
 * Holds one process-wide MockReaderManagerFactory that initialize sets and sdkFactory hands out;
 * reading it before initialization throws.
 */
package com.squareup.sdk.mobilepayments.mockreader.internal

object MockReaderSdkFactory {

    /**
     * Volatile so that other threads see the factory once it is set.
     */
    @Volatile
    private var sdkFactoryMockReader: MockReaderManagerFactory? = null

    fun initialize(mockReaderManagerFactory: MockReaderManagerFactory) {
        sdkFactoryMockReader = mockReaderManagerFactory
    }

    val sdkFactory: MockReaderManagerFactory get() {
        return sdkFactoryMockReader ?: throw IllegalStateException("Must call ReaderSdk#initialize with a sandbox application id first.")
    }
}
