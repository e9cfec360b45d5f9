/*
 * Supplies MockCardreaders: create() returns one shared stateless factory held lazily in a nested
 * holder class, while get() and newInstance() build a new object on every call, so sharing a
 * single instance depends on the caller wrapping this factory.
 */
package com.squareup.sdk.mobilepayments.mockreader.environment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.squareup.dagger.SingleIn")
@QualifierMetadata
@DaggerGenerated
public final class MockCardreaders_Factory implements Factory<MockCardreaders> {
  @Override
  public MockCardreaders get() {
    return newInstance();
  }

  public static MockCardreaders_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MockCardreaders newInstance() {
    return new MockCardreaders();
  }

  private static final class InstanceHolder {
    private static final MockCardreaders_Factory INSTANCE = new MockCardreaders_Factory();
  }
}
