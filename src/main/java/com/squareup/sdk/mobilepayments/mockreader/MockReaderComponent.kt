/*
 * A Dagger component is built from the Application through its Factory. It exposes the mock
 * cardreaders and swipe bus, and as a MockReaderManagerFactory it also builds reader managers.
 */
package com.squareup.sdk.mobilepayments.mockreader

import android.app.Application
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.environment.MockReaderSwipeBus
import com.squareup.sdk.mobilepayments.mockreader.internal.MockReaderManagerFactory
import dagger.BindsInstance
import dagger.Component

/**
 * Scoped bindings are created once for each component instance.
 */
@SingleIn(AppScope::class)
@Component(modules = [MockReaderModule::class])
internal interface MockReaderComponent : MockReaderManagerFactory {

  fun cardreaders(): MockCardreaders

  fun swipeBus(): MockReaderSwipeBus

  @Component.Factory
  interface Factory {
    /**
     * Makes the Application injectable into MockReaderModule's bindings.
     */
    fun create(@BindsInstance application: Application): MockReaderComponent
  }
}
