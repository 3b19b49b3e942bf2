/*
 * Lists the four station sort orders, each with the string resource id of its label, and reads the
 * chosen base and favourite orders from preferences.
 */
package com.melnerel.radio.data.db;

import com.melnerel.radio.R;
import com.melnerel.radio.util.Preferences;

public enum RadioStationSortType {
    VIEWS_COUNT_DESC (R.string.sort_type_by_popularity),
    TITLE_ASC (R.string.sort_type_by_AZ),
    TITLE_DESC (R.string.sort_type_by_ZA),
    LAST_PLAYED_DATE_DESC (R.string.sort_type_by_last_listening);

    private int name;

    RadioStationSortType(int name) {
        this.name = name;
    }

    /**
     * Any failure, such as a null or unknown stored name, falls back to VIEWS_COUNT_DESC.
     */
    public static RadioStationSortType getBaseType() {
        RadioStationSortType type = VIEWS_COUNT_DESC;
        try {
            type = RadioStationSortType.valueOf(Preferences.getBaseSortType());
        } catch (Exception ignore) { }
        return type;
    }

    public int getName() {
        return name;
    }

    public static RadioStationSortType getTypeByIndex(int index) {
        // Only indexes 1 to 3 are looked up. Zero, negative and out-of-range values give
        // VIEWS_COUNT_DESC: 2 gives TITLE_DESC, and 4 gives VIEWS_COUNT_DESC.
        if (index <= 0 || index >= RadioStationSortType.values().length) {
            return VIEWS_COUNT_DESC;
        } else {
            return RadioStationSortType.values()[index];
        }
    }

    /**
     * A null or unknown stored name falls back to LAST_PLAYED_DATE_DESC.
     */
    public static  RadioStationSortType getFavoriteType() {
        RadioStationSortType type = LAST_PLAYED_DATE_DESC;
        try {
            type = RadioStationSortType.valueOf(Preferences.getFavoriteSortType());
        } catch (Exception ignore) { }
        return type;
    }
}
