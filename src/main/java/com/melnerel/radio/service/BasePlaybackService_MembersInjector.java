/*
 * Fills the three injected fields of BasePlaybackService from providers. injectMembers sets dao,
 * musicProvider and api from a fresh get on each provider, while each static inject method sets a
 * single field. The constructor stores the providers and checks them for null only when assertions
 * are enabled.
 */
package com.melnerel.radio.service;

import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.MusicProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePlaybackService_MembersInjector implements MembersInjector<BasePlaybackService> {
  private final Provider<Dao> daoProvider;
  private final Provider<MusicProvider> musicProvider;
  private final Provider<ApiHelper> apiProvider;

  public BasePlaybackService_MembersInjector(
      Provider<Dao> daoProvider,
      Provider<MusicProvider> musicProvider,
      Provider<ApiHelper> apiProvider) {
    assert daoProvider != null;
    this.daoProvider = daoProvider;
    assert musicProvider != null;
    this.musicProvider = musicProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<BasePlaybackService> create(
      Provider<Dao> daoProvider,
      Provider<MusicProvider> musicProvider,
      Provider<ApiHelper> apiProvider) {
    return new BasePlaybackService_MembersInjector(daoProvider, musicProvider, apiProvider);
  }

  @Override
  public void injectMembers(BasePlaybackService instance) {
    // A null instance fails at once with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dao = daoProvider.get();
    instance.musicProvider = musicProvider.get();
    instance.api = apiProvider.get();
  }

  public static void injectDao(BasePlaybackService instance, Provider<Dao> daoProvider) {
    instance.dao = daoProvider.get();
  }

  public static void injectMusicProvider(
      BasePlaybackService instance, Provider<MusicProvider> musicProvider) {
    instance.musicProvider = musicProvider.get();
  }

  public static void injectApi(BasePlaybackService instance, Provider<ApiHelper> apiProvider) {
    instance.api = apiProvider.get();
  }
}
