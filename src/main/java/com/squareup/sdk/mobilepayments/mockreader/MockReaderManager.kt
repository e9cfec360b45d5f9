/*
 * Gives static, Java-callable access to the two reader managers, reading
 * MockReaderSdkFactory.sdkFactory afresh on every call instead of caching a manager.
 */
package com.squareup.sdk.mobilepayments.mockreader

import com.squareup.sdk.mobilepayments.mockreader.internal.MockReaderSdkFactory
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeReaderManager

import kotlin.jvm.JvmStatic

object MockReaderManager {
  @JvmStatic fun getMagstripeReaderManager(): MagstripeReaderManager =
      MockReaderSdkFactory.sdkFactory.magstripeReaderManager()

  @JvmStatic fun getContactlessAndChipReaderManager(): ContactlessAndChipReaderManager =
      MockReaderSdkFactory.sdkFactory.contactlessAndChipReaderManager()
}
