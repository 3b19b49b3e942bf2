/*
 * SQLite store for ad campaigns, their banners and the links between them, shared through one
 * process-wide instance built on the application context. updateCampaignsList replaces the stored
 * list in one transaction, while each banner's views count and image paths are written separately
 * by updateBanner and survive later list updates. Reads return one Banner: either the one matching
 * an id or the next with views left, ordered by date and then insertion order. The public methods
 * are synchronized on the instance, so calls from different threads run one at a time.
 */
package com.melnerel.zedadslib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melnerel.zedadslib.database.model.Banner;
import com.melnerel.zedadslib.database.model.BannerContract;
import com.melnerel.zedadslib.database.model.BannerContract.BannerEntry;
import com.melnerel.zedadslib.database.model.Campaign;
import com.melnerel.zedadslib.database.model.CampaignContract;
import com.melnerel.zedadslib.database.model.RelCampaignsBannersContract;
import com.melnerel.zedadslib.database.model.RelCampaignsBannersContract.RelCampaignsBannersEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The campaigns and their banners, as the last fetch listed them, with each banner's views count
 * and downloaded images.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "zed_ads.db";
    /**
     * onUpgrade is empty, so raising this number runs no migration; a schema change also needs
     * code there.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager sInstance;

    private final SQLiteOpenHelper mHelper;

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the long-lived instance does not hold an
            // activity.
            sInstance = new DatabaseManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseManager(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CampaignContract.SQL_CREATE_ENTRIES);
                db.execSQL(BannerContract.SQL_CREATE_ENTRIES);
                db.execSQL(RelCampaignsBannersContract.SQL_CREATE_ENTRIES);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The banner to show next: the oldest one that still has views left.
     */
    public synchronized Banner getBanner() {
        // Compares two columns of the same row: a banner with views count 3 and number views 5
        // qualifies, one with 5 and 5 does not.
        return queryBanner(BannerEntry.COLUMN_VIEWS_COUNT + " < " + BannerEntry.COLUMN_NUMBER_VIEWS, null);
    }

    public synchronized Banner getBanner(String id) {
        return queryBanner(BannerEntry.COLUMN_BANNER_ID + " = ?", new String[]{id});
    }

    private Banner queryBanner(String selection, String[] args) {
        // Sorted by date, then by rowid to break ties in insertion order, and limited to one row;
        // rows with a NULL date come first, as SQLite sorts NULL lowest.
        Cursor c = mHelper.getReadableDatabase().query(BannerContract.TABLE_NAME, null, selection, args,
                null, null, BannerEntry.COLUMN_DATE + ", rowid", "1");
        try {
            // No matching row yields null rather than an exception.
            if (!c.moveToFirst()) {
                return null;
            }
            // The date is stored as epoch milliseconds; a NULL column becomes a null Date instead
            // of the epoch that getLong would return.
            int date = c.getColumnIndexOrThrow(BannerEntry.COLUMN_DATE);
            return new Banner(
                    c.getString(c.getColumnIndexOrThrow(BannerEntry.COLUMN_BANNER_ID)),
                    c.getLong(c.getColumnIndexOrThrow(BannerEntry.COLUMN_TIME_VIEWS)),
                    c.getInt(c.getColumnIndexOrThrow(BannerEntry.COLUMN_TOTAL_CLICKS)),
                    c.getInt(c.getColumnIndexOrThrow(BannerEntry.COLUMN_NUMBER_VIEWS)),
                    c.isNull(date) ? null : new Date(c.getLong(date)),
                    c.getInt(c.getColumnIndexOrThrow(BannerEntry.COLUMN_VIEWS_COUNT)),
                    c.getString(c.getColumnIndexOrThrow(BannerEntry.COLUMN_CAMPAIGN_ID)),
                    c.getString(c.getColumnIndexOrThrow(BannerEntry.COLUMN_IMAGE_PATH_ORIENTATION_VERTICAL)),
                    c.getString(c.getColumnIndexOrThrow(BannerEntry.COLUMN_IMAGE_PATH_ORIENTATION_HORIZONTAL)));
        } finally {
            // Closed in finally so the cursor is released on every path, including the early null
            // return.
            c.close();
        }
    }

    public synchronized void updateBanner(Banner banner) {
        ContentValues values = new ContentValues();
        // Only these three columns are written; the fields the server supplies stay as the last
        // list update left them. A banner not stored yet matches no row and is not added.
        values.put(BannerEntry.COLUMN_VIEWS_COUNT, banner.getViewsCount());
        values.put(BannerEntry.COLUMN_IMAGE_PATH_ORIENTATION_VERTICAL, banner.getImagePathVertical());
        values.put(BannerEntry.COLUMN_IMAGE_PATH_ORIENTATION_HORIZONTAL, banner.getImagePathHorizontal());
        mHelper.getWritableDatabase().update(BannerContract.TABLE_NAME, values,
                BannerEntry.COLUMN_BANNER_ID + " = ?", new String[]{banner.getId()});
    }

    /**
     * Stores the campaigns and their banners and removes those no longer listed. A banner already
     * stored keeps its views count and image paths.
     */
    public synchronized void updateCampaignsList(List<Campaign> campaigns) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        List<String> campaignIds = new ArrayList<>();
        List<String> bannerIds = new ArrayList<>();
        // If anything throws, endTransaction without setTransactionSuccessful rolls everything
        // back and the old list stays whole.
        db.beginTransaction();
        try {
            // Links are rebuilt from scratch on each call, so a banner moved to another campaign
            // keeps no stale link.
            db.delete(RelCampaignsBannersContract.TABLE_NAME, null, null);
            for (Campaign campaign : campaigns) {
                campaignIds.add(campaign.getId());
                ContentValues campaignValues = new ContentValues();
                campaignValues.put(CampaignContract.CampaignEntry._ID, campaign.getId());
                // Ignore on conflict leaves an existing campaign row as it is.
                db.insertWithOnConflict(CampaignContract.TABLE_NAME, null, campaignValues, SQLiteDatabase.CONFLICT_IGNORE);
                for (Banner banner : campaign.getBannersList()) {
                    bannerIds.add(banner.getId());
                    ContentValues values = new ContentValues();
                    values.put(BannerEntry.COLUMN_TIME_VIEWS, banner.getTimeViews());
                    values.put(BannerEntry.COLUMN_TOTAL_CLICKS, banner.getTotalClicks());
                    values.put(BannerEntry.COLUMN_NUMBER_VIEWS, banner.getNumberViews());
                    values.put(BannerEntry.COLUMN_DATE, banner.getDate() == null ? null : banner.getDate().getTime());
                    values.put(BannerEntry.COLUMN_CAMPAIGN_ID, campaign.getId());
                    // Update first and insert only if no row matched: unlike a replace, this keeps
                    // the views count and image paths of a known banner.
                    if (db.update(BannerContract.TABLE_NAME, values, BannerEntry.COLUMN_BANNER_ID + " = ?",
                            new String[]{banner.getId()}) == 0) {
                        // The id is added only for the insert, since the update matched on it.
                        values.put(BannerEntry.COLUMN_BANNER_ID, banner.getId());
                        db.insert(BannerContract.TABLE_NAME, null, values);
                    }
                    ContentValues rel = new ContentValues();
                    rel.put(RelCampaignsBannersEntry.COLUMN_CAMPAIGN_ID, campaign.getId());
                    rel.put(RelCampaignsBannersEntry.COLUMN_BANNER_ID, banner.getId());
                    db.insert(RelCampaignsBannersContract.TABLE_NAME, null, rel);
                }
            }
            // Runs after the loop so everything just listed is kept; an empty campaign list
            // removes every campaign and banner.
            deleteNotIn(db, CampaignContract.TABLE_NAME, CampaignContract.CampaignEntry._ID, campaignIds);
            deleteNotIn(db, BannerContract.TABLE_NAME, BannerEntry.COLUMN_BANNER_ID, bannerIds);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void deleteNotIn(SQLiteDatabase db, String table, String column, List<String> ids) {
        // For three ids the clause reads column NOT IN (?,?,?), bound to the ids; with none it
        // reads NOT IN (), which SQLite accepts and which matches every row.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        db.delete(table, column + " NOT IN (" + placeholders + ")", ids.toArray(new String[0]));
    }
}
