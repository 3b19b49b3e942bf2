/*
 * Dagger component that fills the injected fields of the playback and sync services from
 * BaseModule's singletons.
 */
package com.melnerel.radio.dagger;

import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.SyncService;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = BaseModule.class)
public interface RadioComponent {

    void inject(BasePlaybackService service);

    void inject(SyncService service);
}
