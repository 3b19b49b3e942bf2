/*
 * Shows a list of RadioStation search results in a RecyclerView, one inflated search_list_item row
 * per station, each bound through SearchViewHolder. The list starts empty and update swaps it out
 * whole and redraws every row.
 */
package com.melnerel.radio.data.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.radio.R;
import com.melnerel.radio.client.model.RadioStation;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {

    private LayoutInflater inflater;

    private List<RadioStation> stations = new ArrayList<>();

    public SearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_list_item, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.setStation(stations.get(position));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * A null argument becomes an empty list, so getItemCount and isEmpty never see null. A
     * non-null list is held as given, not copied, so the caller's list is what the rows read.
     */
    public void update(List<RadioStation> stations) {
        this.stations = stations == null ? new ArrayList<>() : stations;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return stations.isEmpty();
    }
}
