/*
 * Pairs a campaign id with its banners; the list passed in is kept and returned as the same
 * object, not copied.
 */
package com.melnerel.zedadslib.database.model;

import java.util.List;

public class Campaign {

    private final String mId;
    private final List<Banner> mBannersList;

    public Campaign(String id, List<Banner> banners) {
        mId = id;
        mBannersList = banners;
    }

    public String getId() {
        return mId;
    }

    public List<Banner> getBannersList() {
        return mBannersList;
    }

}
