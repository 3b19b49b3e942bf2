/*
 * Keeps an ordered list of station ids, built from a database cursor or from API station objects,
 * and walks it to pick the first, next or previous station, loading the chosen one through the
 * Dao. Rebuilding the list replaces it wholesale, and the walk methods search it linearly for the
 * current id. The needUpdate flag starts true and is cleared by any lookup made on a non-empty
 * list; no code here sets it back to true.
 */
package com.melnerel.radio.mediaplayback;

import android.database.Cursor;

import com.melnerel.dao.RadioStationDao;
import com.melnerel.radio.client.model.RadioStation;
import com.melnerel.radio.data.db.Dao;

import java.util.ArrayList;
import java.util.List;

public class MusicProvider {
    private Dao dao;
    private List<Long> ids = new ArrayList<>();
    private boolean needUpdate = true;

    public MusicProvider(Dao dao) {
        this.dao = dao;
    }

    public void createStationsPlaylist(Cursor cursor) {
        ids = new ArrayList<>();
        // An empty cursor leaves the playlist empty, so every lookup returns null and
        // needUpdateStationsPlaylist reports true.
        if (cursor.getCount() == 0) {
            return;
        }
        cursor.moveToFirst();
        // Reads the id column by the DAO property's ordinal, so the cursor's columns must follow
        // the DAO's column order; the first row is read before the loop because moveToNext
        // advances past it.
        ids.add(cursor.getLong(RadioStationDao.Properties.Id.ordinal));
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(RadioStationDao.Properties.Id.ordinal));
        }
    }

    public void createStationsPlaylist(List<RadioStation> stations) {
        ids = new ArrayList<>();
        for (RadioStation station : stations) {
            ids.add((long) station.getId().intValue());
        }
    }

    // Wraps around to the first station when the current one is last or not in the playlist.
    public com.melnerel.dao.RadioStation getNextRadioStation(long mediaId) {
        if (!ids.isEmpty()) {
            needUpdate = false;
            boolean needGetNext = false;
            for (long id : ids) {
                if (needGetNext) {
                    return dao.getRadioStationById(id);
                }
                // For ids [5, 7, 9] and mediaId 7 the next pass returns 9; for 9 the loop ends and
                // 5 is returned; with duplicate ids the first match wins.
                if (id == mediaId) {
                    needGetNext = true;
                }
            }
            return dao.getRadioStationById(ids.get(0));
        }
        return null;
    }

    // Wraps around to the last station when the current one is first.
    public com.melnerel.dao.RadioStation getPreviousRadioStation(long mediaId) {
        if (!ids.isEmpty()) {
            needUpdate = false;
            Long prevId = null;
            for (long id : ids) {
                if (id == mediaId) {
                    // For ids [5, 7, 9], mediaId 5 gives 9 and 7 gives 5; an id not in the list
                    // leaves prevId at the last id, so 9 is returned.
                    return prevId == null ? dao.getRadioStationById(ids.get(ids.size() - 1)) : dao.getRadioStationById(prevId);
                }
                prevId = id;
            }
            return dao.getRadioStationById(prevId == null ? ids.get(ids.size() - 1) : prevId);
        }
        return null;
    }

    public com.melnerel.dao.RadioStation getFirstRadioStation() {
        if (!ids.isEmpty()) {
            needUpdate = false;
            return dao.getRadioStationById(ids.get(0));
        }
        return null;
    }

    public boolean needUpdateStationsPlaylist() {
        return needUpdate || ids.isEmpty();
    }
}
