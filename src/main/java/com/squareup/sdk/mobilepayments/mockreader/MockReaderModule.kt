/*
 * Dagger bindings that hand out the Real reader managers and MockCardreaders wherever the matching
 * interfaces are injected.
 */
package com.squareup.sdk.mobilepayments.mockreader

import com.squareup.cardreaders.Cardreaders
import com.squareup.dagger.AppScope
import com.squareup.dagger.SingleIn
import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders
import com.squareup.sdk.mobilepayments.mockreader.managers.RealContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.RealMagstripeReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessAndChipReaderManager
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeReaderManager

import dagger.Binds
import dagger.Module

@Module abstract class MockReaderModule {
  @Binds abstract fun bindContactlessAndChipReaderManager(
    bind: RealContactlessAndChipReaderManager
  ): ContactlessAndChipReaderManager
  @Binds abstract fun bindMagstripeReaderManager(
    bind: RealMagstripeReaderManager
  ): MagstripeReaderManager
  /**
   * Scoped to AppScope, so everything in that scope shares one MockCardreaders. The manager
   * bindings carry no scope here, so each injection may get a new instance unless the
   * implementations are scoped themselves.
   */
  @SingleIn(AppScope::class) @Binds internal abstract fun bindCardreaders(bind: MockCardreaders): Cardreaders
}
