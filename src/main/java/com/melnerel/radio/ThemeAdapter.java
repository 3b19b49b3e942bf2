package com.melnerel.radio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerel.radio.events.ThemeSelectedEvent;
import com.melnerel.radio.util.Preferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter for display list of {@link BackgroundTheme}
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    /**
     * Index of current theme
     */
    private int currentIndex;

    /**
     * LayoutInflater for inflating items views
     */
    private LayoutInflater inflater;

    /**
     * Array of {@link BackgroundTheme} titles for showing to user
     */
    private String[] themesTitles;

    /**
     * Init Adapter and read current theme index
     *
     * @param context Context for UI display items
     */
    public ThemeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        themesTitles = context.getResources().getStringArray(R.array.themes);
        // Read once when the adapter is built. Later changes to the saved theme are not picked up.
        currentIndex = Preferences.getThemeIndex();
    }

    @Override
    public ThemeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setThemeByPosition(position);
    }

    @Override
    public int getItemCount() {
        // The item count comes from the titles array, not from BackgroundTheme. Positions past the
        // last theme show that title but bind TRIANGULATION.
        return themesTitles.length;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private BackgroundTheme theme;

        @BindView(R.id.title_view)
        CheckedTextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // theme is the value from the most recent bind of this holder.
                    currentIndex = theme.getIndex();
                    // The adapter only posts the selected index. Saving it is up to the event's
                    // subscribers.
                    EventBus.getDefault().post(new ThemeSelectedEvent(currentIndex));
                    // A full refresh is needed so the previously checked item is unchecked as
                    // well.
                    ThemeAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Set theme by position
         *
         * @param position position in adapter
         */
        void setThemeByPosition(int position) {
            // The adapter position is used as the theme index, so the list order follows the enum
            // order.
            theme = BackgroundTheme.getThemeByIndex(position);
            titleView.setText(themesTitles[position]);

            // Set theme icon
            Drawable drawable = itemView.getResources().getDrawable(theme.getIconResource());
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

            // Check if theme index equals current
            titleView.setChecked(currentIndex == theme.getIndex());
        }
    }
}
