/*
 * Campaign entry from the campaigns list, holding its id and banners, with field names matching
 * the JSON keys for Gson.
 */
package com.melnerel.zedadslib.network.model;

import java.util.List;

public class ZedAdsCampaignItem {
    private String campaign_id;
    private List<ZedAdsBannerItem> banners;

    public String getCampaignId() {
        return campaign_id;
    }

    public List<ZedAdsBannerItem> getBanners() {
        return banners;
    }
}
