// Stand-in for the host SDK's mock reader hook (the host program, not available here).
package com.squareup.sdk.mobilepayments.environment

import com.squareup.cardreaders.Cardreaders
import com.squareup.wavpool.swipe.SwipeBus

/** What the host SDK takes the reader environment from in sandbox mode. */
interface MockReaderProvider {
  fun provideCardreaders(): Cardreaders
  fun provideSwipeBus(): SwipeBus
}
