/*
 * Dagger factory that calls BaseModule.provideApiHelper on each get and throws a
 * NullPointerException if it returns null; the generated components wrap it in DoubleCheck, so it
 * runs once.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.client.ApiHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideApiHelperFactory implements Factory<ApiHelper> {
  private final BaseModule module;

  public BaseModule_ProvideApiHelperFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ApiHelper get() {
    return Preconditions.checkNotNull(
        module.provideApiHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiHelper> create(BaseModule module) {
    return new BaseModule_ProvideApiHelperFactory(module);
  }
}
