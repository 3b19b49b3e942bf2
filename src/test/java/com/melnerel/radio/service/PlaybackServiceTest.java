/*
 * Runs PlaybackService through its start intents under Robolectric, with two local servers. The
 * stub API serves six stations from an inline JSON, and a bare HTTP server plays the stream hosts,
 * with the request path choosing its answer. Each test syncs those stations into the database and
 * registers on the default EventBus. It records every event on the main thread, reducing status
 * changes to their Status value. It then sends commands through command and waits on
 * PlaybackHelper.playbackStatus or on counts of events and requests. The tests cover the
 * foreground notification, the subscription prompt, playlist stepping, track polling, audio focus
 * and headphones, and how stream failures are retried or reported.
 */
package com.melnerel.radio.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnerel.radio.App;
import com.melnerel.radio.R;
import com.melnerel.radio.activity.OnShowSubscriptionDialogEvent;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.dagger.DotComponent;
import com.melnerel.radio.events.PlaybackStatusChangedEvent;
import com.melnerel.radio.events.PlayerErrorEvent;
import com.melnerel.radio.events.RetrievedSongInfoEvent;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus.Status;
import com.melnerel.radio.service.BasePlaybackService.PlaybackAction;
import com.sun.net.httpserver.HttpServer;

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

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.host.Host;
import stubs.server.RadioApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    /**
     * startServers turns the single quotes into double quotes and replaces STREAMS with the local
     * stream server's address. Stations 7, 8 and 9 stream from that server.
     */
    private static final String STATIONS = "["
            + "{'id': 1, 'title': 'One', 'isFree': true, 'genres': [], 'tracks': [{'artist': 'A', 'title': 'Song'}]},"
            + "{'id': 2, 'title': 'Two', 'isFree': true, 'genres': [], 'tracks': []},"
            + "{'id': 3, 'title': 'Paid', 'isFree': false, 'genres': [], 'tracks': []},"
            + "{'id': 7, 'title': 'Expired', 'isFree': true, 'genres': [], 'streamUrl': 'STREAMS/401'},"
            + "{'id': 8, 'title': 'Failing', 'isFree': true, 'genres': [], 'streamUrl': 'STREAMS/500'},"
            + "{'id': 9, 'title': 'Dropping', 'isFree': true, 'genres': [], 'streamUrl': 'STREAMS/drop'}]";

    private static HttpServer streams;
    /**
     * The counts live for the whole class and are never cleared. This is why each failure path is
     * used by one test only, so its exact count holds.
     */
    private static final Map<String, Integer> streamHits = new ConcurrentHashMap<>();
    private static RadioApiServer api;
    private static List<RadioStation> stations;

    /**
     * The list is synchronized because count copies it while onEvent may still be adding to it.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private DotComponent component;
    private PlaybackService service;

    /** Stream hosts of other stations: "/drop" closes without an answer, "/N" answers status N. */
    @BeforeClass
    public static void startServers() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        streams.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            streamHits.merge(path, 1, Integer::sum);
            if (!path.equals("/drop")) {
                // The status is parsed from the path: "/401" answers 401. A length of -1 sends the
                // headers with no body.
                exchange.sendResponseHeaders(Integer.parseInt(path.substring(1)), -1);
            }
            exchange.close();
        });
        streams.start();
        String json = STATIONS.replace('\'', '"').replace("STREAMS", "http://127.0.0.1:" + streams.getAddress().getPort());
        api = new RadioApiServer(new StringReader(json), 0);
        // The same JSON, parsed into API models, is used to sync the database and to build the
        // playlists.
        stations = new Gson().fromJson(json, new TypeToken<List<RadioStation>>() { }.getType());
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        streams.stop(0);
    }

    @Before
    public void setUp() {
        System.setProperty("radio.api.url", api.baseUrl());
        component = ((App) RuntimeEnvironment.getApplication()).dotComponent();
        // The stations are synced before any command, giving the service the ids, free flags and
        // stream URLs above.
        component.dao().syncData(stations, true);
        // Paired with unregister in tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        // A PlaybackStatusChangedEvent carrying PLAY is recorded as Status.PLAY, which lets tests
        // use indexOf(Status.BUFFERING). Other events are kept as they are.
        events.add(event instanceof PlaybackStatusChangedEvent ? ((PlaybackStatusChangedEvent) event).getStatus().getStatus() : event);
    }

    private void command(PlaybackAction action, Long stationId) {
        // Keeps the service instance started last, for the shadow and player lookups.
        service = (PlaybackService) Host.startService(BasePlaybackService.createIntent(RuntimeEnvironment.getApplication(), action, stationId));
    }

    private void awaitStatus(Status status) {
        Host.idleUntil(() -> PlaybackHelper.playbackStatus.getStatus() == status, 10000);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under SERVICE_ID, or null once it has been cancelled.
        return shadowOf(manager).getNotification(BasePlaybackService.SERVICE_ID);
    }

    private static int playPauseIcon(Notification notification) {
        Context context = RuntimeEnvironment.getApplication();
        // Inflates the RemoteViews into a throwaway FrameLayout to read which drawable the
        // play/pause view was created from.
        ImageView view = (ImageView) notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.play_pause_view);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int count(Class<?> type) {
        int n = 0;
        // Counts a copy, so events arriving during the count are not an issue.
        for (Object event : new ArrayList<>(events)) {
            n += type.isInstance(event) ? 1 : 0;
        }
        return n;
    }

    private static long requests(String path) {
        // Matches paths exactly, so "/stations/1" counts track polls but not "/stations/1/stream".
        return api.requests().stream().filter(RadioApiServer.PREFIX.concat(path)::equals).count();
    }

    private Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private SimpleExoPlayer player() throws ReflectiveOperationException {
        // Reads the private field playback of playbackHelper and then its player. getDeclaredField
        // looks only at the runtime class, not at superclasses.
        return (SimpleExoPlayer) field(field(service.playbackHelper, "playback"), "player");
    }

    @Test
    public void playPausePlaysAFreeStationInTheForegroundThenPausesAndResumes() {
        command(PlaybackAction.PLAY_PAUSE, 1L);
        Host.idleUntil(() -> PlaybackHelper.playbackStatus.getStatus() == Status.PLAY && count(RetrievedSongInfoEvent.class) == 2, 10000);
        // BUFFERING must be recorded before PLAY.
        assertTrue(events.indexOf(Status.BUFFERING) < events.indexOf(Status.PLAY));
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(R.drawable.ic_pause_48dp, playPauseIcon(shadowOf(service).getLastForegroundNotification()));
        Notification notification = notification();
        assertEquals("One", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins artist and title from station 1's track.
        assertEquals("A - Song", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_pause_48dp, playPauseIcon(notification));

        // PLAY_PAUSE without an id toggles the current station. The pause reports STOP with the
        // play icon, and the next toggle resumes station 1.
        command(PlaybackAction.PLAY_PAUSE, null);
        awaitStatus(Status.STOP);
        assertEquals(R.drawable.ic_play_arrow_48dp, playPauseIcon(notification()));
        command(PlaybackAction.PLAY_PAUSE, null);
        awaitStatus(Status.PLAY);
        assertEquals(1, PlaybackHelper.playbackStatus.getLastStationId());
    }

    @Test
    public void paidStationWithoutSubscriptionAsksForOneAndPlaysNothing() {
        command(PlaybackAction.PLAY_PAUSE, 3L);
        Host.idleUntil(() -> count(OnShowSubscriptionDialogEvent.class) == 1, 5000);
        // The event names station 3, no station is recorded and no stream URL is requested.
        assertEquals(3, ((OnShowSubscriptionDialogEvent) events.get(0)).getStationId());
        assertNull(PlaybackHelper.playbackStatus.getLastStation());
        assertEquals(0, requests("/stations/3/stream"));
    }

    @Test
    public void nextAndPreviousStepThroughThePlaylistAndStopLeavesTheForeground() {
        // With a playlist of stations 1 and 2, NEXT from 1 gives 2, NEXT again wraps to 1, and
        // PREVIOUS gives 2. Each change is visible as soon as the command returns.
        component.musicProvider().createStationsPlaylist(stations.subList(0, 2));
        command(PlaybackAction.PLAY_PAUSE, 1L);
        awaitStatus(Status.PLAY);
        command(PlaybackAction.NEXT, null);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        command(PlaybackAction.NEXT, null);
        assertEquals(1, PlaybackHelper.playbackStatus.getLastStationId());
        command(PlaybackAction.PREVIOUS, null);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        awaitStatus(Status.PLAY);

        // STOP takes effect synchronously: it leaves the foreground and cancels the notification.
        command(PlaybackAction.STOP, null);
        assertEquals(Status.STOP, PlaybackHelper.playbackStatus.getStatus());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(notification());
    }

    @Test
    public void whilePlayingTheCurrentTrackIsFetchedEveryFifteenSeconds() {
        command(PlaybackAction.PLAY_PAUSE, 1L);
        Host.idleUntil(() -> count(RetrievedSongInfoEvent.class) == 2, 10000);
        assertEquals("A - Song", ((RetrievedSongInfoEvent) events.get(events.size() - 1)).getStatus().getLastTrackTitle());
        long polls = requests("/stations/1");
        // The main looper's clock moves 14 s with no further poll. One more second makes 15, and
        // then one more request to /stations/1 should follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(polls, requests("/stations/1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.idleUntil(() -> requests("/stations/1") == polls + 1, 5000);
    }

    @Test
    public void audioFocusAndHeadphonesControlPlayback() throws ReflectiveOperationException {
        command(PlaybackAction.PLAY_PAUSE, 1L);
        awaitStatus(Status.PLAY);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the service's last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // Losing focus while ducking lowers the volume to 0.1. A transient loss stops playback,
        // and regaining focus plays again at volume 1. A permanent loss releases the player and
        // leaves STOP.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player().getVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitStatus(Status.STOP);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitStatus(Status.PLAY);
        assertEquals(1f, player().getVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(player());
        assertEquals(Status.STOP, PlaybackHelper.playbackStatus.getStatus());

        command(PlaybackAction.PLAY_PAUSE, null);
        awaitStatus(Status.PLAY);
        // This is the broadcast sent when headphones are unplugged; it should stop playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitStatus(Status.STOP);
    }

    @Test
    public void withoutAnIdTheFirstStationPlaysNextPlaysItAgainAndHeadphonesPauseIt() {
        // The playlist holds only station 2, so PLAY_PAUSE without an id plays it.
        component.musicProvider().createStationsPlaylist(stations.subList(1, 2));
        command(PlaybackAction.PLAY_PAUSE, null);
        awaitStatus(Status.PLAY);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        // The only station is its own next: its stream, already playing, gets the same URL.
        command(PlaybackAction.NEXT, null);
        // BUFFERING straight after NEXT shows the stream restarting.
        assertEquals(Status.BUFFERING, PlaybackHelper.playbackStatus.getStatus());
        awaitStatus(Status.PLAY);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitStatus(Status.STOP);
    }

    @Test
    public void unauthorizedStreamGetsAFreshUrl() {
        command(PlaybackAction.PLAY_PAUSE, 7L);
        // A 401 makes the service ask for a new stream URL, so the URL is requested at least twice
        // and no error is reported.
        Host.idleUntil(() -> requests("/stations/7/stream") >= 2, 10000);
        assertEquals(0, count(PlayerErrorEvent.class));
        // STOP ends playback before the test finishes.
        command(PlaybackAction.STOP, null);
    }

    @Test
    public void droppedStreamIsRetriedTenTimesThenReported() {
        command(PlaybackAction.PLAY_PAUSE, 9L);
        Host.idleUntil(() -> count(PlayerErrorEvent.class) == 1, 20000);
        // HttpURLConnection itself tries a dropped GET twice: 2 x (1 + 10 retries).
        assertEquals(Integer.valueOf(22), streamHits.get("/drop"));
        // After the error is reported, the status falls back to STOP.
        assertEquals(Status.STOP, PlaybackHelper.playbackStatus.getStatus());
    }

    @Test
    public void otherHttpStatusIsReportedAtOnce() {
        command(PlaybackAction.PLAY_PAUSE, 8L);
        Host.idleUntil(() -> count(PlayerErrorEvent.class) == 1, 10000);
        // A 500 is reported after one hit: no retry and no new URL request.
        assertEquals(Integer.valueOf(1), streamHits.get("/500"));
        assertEquals(Status.STOP, PlaybackHelper.playbackStatus.getStatus());
        assertEquals(1, requests("/stations/8/stream"));
    }

    @Test
    public void failedStreamUrlRequestResetsToStop() {
        // The test expects nothing to answer on port 1, so the stream URL request fails.
        System.setProperty("radio.api.url", "http://127.0.0.1:1/restapi/v1");
        command(PlaybackAction.PLAY_PAUSE, 1L);
        Host.idleUntil(() -> count(PlayerErrorEvent.class) == 1, 10000);
        assertEquals(Status.STOP, PlaybackHelper.playbackStatus.getStatus());
        // The failed request also clears the last station.
        assertNull(PlaybackHelper.playbackStatus.getLastStation());
    }
}
