/*
 * Defines the campaigns table, whose single column is the BaseColumns _ID declared as a TEXT
 * primary key.
 */
package com.melnerel.zedadslib.database.model;

import android.provider.BaseColumns;

public class CampaignContract extends BaseContract {

    public static final String TABLE_NAME = "campaigns";

    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " ("
            + CampaignEntry._ID + TEXT_TYPE + " PRIMARY KEY"
            + " )";

    /**
     * Built inline rather than through dropTable, but gives the same text: DROP TABLE IF EXISTS
     * campaigns.
     */
    public static final String SQL_DELETE_ENTRIES =
            DROP_TABLE + TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class CampaignEntry implements BaseColumns {
    }

}
