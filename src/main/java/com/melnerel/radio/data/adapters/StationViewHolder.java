/*
 * Renders one stored station row from a database cursor and posts a PlayStopStationEvent with the
 * row's station id on the default EventBus when the row is tapped. setCursor reads the id and
 * title from the cursor's current row, then styles the row from the shared
 * PlaybackHelper.playbackStatus. That state is fixed at bind time.
 */
package com.melnerel.radio.data.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerel.dao.RadioStationDao;
import com.melnerel.radio.R;
import com.melnerel.radio.data.db.Dao;
import com.melnerel.radio.events.PlayStopStationEvent;
import com.melnerel.radio.mediaplayback.PlaybackHelper;
import com.melnerel.radio.mediaplayback.PlaybackStatus;

import org.greenrobot.eventbus.EventBus;

public class StationViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.back_view)
    View backView;

    @BindView(R.id.title_view)
    TextView titleView;

    @BindView(R.id.play_pause_button)
    ImageView playPauseButton;

    @BindView(R.id.loading_view)
    ProgressBar loadingView;

    private long id;

    public StationViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PlayStopStationEvent(id));
            }
        });
    }

    public void setCursor(Cursor cursor, Dao dao) {
        // Column indexes come from RadioStationDao property ordinals, so the cursor must hold the
        // station table's columns in property order, as a query over that table returns them.
        id = cursor.getLong(RadioStationDao.Properties.Id.ordinal);
        titleView.setText(cursor.getString(RadioStationDao.Properties.Title.ordinal));
        PlaybackStatus playingStatus = PlaybackHelper.playbackStatus;
        // The background is marked for the last station even when playback has stopped, while the
        // play-button state below also needs isPlaying.
        backView.setSelected(id == playingStatus.getLastStationId());
        boolean isPlayingStation = (id == playingStatus.getLastStationId() && playingStatus.isPlaying());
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
