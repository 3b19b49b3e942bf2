/*
 * Defines the link table joining campaign ids to banner ids, assembled through BaseContract's
 * createTableQuery and unique helpers.
 */
package com.melnerel.zedadslib.database.model;

import android.provider.BaseColumns;

public class RelCampaignsBannersContract extends BaseContract {

    public static final String TABLE_NAME = "rel_campaigns_banners";

    public static final String SQL_CREATE_ENTRIES;

    static {
        // The result is CREATE TABLE rel_campaigns_banners (campaignId TEXT, bannerId TEXT,
        // UNIQUE(campaignId, bannerId) ON CONFLICT REPLACE); so inserting an existing pair
        // replaces the old row instead of failing.
        final String unique = unique(ACTION_REPLACE,
                RelCampaignsBannersEntry.COLUMN_CAMPAIGN_ID, RelCampaignsBannersEntry.COLUMN_BANNER_ID);
        SQL_CREATE_ENTRIES = createTableQuery(TABLE_NAME,
                RelCampaignsBannersEntry.COLUMN_CAMPAIGN_ID + TEXT_TYPE,
                RelCampaignsBannersEntry.COLUMN_BANNER_ID + TEXT_TYPE,
                unique);
    }

    public static final String SQL_DELETE_ENTRIES =
            DROP_TABLE + TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class RelCampaignsBannersEntry implements BaseColumns {
        public static final String COLUMN_CAMPAIGN_ID = "campaignId";
        public static final String COLUMN_BANNER_ID = "bannerId";
    }

}
