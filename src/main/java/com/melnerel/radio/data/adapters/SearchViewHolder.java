/*
 * Renders one search-result row and turns a tap into a PlayStopStationEvent on the default
 * EventBus, carrying the bound station id. The click listener is created once and reads the id
 * field that setStation stores, so a recycled holder posts the id of the station it now shows. Row
 * state comes from the shared PlaybackHelper.playbackStatus at bind time, so a row changes only
 * when it is bound again.
 */
package com.melnerel.radio.data.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerel.radio.R;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.events.PlayStopStationEvent;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus;

import org.greenrobot.eventbus.EventBus;

public class SearchViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title_view)
    TextView titleView;

    @BindView(R.id.play_pause_button)
    ImageView playPauseButton;

    @BindView(R.id.loading_view)
    ProgressBar loadingView;

    private long id;

    public SearchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PlayStopStationEvent(id));
            }
        });
    }


    public void setStation(RadioStation station) {
        id = station.getId();
        titleView.setText(station.getTitle());
        PlaybackStatus playingStatus = PlaybackHelper.playbackStatus;
        // The row is the current one only when its id matches the last station and playback is
        // active. For that row, status PLAY shows the selected play/pause button, and any other
        // status hides the button and shows the loading spinner. Every other row shows an
        // unselected button and no spinner.
        boolean isPlayingStation = (id == playingStatus.getLastStationId() && playingStatus.isPlaying());
        itemView.setSelected(isPlayingStation);
        if (isPlayingStation) {
            if (playingStatus.getStatus() == PlaybackStatus.Status.PLAY) {
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setSelected(true);
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                playPauseButton.setSelected(false);
            }
        } else {
            playPauseButton.setSelected(false);
            playPauseButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }
}
