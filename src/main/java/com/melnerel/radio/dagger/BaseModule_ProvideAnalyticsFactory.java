/*
 * Dagger factory that calls BaseModule.provideAnalytics on each get and throws a
 * NullPointerException if it returns null; the generated components wrap it in DoubleCheck, so it
 * runs once.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.util.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideAnalyticsFactory implements Factory<Analytics> {
  private final BaseModule module;

  public BaseModule_ProvideAnalyticsFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Analytics get() {
    return Preconditions.checkNotNull(
        module.provideAnalytics(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Analytics> create(BaseModule module) {
    return new BaseModule_ProvideAnalyticsFactory(module);
  }
}
