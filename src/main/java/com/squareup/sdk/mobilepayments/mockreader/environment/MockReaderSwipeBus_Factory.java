/*
 * Supplies MockReaderSwipeBus instances through a single lazily created factory from create();
 * get() delegates to newInstance(), which constructs a new bus on each call, so callers that need
 * one shared bus must cache it, as the component's DoubleCheck wrapper does.
 */
package com.squareup.sdk.mobilepayments.mockreader.environment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.squareup.dagger.SingleIn")
@QualifierMetadata
@DaggerGenerated
public final class MockReaderSwipeBus_Factory implements Factory<MockReaderSwipeBus> {
  @Override
  public MockReaderSwipeBus get() {
    return newInstance();
  }

  public static MockReaderSwipeBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MockReaderSwipeBus newInstance() {
    return new MockReaderSwipeBus();
  }

  private static final class InstanceHolder {
    private static final MockReaderSwipeBus_Factory INSTANCE = new MockReaderSwipeBus_Factory();
  }
}
