/*
 * Broadcast receiver that, on any intent, asks the shared ZedAdsManager instance to refresh
 * campaign information with the flag set to true; the intent's extras are ignored.
 */
package com.melnerel.zedadslib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnerel.zedadslib.network.ZedAdsManager;

public class CampaignsSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ZedAdsManager.getInstance().refreshCampaignsInformation(true);
    }
}
