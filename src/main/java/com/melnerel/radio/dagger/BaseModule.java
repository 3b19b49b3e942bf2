/*
 * Dagger module that builds the app's shared services: the database access object, the music
 * provider over it, the Retrofit client for the API, and the analytics implementation. Each is
 * @Singleton, so a component builds it once and hands out the same instance.
 */
package com.melnerel.radio.dagger;

import android.content.Context;

import com.melnerel.radio.AnalyticsImpl;
import com.melnerel.radio.App;
import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.util.Analytics;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;

/**
 * The app's singletons. The system property radio.api.url replaces App.BASE_URL as the API's
 * address.
 */
@Module
public class BaseModule {

    private final Context context;

    public BaseModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    Dao provideDao() {
        return new Dao(context);
    }

    @Provides
    @Singleton
    MusicProvider provideMusicProvider(Dao dao) {
        // Receives the Dao singleton that Dagger provides, not a new one.
        return new MusicProvider(dao);
    }

    @Provides
    @Singleton
    ApiHelper provideApiHelper() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("radio.api.url", App.BASE_URL))
                .build()
                .create(ApiHelper.class);
    }

    @Provides
    @Singleton
    Analytics provideAnalytics() {
        return new AnalyticsImpl();
    }
}
