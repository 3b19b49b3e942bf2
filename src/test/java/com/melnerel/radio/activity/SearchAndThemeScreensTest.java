package com.melnerel.radio.activity;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnerel.radio.App;
import com.melnerel.radio.R;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.BasePlaybackService.PlaybackAction;
import com.melnerel.radio.util.Preferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import stubs.host.Host;
import stubs.server.RadioApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndThemeScreensTest {

    private static RadioApiServer api;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws IOException {
        api = new RadioApiServer(new FileReader("stubs/data/stations.json"), 0);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void openMainScreen() throws IOException {
        System.setProperty("radio.api.url", api.baseUrl());
        List<RadioStation> stations = new Gson().fromJson(new FileReader("stubs/data/stations.json"),
                new TypeToken<List<RadioStation>>() { }.getType());
        ((App) RuntimeEnvironment.getApplication()).dotComponent().dao().syncData(stations, true);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    private Activity open(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        return Host.startNextActivity();
    }

    private static long searches() {
        return api.requests().stream().filter((RadioApiServer.PREFIX + "/stations/search")::equals).count();
    }

    private static void command(PlaybackAction action) {
        Application app = RuntimeEnvironment.getApplication();
        Host.startService(BasePlaybackService.createIntent(app, action, null));
    }

    @Test
    public void searchFindsStationsByTitleAndPlaysAResultWithTheResultsAsPlaylist() {
        Activity search = open(R.id.action_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.results_list);
        ((EditText) search.findViewById(R.id.query_view)).setText("LL");
        Host.idleUntil(() -> results.getChildCount() == 2, 10000);
        assertEquals("Jazz Cellar", ((TextView) results.getChildAt(0).findViewById(R.id.title_view)).getText().toString());

        results.getChildAt(1).performClick();
        Host.idleUntil(() -> PlaybackHelper.playbackStatus.getLastStationId() == 4, 10000);
        command(PlaybackAction.NEXT);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        command(PlaybackAction.NEXT);
        assertEquals(4, PlaybackHelper.playbackStatus.getLastStationId());
        command(PlaybackAction.PREVIOUS);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        Host.idleUntil(() -> results.getChildAt(0).isSelected(), 10000);
    }

    @Test
    public void emptyQuerySendsNoRequestAndShowsNoResults() {
        Activity search = open(R.id.action_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.results_list);
        ((EditText) search.findViewById(R.id.query_view)).setText("rock");
        Host.idleUntil(() -> results.getChildCount() == 1, 10000);
        long searches = searches();
        ((EditText) search.findViewById(R.id.query_view)).setText("  ");
        Host.idleUntil(() -> results.getChildCount() == 0, 5000);
        assertEquals(searches, searches());
    }

    @Test
    public void chosenThemeIsSavedCheckedAndShownBehindTheMainScreenAlsoAfterARestart() {
        assertEquals(R.drawable.fon_3_256dp, backgroundOf(main));
        Activity themes = open(R.id.action_themes);
        RecyclerView list = (RecyclerView) ((ViewGroup) themes.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());
        list.getChildAt(2).performClick();
        Host.idleUntil(() -> ((CheckedTextView) list.getChildAt(2)).isChecked(), 5000);
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
        assertEquals(2, Preferences.getThemeIndex());

        mainController.pause().stop().start().resume();
        assertEquals(R.drawable.fon_4_256dp, backgroundOf(main));
        assertEquals(R.drawable.fon_4_256dp, backgroundOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static int backgroundOf(Activity screen) {
        return shadowOf(screen.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId();
    }
}
