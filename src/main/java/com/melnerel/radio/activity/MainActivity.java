/*
 * Shows the station list and a playback panel, and turns taps into intents for PlaybackService.
 * Dependencies come from the app's component in onCreate, where the text-colour theme is also
 * fixed; onStart rebuilds the activity if that setting changed, otherwise sets the background,
 * refreshes the panel, reloads the stations and only then subscribes to EventBus, and onStop
 * unsubscribes. While subscribed, events reload the list, redraw the panel, start playback or show
 * messages and the subscription dialog.
 */
package com.melnerel.radio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerel.dao.RadioStation;
import com.melnerel.radio.App;
import com.melnerel.radio.BackgroundTheme;
import com.melnerel.radio.BaseApp;
import com.melnerel.radio.R;
import com.melnerel.radio.dagger.DotComponent;
import com.melnerel.radio.data.adapters.StationsCursorAdapter;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.events.NeedUpdateStationsEvent;
import com.melnerel.radio.events.PlayStopStationEvent;
import com.melnerel.radio.events.PlaybackStatusChangedEvent;
import com.melnerel.radio.events.PlayerErrorEvent;
import com.melnerel.radio.events.RetrievedSongInfoEvent;
import com.melnerel.radio.events.UpdateStationsErrorEvent;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus;
import com.melnerel.radio.service.BasePlaybackService.PlaybackAction;
import com.melnerel.radio.service.PlaybackService;
import com.melnerel.radio.service.SyncService;
import com.melnerel.radio.util.Analytics;
import com.melnerel.radio.util.Images;
import com.melnerel.radio.util.Preferences;
import com.melnerel.radio.util.Utils;
import com.melnerel.radio.util.auth.SubscriptionHelperImpl;
import com.melnerel.zedadslib.network.ZedAdsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The station list under the player panel, on the saved theme's background.
 */
public class MainActivity extends Activity {

