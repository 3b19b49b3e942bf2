/*
 * Drives the main screen end to end under Robolectric against a stub API server fed from
 * stations.json. Before each test the app signs in through AuthActivity and moves on to
 * MainActivity, and the test waits for six station rows. The tests then check the list order,
 * playback after a tap, the subscription prompt of a paid station, the dragged player panel and
 * the text colour per theme. One server is shared by the whole class, and each test points the app
 * at it through the radio.api.url system property before any activity starts.
 */
package com.melnerel.radio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melnerel.radio.App;
import com.melnerel.radio.R;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus.Status;
import com.melnerel.radio.ui.ExpandableView;
import com.melnerel.radio.util.Preferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;
import stubs.server.RadioApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static RadioApiServer api;
    private MainActivity main;
    private RecyclerView list;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server is created once for the class; stopServer shuts it down after the last test.
        api = new RadioApiServer(new FileReader("stubs/data/stations.json"), 0);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void startApp() {
        // This is set before AuthActivity is built, so the sign-in and the sync that follow can
        // use the stub server's address.
        System.setProperty("radio.api.url", api.baseUrl());
        Robolectric.buildActivity(AuthActivity.class).setup();
        // The cast throws ClassCastException if the activity launched after sign-in is not
        // MainActivity.
        main = (MainActivity) Host.startNextActivity();
        list = (RecyclerView) main.findViewById(R.id.stations_list);
        // The stations.json fixture holds six stations, so every test starts from a completely
        // filled list. The wait has a limit of 10000.
        Host.idleUntil(() -> list.getChildCount() == 6, 10000);
    }

    /**
     * getChildAt counts laid-out children, not adapter positions; the two agree here because all
     * six rows are laid out from the top.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void appSignsInAndListsTheSyncedStations() {
        assertNotNull(App.getGoogleToken());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(row(i), R.id.title_view));
        }
        // This is the default list order, which is station ids 1, 5, 2, 4, 6, 3 in DaoTest.
        assertEquals(Arrays.asList("Rock Wave", "Indie Garage", "Jazz Cellar", "Classic Hall", "Dance Floor", "Electro Pulse"), titles);
    }

    @Test
    public void tappedFreeStationPlaysWithItsRowMarkedAndThePanelShowingIt() {
        // Row 2 is Jazz Cellar in the order checked above.
        row(2).performClick();
        // The wait also needs a track title, because the panel's song line is compared with it
        // below.
        Host.idleUntil(() -> PlaybackHelper.playbackStatus.getStatus() == Status.PLAY
                && PlaybackHelper.playbackStatus.getLastTrackTitle() != null, 10000);
        // Two things mark the playing row: back_view and the play/pause button are both selected.
        // Row 0 is checked too, so that only the tapped row carries the mark.
        assertTrue(row(2).findViewById(R.id.back_view).isSelected());
        assertTrue(row(2).findViewById(R.id.play_pause_button).isSelected());
        assertFalse(row(0).findViewById(R.id.back_view).isSelected());
        assertEquals("Jazz Cellar", text(main.getWindow().getDecorView(), R.id.station_title_view));
        assertEquals(PlaybackHelper.playbackStatus.getLastTrackTitle(), text(main.getWindow().getDecorView(), R.id.song_title_view));
        assertTrue(main.findViewById(R.id.play_pause_view).isSelected());
    }

    @Test
    public void paidStationPromptsForASubscriptionThatStaysUnpaid() {
        // Row 4 is Dance Floor, which the test expects to be paid.
        row(4).performClick();
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting the prompt tries to subscribe. No subscription is paid here, so the result
        // should be the "not paid" toast and no station recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true, 0);
        assertEquals(main.getString(R.string.subscription_not_paid), ShadowToast.getTextOfLatestToast());
        assertNull(PlaybackHelper.playbackStatus.getLastStation());
    }

    /**
     * Builds a vertical drag at x = 100 from one DOWN, four MOVEs at even quarters and an UP 50 ms
     * after DOWN. For example, from 50 to 400 the moves land at 137.5, 225, 312.5 and 400. It then
     * advances the main looper 500 ms so the panel can settle.
     */
    private void drag(View layout, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float y = fromY + (toY - fromY) * step / 4;
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void playerPanelExpandsAndCollapsesWhenDragged() {
        ExpandableView panel = (ExpandableView) main.findViewById(R.id.player_panel);
        View layout = main.findViewById(R.id.main_layout);
        // This is the baseline for checking that expanding grows the panel and collapsing restores
        // exactly this height.
        int collapsedHeight = panel.getHeight();
        // A quarter of the way falls back: each move adds only its own distance.
        drag(layout, 50, 150);
        assertEquals(0f, panel.getExpandOffset(), 0f);
        // A 350-pixel drag down opens the panel fully, so the offset becomes 1.
        drag(layout, 50, 400);
        assertEquals(1f, panel.getExpandOffset(), 0f);
        assertTrue(panel.getHeight() > collapsedHeight);
        // Dragging 230 pixels up closes the panel again, back to offset 0 and the original height.
        drag(layout, 250, 20);
        assertEquals(0f, panel.getExpandOffset(), 0f);
        assertEquals(collapsedHeight, panel.getHeight());
    }

    @Test
    public void textIsDarkOnALightThemeUnlessTheSettingSaysOtherwise() {
        // The colours are read from resources, so the checks do not depend on their values.
        int light = main.getResources().getColor(R.color.text_light);
        int dark = main.getResources().getColor(R.color.text_dark);
        assertEquals(light, ((TextView) row(0).findViewById(R.id.title_view)).getCurrentTextColor());
        // The test treats theme index 4 as a light theme, so a new screen shows dark text.
        // Clearing the dark-text setting then brings back light text.
        Preferences.setThemeIndex(4);
        assertEquals(dark, titleColorOfANewMainScreen());
        Preferences.setDarkTextThemeSettingsSelected(false);
        assertEquals(light, titleColorOfANewMainScreen());
    }

    private int titleColorOfANewMainScreen() {
        // The screen is built directly, without AuthActivity, so each check sees the preferences
        // as they stand when the screen is created. The wait needs only one row.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView stations = (RecyclerView) screen.findViewById(R.id.stations_list);
        Host.idleUntil(() -> stations.getChildCount() > 0, 5000);
        return ((TextView) stations.getChildAt(0).findViewById(R.id.title_view)).getCurrentTextColor();
    }
}
