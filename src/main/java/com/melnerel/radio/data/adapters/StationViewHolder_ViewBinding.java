/*
 * Fills a StationViewHolder's four view fields from its row view and clears them on unbind.
 * backView is looked up as a plain View, and the other three are checked against their declared
 * widget types. A missing id throws, with the field name in the message.
 */
package com.melnerel.radio.data.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnerel.radio.R;

public class StationViewHolder_ViewBinding implements Unbinder {
  private StationViewHolder target;

  @UiThread
  public StationViewHolder_ViewBinding(StationViewHolder target, View source) {
    this.target = target;

    target.backView = Utils.findRequiredView(source, R.id.back_view, "field 'backView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause_button, "field 'playPauseButton'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationViewHolder target = this.target;
    // target is set to null before the fields are cleared, so a second unbind throws rather than
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backView = null;
    target.titleView = null;
    target.playPauseButton = null;
    target.loadingView = null;
  }
}
