/*
 * Dagger factory that calls BaseModule.provideMusicProvider with the Dao from the given provider
 * and throws a NullPointerException if it returns null. The generated components wrap it in
 * DoubleCheck, so it runs once.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.MusicProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseModule_ProvideMusicProviderFactory implements Factory<MusicProvider> {
  private final BaseModule module;

  private final Provider<Dao> daoProvider;

  public BaseModule_ProvideMusicProviderFactory(BaseModule module, Provider<Dao> daoProvider) {
    assert module != null;
    this.module = module;
    assert daoProvider != null;
    this.daoProvider = daoProvider;
  }

  @Override
  public MusicProvider get() {
    // daoProvider.get() runs before the module method, so the Dao is built first if it does not
    // exist yet.
    return Preconditions.checkNotNull(
        module.provideMusicProvider(daoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MusicProvider> create(BaseModule module, Provider<Dao> daoProvider) {
    return new BaseModule_ProvideMusicProviderFactory(module, daoProvider);
  }
}
