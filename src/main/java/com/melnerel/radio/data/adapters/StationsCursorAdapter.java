/*
 * Binds rows of a station cursor to radio_station_list_item views through StationViewHolder,
 * handing each holder the shared Dao.
 */
package com.melnerel.radio.data.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.radio.R;
import com.melnerel.radio.data.db.Dao;

public class StationsCursorAdapter extends CursorRecyclerViewAdapter<StationViewHolder> {

    private LayoutInflater inflater;
    private Dao dao;

    public StationsCursorAdapter(Context context, Dao dao) {
        // The adapter starts without a cursor, and isEmpty treats that the same as a cursor with
        // zero rows.
        super(context, null);
        inflater = LayoutInflater.from(context);
        this.dao = dao;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.radio_station_list_item, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StationViewHolder viewHolder, Cursor cursor) {
        // The holder reads the cursor's current row.
        viewHolder.setCursor(cursor, dao);
    }

    public boolean isEmpty() {
        return getCursor() == null || getCursor().getCount() == 0;
    }
}
