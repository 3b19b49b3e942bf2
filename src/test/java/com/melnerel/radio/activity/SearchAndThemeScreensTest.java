/*
 * Exercises the search and theme screens opened from the main screen's menu, against a stub API
 * server shared by the class. The search tests type a query and wait for result rows. They then
 * check the count of search requests, the playlist built from the results and the paid-station
 * prompt. The theme test checks the background after a theme is picked, both on the returning main
 * screen and on a newly built one. Playback commands go to the service as intents, and the tests
 * read the outcome from PlaybackHelper.playbackStatus.
 */
package com.melnerel.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.melnerel.radio.R;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus.Status;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;

import stubs.host.Host;
import stubs.server.RadioApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndThemeScreensTest {

    private static RadioApiServer api;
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
    public void startApp() {
        System.setProperty("radio.api.url", api.baseUrl());
        // Each test signs in first, and then takes the MainActivity that the sign-in launches.
        Robolectric.buildActivity(AuthActivity.class).setup();
        main = (MainActivity) Host.startNextActivity();
    }

    /**
     * Clicks a menu item on the main screen and returns the activity that the click launched.
     */
    private Activity open(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        return Host.startNextActivity();
    }

    private static long searches() {
        // Counts only the recorded requests that equal the search endpoint path, so the
        // empty-query test can compare the count before and after.
        return api.requests().stream().filter((RadioApiServer.PREFIX + "/stations/search")::equals).count();
    }

    private static void command(PlaybackAction action) {
        Application app = RuntimeEnvironment.getApplication();
        // The null station id leaves the service to act on the current station and playlist.
        Host.startService(BasePlaybackService.createIntent(app, action, null));
    }

    @Test
    public void searchFindsStationsByTitleAndPlaysAResultWithTheResultsAsPlaylist() {
        Activity search = open(R.id.action_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.results_list);
        ((EditText) search.findViewById(R.id.query_view)).setText("LL");
        // Matching ignores case: "LL" finds Jazz Cellar and Classic Hall, the only titles
        // containing "ll".
        Host.idleUntil(() -> results.getChildCount() == 2, 10000);
        assertEquals("Jazz Cellar", ((TextView) results.getChildAt(0).findViewById(R.id.title_view)).getText().toString());

        results.getChildAt(1).performClick();
        // The second result is station 4, Classic Hall.
        Host.idleUntil(() -> PlaybackHelper.playbackStatus.getLastStationId() == 4, 10000);
        assertEquals(Status.PLAY, PlaybackHelper.playbackStatus.getStatus());
        // The two results form the playlist. From 4, NEXT goes to 2 and then wraps back to 4, and
        // PREVIOUS returns to 2. Each change is checked as soon as the command returns.
        command(PlaybackAction.NEXT);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        command(PlaybackAction.NEXT);
        assertEquals(4, PlaybackHelper.playbackStatus.getLastStationId());
        command(PlaybackAction.PREVIOUS);
        assertEquals(2, PlaybackHelper.playbackStatus.getLastStationId());
        // After PREVIOUS, result 0 (Jazz Cellar, id 2) should be marked as playing and should play
        // again.
        Host.idleUntil(() -> results.getChildAt(0).isSelected() && PlaybackHelper.playbackStatus.getStatus() == Status.PLAY, 10000);
    }

    @Test
    public void paidResultPromptsForASubscriptionThatStaysUnpaid() {
        Activity search = open(R.id.action_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.results_list);
        ((EditText) search.findViewById(R.id.query_view)).setText("Pulse");
        // The service knows a paid station from the synced database.
        Host.idleUntil(() -> results.getChildCount() == 1 && Preferences.getSyncTime() > 0, 10000);
        results.getChildAt(0).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the prompt has no paid subscription behind it, so the toast and the untouched
        // status follow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true, 0);
        assertEquals(search.getString(R.string.subscription_not_paid), ShadowToast.getTextOfLatestToast());
        // -1 is the id this status reports when no station has been played.
        assertEquals(-1, PlaybackHelper.playbackStatus.getLastStationId());
    }

    @Test
    public void emptyQuerySendsNoRequestAndShowsNoResults() {
        Activity search = open(R.id.action_search);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.results_list);
        ((EditText) search.findViewById(R.id.query_view)).setText("rock");
        // A real query runs first, so the count taken next already includes its request.
        Host.idleUntil(() -> results.getChildCount() == 1, 10000);
        long searches = searches();
        ((EditText) search.findViewById(R.id.query_view)).setText("  ");
        Host.idleUntil(() -> results.getChildCount() == 0, 5000);
        assertEquals(searches, searches());
    }

    @Test
    public void chosenThemeIsSavedCheckedAndShownBehindTheMainScreenAlsoAfterARestart() {
        // Theme index 0, shown checked first in the list, gives the fon_3 background; picking
        // index 2 below gives fon_4.
        assertEquals(R.drawable.fon_3_256dp, backgroundOf(main));
        Activity themes = open(R.id.action_themes);
        // The themes screen's content view holds the RecyclerView as its first child.
        RecyclerView list = (RecyclerView) ((ViewGroup) themes.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());
        list.getChildAt(2).performClick();
        // The first sync finishes meanwhile, while the main screen is stopped.
        Host.idleUntil(() -> ((CheckedTextView) list.getChildAt(2)).isChecked() && Preferences.getSyncTime() > 0, 10000);
        assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
        assertEquals(2, Preferences.getThemeIndex());

        // Going back should resume the same MainActivity instance, not a recreated one.
        assertSame(main, Host.back());
        // The stopped screen should pick up the new background on its return.
        assertEquals(R.drawable.fon_4_256dp, backgroundOf(main));
        RecyclerView stations = (RecyclerView) main.findViewById(R.id.stations_list);
        Host.idleUntil(() -> stations.getChildCount() == 6, 5000);
        // A newly built MainActivity also shows fon_4, because the chosen index is kept in the
        // preferences.
        assertEquals(R.drawable.fon_4_256dp, backgroundOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static int backgroundOf(Activity screen) {
        // Reads which drawable resource the background was created from, through the Robolectric
        // shadow.
        return shadowOf(screen.findViewById(R.id.main_layout).getBackground()).getCreatedFromResId();
    }
}
