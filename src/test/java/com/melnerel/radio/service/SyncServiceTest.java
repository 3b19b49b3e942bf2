/*
 * Runs SyncService under Robolectric against a local RadioApiServer fed from
 * stubs/data/stations.json, and checks the outcome through EventBus. Each test points the service
 * at a URL through the radio.api.url system property, starts it, and waits until a subscriber
 * method puts a NeedUpdateStationsEvent or an UpdateStationsErrorEvent in the shared events list.
 * A success must store the stations and a sync time. A second start right after must post nothing,
 * send no request and keep that time. A failure must leave the time at 0.
 */
package com.melnerel.radio.service;

import android.app.Application;
import android.content.Intent;

import com.melnerel.radio.App;
import com.melnerel.radio.events.NeedUpdateStationsEvent;
import com.melnerel.radio.events.UpdateStationsErrorEvent;
import com.melnerel.radio.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;
import stubs.server.RadioApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private static RadioApiServer api;
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        api = new RadioApiServer(new FileReader("stubs/data/stations.json"), 0);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void register() {
        // The default bus is process-wide, so each test instance subscribes here and leaves in
        // unregister(); a leftover subscriber would keep collecting the next test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the main thread, which under Robolectric is the test's own thread, so
     * only one thread touches the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdated(NeedUpdateStationsEvent event) {
        events.add(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(UpdateStationsErrorEvent event) {
        events.add(event);
    }

    private Object sync(String apiUrl) {
        System.setProperty("radio.api.url", apiUrl);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SyncService.class));
        // If no event arrives within the 10000 limit, remove(0) throws IndexOutOfBoundsException
        // and the test fails there.
        Host.idleUntil(() -> !events.isEmpty(), 10000);
        return events.remove(0);
    }

    @Test
    public void syncWritesTheStationsSavesTheTimeAndThenWaitsForTheSyncPeriod() throws InterruptedException {
        assertTrue(sync(api.baseUrl()) instanceof NeedUpdateStationsEvent);
        assertNotNull(((App) RuntimeEnvironment.getApplication()).dotComponent().dao().getRadioStationById(6));
        long syncTime = Preferences.getSyncTime();
        assertTrue(syncTime > 0);

        // Request count before the second start; the count must not grow.
        int requests = api.requests().size();
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SyncService.class));
        Host.runStartedServices();
        // Half a second for any background request from the second start to happen before the
        // checks below.
        Thread.sleep(500);
        Host.idleUntil(() -> true, 0);
        assertTrue(events.isEmpty());
        assertEquals(requests, api.requests().size());
        assertEquals(syncTime, Preferences.getSyncTime());
    }

    @Test
    public void unreachableServerPostsAnErrorAndKeepsTheSyncTime() {
        // Port 1 on loopback normally refuses the connection, so the request fails with an I/O
        // error.
        assertTrue(sync("http://127.0.0.1:1/restapi/v1") instanceof UpdateStationsErrorEvent);
        assertEquals(0, Preferences.getSyncTime());
    }

    @Test
    public void errorResponsePostsAnErrorAndKeepsTheSyncTime() {
        // Under an unknown station's path the stand-in answers {"success": false}.
        assertTrue(sync(api.baseUrl() + "/stations/999") instanceof UpdateStationsErrorEvent);
        assertEquals(0, Preferences.getSyncTime());
    }
}
