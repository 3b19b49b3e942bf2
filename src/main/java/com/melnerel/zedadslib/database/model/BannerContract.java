/*
 * Defines the SQLite table for banners: its name, the column names in BannerEntry, and the CREATE
 * and DROP statements built from the shared fragments in BaseContract. The create statement is
 * joined by plain string concatenation, so each type fragment needs its own leading space, which
 * TEXT_TYPE and INTEGER_TYPE supply.
 */
package com.melnerel.zedadslib.database.model;

import android.provider.BaseColumns;

public class BannerContract extends BaseContract {

    public static final String TABLE_NAME = "banners";

    /**
     * bannerId is the primary key, the date column is declared INTEGER, and viewsCount defaults to
     * 0 when an insert omits it; the first fragment reads "bannerId TEXT PRIMARY KEY,".
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " ("
            + BannerEntry.COLUMN_BANNER_ID + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP
            + BannerEntry.COLUMN_TIME_VIEWS + INTEGER_TYPE + COMMA_SEP
            + BannerEntry.COLUMN_TOTAL_CLICKS + INTEGER_TYPE + COMMA_SEP
            + BannerEntry.COLUMN_NUMBER_VIEWS + INTEGER_TYPE + COMMA_SEP
            + BannerEntry.COLUMN_DATE + INTEGER_TYPE + COMMA_SEP
            + BannerEntry.COLUMN_VIEWS_COUNT + INTEGER_TYPE + " DEFAULT " + 0 + COMMA_SEP
            + BannerEntry.COLUMN_CAMPAIGN_ID + TEXT_TYPE + COMMA_SEP
            + BannerEntry.COLUMN_IMAGE_PATH_ORIENTATION_VERTICAL + TEXT_TYPE + COMMA_SEP
            + BannerEntry.COLUMN_IMAGE_PATH_ORIENTATION_HORIZONTAL + TEXT_TYPE
            + " )";

    /**
     * Yields DROP TABLE IF EXISTS banners, so it does not fail when the table is absent.
     */
    public static final String SQL_DELETE_ENTRIES =
            dropTable(TABLE_NAME);

    /* Inner class that defines the table contents */
    public static abstract class BannerEntry implements BaseColumns {
        public static final String COLUMN_BANNER_ID = "bannerId";
        public static final String COLUMN_TIME_VIEWS = "timeViews";
        public static final String COLUMN_TOTAL_CLICKS = "totalClicks";
        public static final String COLUMN_NUMBER_VIEWS = "numberViews";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_VIEWS_COUNT = "viewsCount";
        public static final String COLUMN_CAMPAIGN_ID = "campaignId";
        public static final String COLUMN_IMAGE_PATH_ORIENTATION_VERTICAL = "imagePathVertical";
        public static final String COLUMN_IMAGE_PATH_ORIENTATION_HORIZONTAL = "imagePathHorizontal";
    }

}
