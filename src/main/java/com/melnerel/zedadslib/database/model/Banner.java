/*
 * Holds one banner record as plain values: identity, view and click figures, a date, a changeable
 * view counter, the owning campaign id and two optional image paths. The short constructor
 * delegates to the full one with both image paths null, so those can be filled in later through
 * their setters.
 */
package com.melnerel.zedadslib.database.model;

import java.util.Date;

public class Banner {
    private final Date mDate;
    private final long mTimeViews;
    private final int mTotalClicks;
    private final int mNumberViews;
    private final String mId;
    /**
     * The only figure that can change after construction; setViewsCount replaces it outright, so
     * any increment has to be computed by the caller.
     */
    private int mViewsCount;
    private String mCampaignId;
    private String mImagePathVertical;
    private String mImagePathHorizontal;

    /**
     * Leaves both image paths null; callers that need images must set them afterwards.
     */
    public Banner(String id, long timeViews, int totalClicks, int numberViews, Date date, int viewsCount, String campaignId) {
        this(id, timeViews, totalClicks, numberViews, date, viewsCount, campaignId, null, null);
    }

    public Banner(String id, long timeViews, int totalClicks, int numberViews, Date date, int viewsCount,
                  String campaignId, String imagePathVertical, String imagePathHorizontal) {
        mId = id;
        mTimeViews = timeViews;
        mTotalClicks = totalClicks;
        mNumberViews = numberViews;
        mDate = date;
        mViewsCount = viewsCount;
        mCampaignId = campaignId;
        mImagePathVertical = imagePathVertical;
        mImagePathHorizontal = imagePathHorizontal;
    }

    public String getId() {
        return mId;
    }

    public long getTimeViews() {
        return mTimeViews;
    }

    public int getTotalClicks() {
        return mTotalClicks;
    }

    public int getNumberViews() {
        return mNumberViews;
    }

    /**
     * Returns the stored Date object itself, so changing it also changes this banner's date.
     */
    public Date getDate() {
        return mDate;
    }

    public int getViewsCount() {
        return mViewsCount;
    }

    public void setViewsCount(int viewsCount) {
        mViewsCount = viewsCount;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public String getImagePathVertical() {
        return mImagePathVertical;
    }

    public void setImagePathVertical(String imagePathVertical) {
        mImagePathVertical = imagePathVertical;
    }

    public String getImagePathHorizontal() {
        return mImagePathHorizontal;
    }

    public void setImagePathHorizontal(String imagePathHorizontal) {
        mImagePathHorizontal = imagePathHorizontal;
    }
}