    private Dao dao;
    private MusicProvider musicProvider;
    private Analytics analytics;
    private StationsCursorAdapter adapter;
    /**
     * The text-colour setting applied in onCreate; onStart compares the current setting with it.
     */
    private boolean darkText;
    /**
     * URL of the image last loaded into the panel, kept to skip reloading the same image.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DotComponent component = ((App) getApplication()).dotComponent();
        dao = component.dao();
        musicProvider = component.musicProvider();
        analytics = component.analytics();

        BaseApp.setDisplayHeight(getResources().getDisplayMetrics().heightPixels, this);
        // The theme is set before setContentView so the inflated views use it.
        darkText = isDarkText();
        setTheme(darkText ? R.style.AppTheme_DarkText : R.style.AppTheme);
        setContentView(R.layout.activity_main);

        RecyclerView stationsList = (RecyclerView) findViewById(R.id.stations_list);
        stationsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives its cursor later, in loadStations from onStart.
        adapter = new StationsCursorAdapter(this, dao);
        stationsList.setAdapter(adapter);
        setPlaybackButton(R.id.play_pause_view, PlaybackAction.PLAY_PAUSE);
        setPlaybackButton(R.id.prev_station_view, PlaybackAction.PREVIOUS);
        setPlaybackButton(R.id.next_station_view, PlaybackAction.NEXT);

        // Runs on every onCreate, including the one after recreate in onStart.
        startService(new Intent(this, SyncService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A theme chosen meanwhile: a new background, and a new text colour if it needs one.
        if (isDarkText() != darkText) {
            recreate();
            // Return skips the rest; the recreated instance runs onStart again with the new theme.
            return;
        }
        // The background follows the saved theme index every time the screen starts.
        Utils.setBackground(this, BackgroundTheme.getThemeByIndex(Preferences.getThemeIndex()).getBackResource(),
                findViewById(R.id.main_layout));
        updatePanel();
        // A sync may have finished while the screen was stopped and could not hear of it.
        loadStations();
        // Registered after the first load; onStop undoes it, so events are handled only while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than search, not only the theme item, opens ThemeActivity.
        Class<?> screen = item.getItemId() == R.id.action_search ? SearchActivity.class : ThemeActivity.class;
        startActivity(new Intent(this, screen));
        return true;
    }

    private boolean isDarkText() {
        // A non-null saved choice wins; null falls back to the current theme's default, e.g. no
        // choice on a theme whose default is dark text gives true.
        Boolean selected = Preferences.isDarkTextThemeSettingsSelected();
        return selected != null ? selected
                : BackgroundTheme.getThemeByIndex(Preferences.getThemeIndex()).isDefaultDarkTextThemeSettings();
    }

    private void setPlaybackButton(int viewId, final PlaybackAction action) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No station id is passed here, unlike onPlayStopStation.
                startService(PlaybackService.createIntent(MainActivity.this, action, null));
            }
        });
    }

    private void loadStations() {
        // The music provider gets the same cursor the list shows, so its playlist is built from
        // the same rows.
        adapter.changeCursor(dao.getRadioStationsByFilter(false, PlaybackHelper.playbackStatus.getLastStation(),
                SubscriptionHelperImpl.isSubscribed()));
        musicProvider.createStationsPlaylist(adapter.getCursor());
    }

    private void updatePanel() {
        PlaybackStatus status = PlaybackHelper.playbackStatus;
        RadioStation station = status.getLastStation();
        ((TextView) findViewById(R.id.station_title_view)).setText(station != null ? station.getTitle()
                : getString(R.string.tvStationTitle_not_selected));
        ((TextView) findViewById(R.id.song_title_view)).setText(status.getLastTrackTitle() != null
                ? status.getLastTrackTitle() : getString(R.string.tvTrackTitle_not_selected));
        findViewById(R.id.play_pause_view).setSelected(status.isPlaying());
        // Reloads the image only when the URL changed; a station with no image URL leaves the last
        // image in place.
        if (station != null && station.getImageUrl() != null && !station.getImageUrl().equals(imageUrl)) {
            imageUrl = station.getImageUrl();
            Images.load(this, imageUrl, (ImageView) findViewById(R.id.station_image_view));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpdateStations(NeedUpdateStationsEvent event) {
        // Rebuilds both the list and the playlist.
        loadStations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStopStation(PlayStopStationEvent event) {
        // Playback is requested first, then the station is looked up again by id for analytics and
        // an ad action is logged.
        startService(PlaybackService.createIntent(this, PlaybackAction.PLAY_PAUSE, event.getStationId()));
        analytics.startPlayingFromMainScreen(dao.getRadioStationById(event.getStationId()));
        ZedAdsManager.getInstance().logAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackStatusChanged(PlaybackStatusChangedEvent event) {
        // Redraws every row from the current cursor without querying again, then the panel.
        adapter.notifyDataSetChanged();
        updatePanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrievedSongInfo(RetrievedSongInfoEvent event) {
        updatePanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStationsError(UpdateStationsErrorEvent event) {
        Utils.showToast(this, R.string.update_stations_error);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerError(PlayerErrorEvent event) {
        // Falls back to a generic message when the event carries none.
        Utils.showToast(this, event.getMessage() != null ? event.getMessage() : getString(R.string.player_error));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSubscriptionDialog(OnShowSubscriptionDialogEvent event) {
        // After a successful purchase the list is reloaded, since the subscription state is one of
        // loadStations' query arguments.
        showSubscriptionDialog(this, new Runnable() {
            @Override
            public void run() {
                loadStations();
            }
        });
    }

    /**
     * The prompt for a locked station, on whichever screen is open; onPaid, if any, runs once it is
     * paid.
     */
    static void showSubscriptionDialog(final Activity activity, final Runnable onPaid) {
        // Static and package-visible, taking the activity as a parameter, so any screen in this
        // package can call it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.subscription_title)
                .setMessage(R.string.subscription_message)
                .setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // purchase() returns its result directly; on failure only a toast is shown
                        // and onPaid does not run. Cancel just closes the dialog.
                        if (SubscriptionHelperImpl.purchase()) {
                            if (onPaid != null) {
                                onPaid.run();
                            }
                        } else {
                            Utils.showToast(activity, R.string.subscription_not_paid);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
