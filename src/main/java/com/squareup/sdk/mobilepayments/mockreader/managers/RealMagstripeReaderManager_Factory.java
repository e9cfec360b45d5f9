/*
 * Builds RealMagstripeReaderManager objects from two stored providers, one for MockCardreaders and
 * one for MockReaderSwipeBus. The constructor and create() keep the providers without calling
 * them, so they may be wired before their targets exist; each get() then resolves both and hands
 * them to newInstance().
 */
package com.squareup.sdk.mobilepayments.mockreader.managers;

import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders;
import com.squareup.sdk.mobilepayments.mockreader.environment.MockReaderSwipeBus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.squareup.dagger.SingleIn")
@QualifierMetadata
@DaggerGenerated
public final class RealMagstripeReaderManager_Factory implements Factory<RealMagstripeReaderManager> {
  private final Provider<MockCardreaders> cardReadersProvider;

  private final Provider<MockReaderSwipeBus> swipeBusProvider;

  public RealMagstripeReaderManager_Factory(Provider<MockCardreaders> cardReadersProvider,
      Provider<MockReaderSwipeBus> swipeBusProvider) {
    this.cardReadersProvider = cardReadersProvider;
    this.swipeBusProvider = swipeBusProvider;
  }

  @Override
  public RealMagstripeReaderManager get() {
    // Card readers are fetched before the swipe bus; with memoizing providers both calls return
    // the instances already shared with other consumers, otherwise new ones are built.
    return newInstance(cardReadersProvider.get(), swipeBusProvider.get());
  }

  public static RealMagstripeReaderManager_Factory create(
      Provider<MockCardreaders> cardReadersProvider,
      Provider<MockReaderSwipeBus> swipeBusProvider) {
    return new RealMagstripeReaderManager_Factory(cardReadersProvider, swipeBusProvider);
  }

  public static RealMagstripeReaderManager newInstance(MockCardreaders cardReaders,
      MockReaderSwipeBus swipeBus) {
    return new RealMagstripeReaderManager(cardReaders, swipeBus);
  }
}
