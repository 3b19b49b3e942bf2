/*
 * Searches radio stations through the API as the user types and lists the matches. Every text
 * change cancels the previous request's callback, so only the latest query's answer reaches
 * showResults; an empty query clears the list without a request. The shown results are kept in a
 * field so that a play event from the list can hand them to the music provider as the playlist
 * before the playback service is started. The activity hears the event bus only between onStart
 * and onStop, redrawing rows on playback changes and opening the subscription dialog on request.
 */
package com.melnerel.radio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.melnerel.radio.App;
import com.melnerel.radio.R;
import com.melnerel.radio.client.ApiHelper;
import com.melnerel.radio.client.CancellableCallback;
import com.melnerel.radio.client.model.DataResponse;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.dagger.DotComponent;
import com.melnerel.radio.data.adapters.SearchAdapter;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.events.PlayStopStationEvent;
import com.melnerel.radio.events.PlaybackStatusChangedEvent;
import com.melnerel.radio.mediaplayback.MusicProvider;
import com.melnerel.radio.service.BasePlaybackService.PlaybackAction;
import com.melnerel.radio.service.PlaybackService;
import com.melnerel.radio.util.Analytics;
import com.melnerel.radio.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stations found by the radio API as the query is typed; a tapped one plays with the results as
 * the playlist.
 */
public class SearchActivity extends Activity {

    private Dao dao;
    private MusicProvider musicProvider;
    private Analytics analytics;
    private ApiHelper api;
    private SearchAdapter adapter;
    /**
     * The list shown last: null when the query is empty or the server sent no data. It becomes the
     * playlist when a station is played.
     */
    private List<RadioStation> results;
    /**
     * Callback of the request in flight, kept so the next keystroke can cancel it; null until the
     * first non-empty query.
     */
    private CancellableCallback<DataResponse<List<RadioStation>>> searchCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DotComponent component = ((App) getApplication()).dotComponent();
        dao = component.dao();
        musicProvider = component.musicProvider();
        analytics = component.analytics();
        api = component.api();
        setContentView(R.layout.activity_search);

        RecyclerView resultsList = (RecyclerView) findViewById(R.id.results_list);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAdapter(this);
        resultsList.setAdapter(adapter);
        ((EditText) findViewById(R.id.query_view)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a query of only spaces counts as empty and clears the list.
                search(s.toString().trim());
            }
        });
        analytics.openSearch(MainActivity.class.getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events sent while the screen is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void search(String query) {
        // Cancelling only silences the old callback's handlers. Without it, a slow answer to an
        // older query could replace the results of a newer one.
        if (searchCallback != null) {
            searchCallback.cancel();
        }
        if (TextUtils.isEmpty(query)) {
            showResults(null);
            return;
        }
        searchCallback = new CancellableCallback<DataResponse<List<RadioStation>>>() {
            @Override
            protected void handleSuccess(DataResponse<List<RadioStation>> response, Response r) {
                showResults(response != null ? response.getData() : null);
            }

            @Override
            protected void handleFailure(RetrofitError error) {
                // On failure the list keeps whatever it showed before.
                Utils.showToast(SearchActivity.this, R.string.search_error);
            }
        };
        api.searchStations(query, searchCallback);
    }

    private void showResults(List<RadioStation> stations) {
        results = stations;
        adapter.update(stations);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStopStation(PlayStopStationEvent event) {
        // The whole result list becomes the playlist, not just the tapped station; it is null if
        // the list was cleared.
        musicProvider.createStationsPlaylist(results);
        startService(PlaybackService.createIntent(this, PlaybackAction.PLAY_PAUSE, event.getStationId()));
        // The station is looked up by id in the local database for the analytics record.
        analytics.startPlayingFromSearchScreen(dao.getRadioStationById(event.getStationId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackStatusChanged(PlaybackStatusChangedEvent event) {
        // Redraws every row so each result can reflect the new playback status.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSubscriptionDialog(OnShowSubscriptionDialogEvent event) {
        MainActivity.showSubscriptionDialog(this, null);
    }
}
