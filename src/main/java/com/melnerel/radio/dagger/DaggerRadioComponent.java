/*
 * Dagger's implementation of RadioComponent, with the same wiring as DaggerDotComponent but
 * without analytics or accessors. It builds DoubleCheck-scoped providers for the Dao,
 * MusicProvider and ApiHelper from BaseModule and uses them to inject the playback and sync
 * services. Each component instance holds its own singletons, so objects are not shared with
 * services injected through a different component instance.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.BasePlaybackService_MembersInjector;
import com.melnerel.radio.service.SyncService;
import com.melnerel.radio.service.SyncService_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerRadioComponent implements RadioComponent {
  private Provider<Dao> provideDaoProvider;

  private Provider<MusicProvider> provideMusicProvider;

  private Provider<ApiHelper> provideApiHelperProvider;

  private MembersInjector<BasePlaybackService> basePlaybackServiceMembersInjector;

  private MembersInjector<SyncService> syncServiceMembersInjector;

  private DaggerRadioComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Created before the music provider factory, which reads it.
    this.provideDaoProvider =
        DoubleCheck.provider(BaseModule_ProvideDaoFactory.create(builder.baseModule));

    this.provideMusicProvider =
        DoubleCheck.provider(
            BaseModule_ProvideMusicProviderFactory.create(builder.baseModule, provideDaoProvider));

    this.provideApiHelperProvider =
        DoubleCheck.provider(BaseModule_ProvideApiHelperFactory.create(builder.baseModule));

    // The injectors share the scoped providers, so every service injected by this component gets
    // the same Dao and ApiHelper.
    this.basePlaybackServiceMembersInjector =
        BasePlaybackService_MembersInjector.create(
            provideDaoProvider, provideMusicProvider, provideApiHelperProvider);

    this.syncServiceMembersInjector =
        SyncService_MembersInjector.create(provideDaoProvider, provideApiHelperProvider);
  }

  @Override
  public void inject(BasePlaybackService service) {
    basePlaybackServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(SyncService service) {
    syncServiceMembersInjector.injectMembers(service);
  }

  public static final class Builder {
    private BaseModule baseModule;

    private Builder() {}

    public RadioComponent build() {
      // BaseModule needs a Context, so build cannot create one itself.
      if (baseModule == null) {
        throw new IllegalStateException(BaseModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerRadioComponent(this);
    }

    public Builder baseModule(BaseModule baseModule) {
      this.baseModule = Preconditions.checkNotNull(baseModule);
      return this;
    }
  }
}
