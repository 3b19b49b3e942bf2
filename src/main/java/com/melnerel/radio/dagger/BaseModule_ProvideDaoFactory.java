/*
 * Dagger factory that calls BaseModule.provideDao on each get and throws a NullPointerException if
 * it returns null; the generated components wrap it in DoubleCheck, so it runs once.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.data.db.Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideDaoFactory implements Factory<Dao> {
  private final BaseModule module;

  public BaseModule_ProvideDaoFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Dao get() {
    return Preconditions.checkNotNull(
        module.provideDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Dao> create(BaseModule module) {
    return new BaseModule_ProvideDaoFactory(module);
  }
}
