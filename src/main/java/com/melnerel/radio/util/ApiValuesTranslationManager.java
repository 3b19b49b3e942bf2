/*
 * Turns a genre from the API into a display name. A static table keyed by genre id picks a
 * localized string resource, and any id outside the table falls back to the name the API sent.
 */
package com.melnerel.radio.util;

import android.content.Context;
import android.util.SparseIntArray;

import com.melnerel.dao.Genre;
import com.melnerel.radio.R;

public class ApiValuesTranslationManager {

    /**
     * Filled once in the static block and only read after that; SparseIntArray maps int keys to
     * int values without boxing.
     */
    private static final SparseIntArray genreIdToResIdMap = new SparseIntArray();

    static {
        genreIdToResIdMap.put(22, R.string.genre_name_popular);
        genreIdToResIdMap.put(23, R.string.genre_name_electro);
        genreIdToResIdMap.put(24, R.string.genre_name_dance);
        genreIdToResIdMap.put(25, R.string.genre_name_large_scale);
        genreIdToResIdMap.put(26, R.string.genre_name_on_air);
        genreIdToResIdMap.put(27, R.string.genre_name_russian_music);
        genreIdToResIdMap.put(28, R.string.genre_name_pop_music);
        genreIdToResIdMap.put(29, R.string.genre_name_lounge);
        genreIdToResIdMap.put(30, R.string.genre_name_rock);
        genreIdToResIdMap.put(31, R.string.genre_name_jazz_bluse);
        genreIdToResIdMap.put(32, R.string.genre_name_rap_hip_hop);
        genreIdToResIdMap.put(33, R.string.genre_name_humor);
        genreIdToResIdMap.put(34, R.string.genre_name_for_children);
        genreIdToResIdMap.put(35, R.string.genre_name_retro);
        genreIdToResIdMap.put(36, R.string.genre_name_golden_collection);
        genreIdToResIdMap.put(37, R.string.genre_name_world_music);
        genreIdToResIdMap.put(38, R.string.genre_name_folk_music);
        genreIdToResIdMap.put(39, R.string.genre_name_classic);
        genreIdToResIdMap.put(41, R.string.genre_name_metal);
        genreIdToResIdMap.put(44, R.string.genre_name_chanson);
        genreIdToResIdMap.put(81, R.string.genre_name_songs_of_war_years);
    }

    public static String getGenreTranslation(Context context, Genre genre) {
        // A missing key returns the -1 default, so -1 marks an unmapped id. For example, id 23
        // yields the electro resource, while id 40 is not in the table and leads to
        // genre.getName(). The genre and its id must not be null, since the id is unboxed here.
        int key = genreIdToResIdMap.get(genre.getId().intValue(), -1);
        return key != -1 ? context.getString(key) : genre.getName();
    }

}
