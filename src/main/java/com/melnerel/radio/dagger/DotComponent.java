package com.melnerel.radio.dagger;

import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.util.Analytics;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's component: the services' injections and what the screens use.
 */
@Singleton
@Component(modules = BaseModule.class)
public interface DotComponent extends RadioComponent {

    Dao dao();

    MusicProvider musicProvider();

    ApiHelper api();

    Analytics analytics();
}
