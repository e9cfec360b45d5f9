/*
 * Builds the mock reader's Dagger graph and supplies its Cardreaders and SwipeBus to the payments
 * SDK. Construction first requires the mock reader's build version to equal the SDK version. It
 * then creates the component, keeps both objects and registers the component with
 * MockReaderSdkFactory for MockReaderManager to use.
 */
package com.squareup.sdk.mobilepayments.mockreader

import android.app.Application

import com.squareup.cardreaders.Cardreaders
import com.squareup.sdk.mobilepayments.environment.MockReaderProvider
import com.squareup.sdk.mobilepayments.mockreader.impl.wiring.BuildConfig
import com.squareup.sdk.mobilepayments.mockreader.internal.MockReaderSdkFactory
import com.squareup.wavpool.swipe.SwipeBus

internal class RealMockReaderProvider(
  application: Application,
  mobilePaymentsSdkVersion: String
) : MockReaderProvider {

  private val mockCardreaders: Cardreaders
  private val mockSwipeBus: SwipeBus

  init {
    val mockReaderVersion = BuildConfig.MOCKREADER_VERSION
    // check throws IllegalStateException on a mismatch, so no component is built or registered.
    check(mockReaderVersion == mobilePaymentsSdkVersion) {
      "Mobile Payments SDK version doesn't match MockReader UI version. Mobile Payments SDK: $mobilePaymentsSdkVersion, MockReader UI: $mockReaderVersion"
    }
    val mockReaderComponent = DaggerMockReaderComponent.factory()
        .create(application)

    mockCardreaders = mockReaderComponent.cardreaders()
    mockSwipeBus = mockReaderComponent.swipeBus()

    MockReaderSdkFactory.initialize(mockReaderComponent)
  }

  override fun provideCardreaders(): Cardreaders = mockCardreaders
  override fun provideSwipeBus(): SwipeBus = mockSwipeBus
}
