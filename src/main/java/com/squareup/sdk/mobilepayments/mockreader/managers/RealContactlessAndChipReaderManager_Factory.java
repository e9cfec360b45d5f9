/*
 * Builds RealContactlessAndChipReaderManager objects from a stored MockCardreaders provider.
 * create() and the constructor only keep the provider; nothing is resolved until get(), which asks
 * the provider for the card readers and passes them to newInstance(). Each get() makes a new
 * manager, so whether managers share card readers depends on the provider supplied.
 */
package com.squareup.sdk.mobilepayments.mockreader.managers;

import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.squareup.dagger.SingleIn")
@QualifierMetadata
@DaggerGenerated
public final class RealContactlessAndChipReaderManager_Factory implements Factory<RealContactlessAndChipReaderManager> {
  private final Provider<MockCardreaders> cardReadersProvider;

  public RealContactlessAndChipReaderManager_Factory(Provider<MockCardreaders> cardReadersProvider) {
    this.cardReadersProvider = cardReadersProvider;
  }

  @Override
  public RealContactlessAndChipReaderManager get() {
    return newInstance(cardReadersProvider.get());
  }

  public static RealContactlessAndChipReaderManager_Factory create(
      Provider<MockCardreaders> cardReadersProvider) {
    return new RealContactlessAndChipReaderManager_Factory(cardReadersProvider);
  }

  public static RealContactlessAndChipReaderManager newInstance(MockCardreaders cardReaders) {
    return new RealContactlessAndChipReaderManager(cardReaders);
  }
}
