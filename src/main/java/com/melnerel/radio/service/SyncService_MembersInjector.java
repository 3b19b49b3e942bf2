/*
 * Fills a SyncService's dao and api fields from two providers. injectMembers sets both fields at
 * once, and the static helpers set one field each. Every assignment stores whatever the provider's
 * get() returns at the moment of the call.
 */
package com.melnerel.radio.service;

import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncService_MembersInjector implements MembersInjector<SyncService> {
  private final Provider<Dao> daoProvider;
  private final Provider<ApiHelper> apiProvider;

  public SyncService_MembersInjector(Provider<Dao> daoProvider, Provider<ApiHelper> apiProvider) {
    assert daoProvider != null;
    this.daoProvider = daoProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SyncService> create(Provider<Dao> daoProvider, Provider<ApiHelper> apiProvider) {
      return new SyncService_MembersInjector(daoProvider, apiProvider);
  }

  @Override
  public void injectMembers(SyncService instance) {
    // A null target fails fast with a NullPointerException, before either provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dao = daoProvider.get();
    instance.api = apiProvider.get();
  }

  /**
   * Unlike injectMembers, the static helpers do not null-check the instance.
   */
  public static void injectDao(SyncService instance, Provider<Dao> daoProvider) {
    instance.dao = daoProvider.get();
  }

  public static void injectApi(SyncService instance, Provider<ApiHelper> apiProvider) {
    instance.api = apiProvider.get();
  }
}
