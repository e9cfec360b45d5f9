package com.squareup.sdk.mobilepayments.mockreader

import org.junit.Assert.assertThrows
import org.junit.Test

/** Plain JUnit, outside Robolectric's sandbox, where no provider has ever been made. */
class NoProviderTest {
  /**
   * Must run where no RealMockReaderProvider exists yet; the managers need one first.
   */
  @Test fun managersNeedAProviderFirst() {
    assertThrows(IllegalStateException::class.java) { MockReaderManager.getMagstripeReaderManager() }
    assertThrows(IllegalStateException::class.java) {
      MockReaderManager.getContactlessAndChipReaderManager()
    }
  }
}
