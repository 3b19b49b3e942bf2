/*
 * Full-screen banner ad: it loads the banner whose id is in the intent from the ads database,
 * shows the image that fits the current orientation, and reports one display to the ads manager. A
 * tap fetches redirect data from the network client in the background, opens its URL with the
 * supplied headers, and closes the screen whether or not that worked.
 */
package com.melnerel.zedadslib.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.ImageView;

import com.melnerel.zedadslib.database.DatabaseManager;
import com.melnerel.zedadslib.database.model.Banner;
import com.melnerel.zedadslib.network.ZedAdsManager;
import com.melnerel.zedadslib.network.ZedAdsNetworkClient;

import java.util.Map;

/**
 * Shows the prepared image of the banner given in the extra "banner_id"; a tap opens the banner's
 * redirect and closes the screen.
 */
public class ZedAdsBannerActivity extends Activity {

    private Banner mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bannerId = getIntent().getStringExtra("banner_id");
        // getBanner returns null when no stored row has this id.
        mBanner = DatabaseManager.getInstance(this).getBanner(bannerId);
        // Anything but landscape, including an undefined orientation, counts as portrait.
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        String path = portrait ? mBanner.getImagePathVertical() : mBanner.getImagePathHorizontal();
        // Falls back to the other orientation's image; with neither, the view stays empty but
        // still takes taps.
        if (path == null) {
            path = portrait ? mBanner.getImagePathHorizontal() : mBanner.getImagePathVertical();
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (path != null) {
            // decodeFile returns null for a missing or unreadable file, which also leaves the view
            // empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRedirect();
            }
        });
        setContentView(imageView);
        // A screen re-created on rotation is the same show.
        if (savedInstanceState == null) {
            ZedAdsManager.getInstance().handleBannerDisplayed(bannerId);
        }
    }

    /**
     * The signed redirect may need the server's time first, so it is built off the main thread.
     */
    private void openRedirect() {
        new AsyncTask<Void, Void, ZedAdsNetworkClient.RedirectData>() {
            @Override
            protected ZedAdsNetworkClient.RedirectData doInBackground(Void... params) {
                return ZedAdsManager.getInstance().getNetworkClient()
                        .getRedirectData(mBanner.getId(), mBanner.getCampaignId());
            }

            @Override
            protected void onPostExecute(ZedAdsNetworkClient.RedirectData redirectData) {
                if (redirectData != null) {
                    // Browser.EXTRA_HEADERS expects a Bundle of string pairs, so the header map is
                    // copied into one.
                    Bundle headers = new Bundle();
                    for (Map.Entry<String, String> header : redirectData.getHeaders().entrySet()) {
                        headers.putString(header.getKey(), header.getValue());
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectData.getUrl()));
                    intent.putExtra(Browser.EXTRA_HEADERS, headers);
                    startActivity(intent);
                }
                // Also runs when no redirect data came back, so a failed tap still closes the ad.
                finish();
            }
        }.execute();
    }
}
