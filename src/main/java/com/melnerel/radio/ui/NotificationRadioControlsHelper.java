/*
 * Builds and posts the player notification from a PlaybackStatus snapshot. createNotification
 * fills a small and a big RemoteViews layout with the station and track text, the play/pause icon
 * and the buffering indicator, and wires their buttons to PendingIntents that start
 * PlaybackService with a PlaybackAction name as the intent action. updateNotification posts the
 * result under BasePlaybackService.SERVICE_ID, and cancelAll clears the app's notifications.
 */
package com.melnerel.radio.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.melnerel.dao.RadioStation;
import com.melnerel.radio.R;
import com.melnerel.radio.activity.AuthActivity;
import com.melnerel.radio.mediaplayback.PlaybackStatus;
import com.melnerel.radio.service.BasePlaybackService;
import com.melnerel.radio.service.PlaybackService;

/**
 * Helper class to create and show player notification.
 */
public class NotificationRadioControlsHelper {

    /**
     * Removes every notification this app has posted, not only the player one, because it calls
     * cancelAll rather than cancel with SERVICE_ID.
     */
    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Create notification.
     *
     * @param context {@link Context}
     * @param status {@link PlaybackStatus} current player status
     * @return prepared notification
     */
    public static Notification createNotification(Context context, PlaybackStatus status) {
        // Prepare title for big and small notifications
        final String stationTitle;

        // A missing station or a station without a title falls back to a placeholder string, so
        // the views get that placeholder instead of null.
        RadioStation lastStation = status.getLastStation();
        if (lastStation != null && lastStation.getTitle() != null) {
            stationTitle = lastStation.getTitle();
        } else {
            stationTitle = context.getString(R.string.tvStationTitle_not_selected);
        }
        final String trackTitle;
        // The track title follows the same rule: a null last track title becomes the placeholder
        // string.
        if (status.getLastTrackTitle() != null) {
            trackTitle = status.getLastTrackTitle();
        } else {
            trackTitle = context.getString(R.string.tvTrackTitle_not_selected);
        }
        // Both layouts receive the same text, icon and visibility updates below. Only the big
        // layout gets the previous/next actions.
        RemoteViews bigView = new RemoteViews(context.getPackageName(),
                R.layout.notification_big_player_controls);
        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_player_controls);

        bigView.setTextViewText(R.id.station_title_view, stationTitle);
        view.setTextViewText(R.id.station_title_view, stationTitle);
        bigView.setTextViewText(R.id.song_title_view, trackTitle);
        view.setTextViewText(R.id.song_title_view, trackTitle);
        if (status.isPlaying()) {
            bigView.setImageViewResource(R.id.play_pause_view, R.drawable.ic_pause_48dp);
            view.setImageViewResource(R.id.play_pause_view, R.drawable.ic_pause_48dp);
        } else {
            bigView.setImageViewResource(R.id.play_pause_view, R.drawable.ic_play_arrow_48dp);
            view.setImageViewResource(R.id.play_pause_view, R.drawable.ic_play_arrow_48dp);
        }
        // Calls equals on getStatus(), so the status must not be null. For example, BUFFERING
        // shows prgLoading and hides app_image_view with INVISIBLE, which keeps the image's space
        // in the layout.
        final boolean isBuffering = status.getStatus().equals(PlaybackStatus.Status.BUFFERING);
        bigView.setViewVisibility(R.id.prgLoading, isBuffering
                ? View.VISIBLE
                : View.GONE);
        view.setViewVisibility(R.id.prgLoading, isBuffering
                ? View.VISIBLE
                : View.GONE);
        // Make app icon invisible or visible depends on buffering state
        bigView.setViewVisibility(R.id.app_image_view, isBuffering
                ? View.INVISIBLE
                : View.VISIBLE);
        view.setViewVisibility(R.id.app_image_view, isBuffering
                ? View.INVISIBLE
                : View.VISIBLE);
        // Clicking on close view sends the stop action to the playback service
        bigView.setOnClickPendingIntent(R.id.close_view, PendingIntent.getService(context, 0, new Intent(
                        context, PlaybackService.class).setAction(
                BasePlaybackService.PlaybackAction.STOP.name()), 0));
        // All service PendingIntents use request code 0 and flags 0. They stay distinct because
        // PendingIntent matching compares the intent action, and STOP, PLAY_PAUSE, NEXT and
        // PREVIOUS differ.
        view.setOnClickPendingIntent(R.id.close_view, PendingIntent.getService(context, 0, new Intent(
                        context, PlaybackService.class).setAction(
                BasePlaybackService.PlaybackAction.STOP.name()), 0));
        // Clicking on play/pause view just toggle playback state
        bigView.setOnClickPendingIntent(R.id.play_pause_view,
                PendingIntent.getService(context, 0,
                        new Intent(context, PlaybackService.class).setAction(
                                BasePlaybackService.PlaybackAction.PLAY_PAUSE.name()), 0));
        view.setOnClickPendingIntent(R.id.play_pause_view,
                PendingIntent.getService(context, 0,
                        new Intent(context, PlaybackService.class).setAction(
                                BasePlaybackService.PlaybackAction.PLAY_PAUSE.name()), 0));

        // Setup actions for prev/next buttons in big remote view
        bigView.setOnClickPendingIntent(R.id.next_station_view,
                PendingIntent.getService(context, 0, new Intent(context, PlaybackService.class)
                        .setAction(BasePlaybackService.PlaybackAction.NEXT.name()), 0));

        // Previous/next are wired only on the big layout, so the small layout carries only the
        // close and play/pause actions.
        bigView.setOnClickPendingIntent(R.id.prev_station_view,
                PendingIntent.getService(context, 0, new Intent(context, PlaybackService.class)
                        .setAction(BasePlaybackService.PlaybackAction.PREVIOUS.name()), 0));

        // Open application if user want to
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context,
                AuthActivity.class).setFlags(0), PendingIntent.FLAG_UPDATE_CURRENT);

        // Create notification and apply special settings
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The notification is ongoing only while playing, so a paused player's notification can be
        // dismissed. The small view is passed to both setContent and setCustomContentView. Tapping
        // the body fires openApp for AuthActivity.
        builder.setTicker(context.getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification).setContentTitle(stationTitle)
                .setContentText(trackTitle).setOngoing(status.isPlaying()).setAutoCancel(false)
                .setCustomBigContentView(bigView).setCustomContentView(view).setContent(view)
                .setContentIntent(openApp);

        // Lock-screen visibility is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return builder.build();
    }

    /**
     * Rebuilds the whole notification from status on each call and posts it under SERVICE_ID,
     * replacing any notification already shown with that id.
     */
    public static void updateNotification(Context context, PlaybackStatus status) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = createNotification(context, status);
        notificationManager.notify(BasePlaybackService.SERVICE_ID, notification);
    }
}
