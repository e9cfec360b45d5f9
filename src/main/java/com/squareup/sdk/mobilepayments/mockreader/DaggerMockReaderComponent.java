/*
 * Builds the mock card reader object graph from an Application: the public factory() returns a
 * Factory whose create() makes a MockReaderComponentImpl, which wires four memoizing providers
 * once in its constructor. Both reader managers receive the same provider for the mock card
 * readers, and the magstripe manager also gets the swipe bus provider, so within one component
 * every accessor returns one shared instance per type.
 */
package com.squareup.sdk.mobilepayments.mockreader;

import android.app.Application;

import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders;
import com.squareup.sdk.mobilepayments.mockreader.environment.MockCardreaders_Factory;
import com.squareup.sdk.mobilepayments.mockreader.environment.MockReaderSwipeBus;
import com.squareup.sdk.mobilepayments.mockreader.environment.MockReaderSwipeBus_Factory;
import com.squareup.sdk.mobilepayments.mockreader.managers.RealContactlessAndChipReaderManager;
import com.squareup.sdk.mobilepayments.mockreader.managers.RealContactlessAndChipReaderManager_Factory;
import com.squareup.sdk.mobilepayments.mockreader.managers.RealMagstripeReaderManager;
import com.squareup.sdk.mobilepayments.mockreader.managers.RealMagstripeReaderManager_Factory;
import com.squareup.sdk.mobilepayments.mockreader.readers.ContactlessAndChipReaderManager;
import com.squareup.sdk.mobilepayments.mockreader.readers.MagstripeReaderManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@DaggerGenerated
public final class DaggerMockReaderComponent {
  private DaggerMockReaderComponent() {
  }

  /**
   * Each call returns a fresh, stateless Factory; separate create() calls give separate
   * components, each with its own set of instances.
   */
  public static MockReaderComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements MockReaderComponent.Factory {
    @Override
    public MockReaderComponent create(Application context) {
      // Fails with a NullPointerException on a null Application before any provider is built.
      Preconditions.checkNotNull(context);
      return new MockReaderComponentImpl(context);
    }
  }

  private static final class MockReaderComponentImpl implements MockReaderComponent {
    private final MockReaderComponentImpl mockReaderComponentImpl = this;

    private Provider<MockCardreaders> mockCardreadersProvider;

    private Provider<RealContactlessAndChipReaderManager> realContactlessAndChipReaderManagerProvider;

    private Provider<MockReaderSwipeBus> mockReaderSwipeBusProvider;

    private Provider<RealMagstripeReaderManager> realMagstripeReaderManagerProvider;

    private MockReaderComponentImpl(Application context) {

      initialize(context);
    }

    /**
     * Order matters: the card reader and swipe bus providers must be assigned before the manager
     * factories are created, because those factories store the provider objects passed in now; a
     * still-null field here would be kept and fail on the first get().
     */
    private void initialize(final Application context) {
      // DoubleCheck.provider caches the first get() result, so every later call, from any thread,
      // returns the same instance.
      this.mockCardreadersProvider = DoubleCheck.provider(MockCardreaders_Factory.create());
      this.realContactlessAndChipReaderManagerProvider = DoubleCheck.provider(RealContactlessAndChipReaderManager_Factory.create(mockCardreadersProvider));
      this.mockReaderSwipeBusProvider = DoubleCheck.provider(MockReaderSwipeBus_Factory.create());
      this.realMagstripeReaderManagerProvider = DoubleCheck.provider(RealMagstripeReaderManager_Factory.create(mockCardreadersProvider, mockReaderSwipeBusProvider));
    }

    @Override
    public ContactlessAndChipReaderManager contactlessAndChipReaderManager() {
      return realContactlessAndChipReaderManagerProvider.get();
    }

    @Override
    public MagstripeReaderManager magstripeReaderManager() {
      return realMagstripeReaderManagerProvider.get();
    }

    @Override
    public MockCardreaders cardreaders() {
      return mockCardreadersProvider.get();
    }

    @Override
    public MockReaderSwipeBus swipeBus() {
      return mockReaderSwipeBusProvider.get();
    }
  }
}
