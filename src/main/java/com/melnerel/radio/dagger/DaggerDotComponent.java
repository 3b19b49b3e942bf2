/*
 * Dagger's implementation of DotComponent: initialize wires BaseModule's factories into providers
 * once, and the accessor and inject methods answer from them. The Dao, MusicProvider, ApiHelper
 * and Analytics providers are wrapped in DoubleCheck, so each object is created on its first get
 * and the same one is returned afterwards, per component instance. A component is made through
 * builder().baseModule(...).build(); build throws if no module was given.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.BasePlaybackService_MembersInjector;
import com.melnerel.radio.service.SyncService;
import com.melnerel.radio.service.SyncService_MembersInjector;
import com.melnerel.radio.util.Analytics;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDotComponent implements DotComponent {
  private Provider<Dao> provideDaoProvider;

  private Provider<MusicProvider> provideMusicProvider;

  private Provider<ApiHelper> provideApiHelperProvider;

  private Provider<Analytics> provideAnalyticsProvider;

  private MembersInjector<BasePlaybackService> basePlaybackServiceMembersInjector;

  private MembersInjector<SyncService> syncServiceMembersInjector;

  private DaggerDotComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Built before the music provider, whose factory reads this provider as its Dao source.
    this.provideDaoProvider =
        DoubleCheck.provider(BaseModule_ProvideDaoFactory.create(builder.baseModule));

    this.provideMusicProvider =
        DoubleCheck.provider(
            BaseModule_ProvideMusicProviderFactory.create(builder.baseModule, provideDaoProvider));

    this.provideApiHelperProvider =
        DoubleCheck.provider(BaseModule_ProvideApiHelperFactory.create(builder.baseModule));

    this.provideAnalyticsProvider =
        DoubleCheck.provider(BaseModule_ProvideAnalyticsFactory.create(builder.baseModule));

    // The injectors get the same scoped providers, so services injected here share the instances
    // the screens receive through the accessors.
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

  @Override
  public Dao dao() {
    return provideDaoProvider.get();
  }

  @Override
  public MusicProvider musicProvider() {
    return provideMusicProvider.get();
  }

  @Override
  public ApiHelper api() {
    return provideApiHelperProvider.get();
  }

  @Override
  public Analytics analytics() {
    return provideAnalyticsProvider.get();
  }

  public static final class Builder {
    private BaseModule baseModule;

    private Builder() {}

    public DotComponent build() {
      // BaseModule has no no-argument constructor, so it cannot be made here and must be supplied.
      if (baseModule == null) {
        throw new IllegalStateException(BaseModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerDotComponent(this);
    }

    public Builder baseModule(BaseModule baseModule) {
      // A null module is rejected at this call rather than at build.
      this.baseModule = Preconditions.checkNotNull(baseModule);
      return this;
    }
  }
}
