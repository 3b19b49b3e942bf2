/*
 * Broadcast receiver that, whatever intent arrives, asks the shared ZedAdsManager instance to find
 * the next banner; the intent itself is never read.
 */
package com.melnerel.zedadslib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnerel.zedadslib.network.ZedAdsManager;

public class BannerPrepareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ZedAdsManager.getInstance().findNextBanner();
    }
}
