/*
 * Lists the background themes in a white RecyclerView built in code and saves the one picked. Taps
 * reach the activity as ThemeSelectedEvent on the event bus, which it hears only between onStart
 * and onStop. The picked index is stored in preferences and reported to analytics under its name
 * from the themes array.
 */
package com.melnerel.radio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnerel.radio.AnalyticsImpl;
import com.melnerel.radio.R;
import com.melnerel.radio.ThemeAdapter;
import com.melnerel.radio.events.ThemeSelectedEvent;
import com.melnerel.radio.util.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The background themes, the saved one checked; a tapped one is saved.
 */
public class ThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView themesList = new RecyclerView(this);
        themesList.setBackgroundColor(getResources().getColor(android.R.color.white));
        themesList.setLayoutManager(new LinearLayoutManager(this));
        themesList.setAdapter(new ThemeAdapter(this));
        setContentView(themesList);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onThemeSelected(ThemeSelectedEvent event) {
        Preferences.setThemeIndex(event.getThemeIndex());
        // The index must lie within R.array.themes, or the array lookup throws.
        new AnalyticsImpl().themeApplied(getResources().getStringArray(R.array.themes)[event.getThemeIndex()]);
    }
}
