/*
 * Tests the ZedAds library under Robolectric against a local AdServer loaded from
 * stubs/data/campaigns.json; the library gets the server's endpoint from the zedads.endpoint
 * system property. Most tests relaunch the app so it fetches campaigns. They then poll
 * DatabaseManager for banners and their image paths, look up retries among the alarms that
 * Robolectric's shadow has recorded, and log actions through ZedAdsManager until a banner activity
 * starts. A server given a secret other than the app's zed_ads_token string makes the fetch end in
 * 401. One test serves a PNG from a bare socket to see that NetworkTalker closes its connection.
 */
package com.melnerel.zedadslib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Browser;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnerel.zedadslib.activity.ZedAdsBannerActivity;
import com.melnerel.zedadslib.database.DatabaseManager;
import com.melnerel.zedadslib.database.model.Banner;
import com.melnerel.zedadslib.network.NetworkTalker;
import com.melnerel.zedadslib.network.ZedAdsManager;
import com.melnerel.zedadslib.receiver.BannerPrepareReceiver;
import com.melnerel.zedadslib.receiver.CampaignsSyncReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubs.host.Host;
import stubs.server.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZedAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last server started; stopAds() stops only this one, and it stays null in the test that
     * starts none.
     */
    private AdServer ads;

    private AdServer startAds(String secret, int port) throws IOException {
        ads = new AdServer(new FileReader("stubs/data/campaigns.json"), Host.appString("zed_ads_client"), secret, port);
        // Set before launchAgain() so that the fetch and its retries go to this server; a restart
        // on the same port leaves it unchanged.
        System.setProperty("zedads.endpoint", ads.endpoint());
        return ads;
    }

    @After
    public void stopAds() {
        if (ads != null) {
            ads.stop();
        }
    }

    /** The app's next launch: the first one, as Robolectric started it, only cleared the flag. */
    private void launchAgain() {
        app.onCreate();
    }

    private Banner banner(String id) {
        return DatabaseManager.getInstance(app).getBanner(id);
    }

    private void awaitPrepared(String bannerId) {
        // A banner counts as prepared once it is stored and has a horizontal image path; each
        // banner() call reads the database again.
        Host.idleUntil(() -> banner(bannerId) != null && banner(bannerId).getImagePathHorizontal() != null, 10000);
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets the given receiver, by the class name
     * of its saved intent; it returns null while none is set, and the tests poll for that.
     */
    private PendingIntent alarmFor(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm.operation;
            }
        }
        return null;
    }

    private Activity shownBanner() {
        // Null when no activity has been started, which the assertNull checks rely on.
        return Host.startNextActivity();
    }

    private void actions(int count) throws InterruptedException {
        // Waits just over a second before logging count actions, so a banner can meet both its
        // wait in seconds and its action count.
        Thread.sleep(1100);
        for (int i = 0; i < count; i++) {
            ZedAdsManager.getInstance().logAction();
        }
    }

    @Test
    public void launchAfterTheFirstFetchesSignedCampaignsAndPreparesTheNextBanner() throws IOException {
        startAds(Host.appString("zed_ads_token"), 0);
        launchAgain();
        awaitPrepared("spring-1");
        assertTrue(ads.requests().contains("/ads/v1/get 200"));
        assertTrue(new File(banner("spring-1").getImagePathVertical()).exists());
        // plus-1 is stored but gets no image; only the next banner to show is prepared.
        assertNotNull(banner("plus-1"));
        assertNull(banner("plus-1").getImagePathVertical());
    }

    @Test
    public void bannerShowsAfterItsActionsAndSecondsUpToTheLimitAndOpensItsRedirect() throws Exception {
        startAds(Host.appString("zed_ads_token"), 0);
        launchAgain();
        awaitPrepared("spring-1");
        String image = banner("spring-1").getImagePathVertical();

        // One action right after preparing is not enough; after the pause and one more action the
        // banner shows and its view is counted.
        ZedAdsManager.getInstance().logAction();
        assertNull(shownBanner());
        actions(1);
        Activity shown = shownBanner();
        assertEquals("spring-1", shown.getIntent().getStringExtra("banner_id"));
        assertEquals(1, banner("spring-1").getViewsCount());
        assertTrue(new File(image).exists());
        // Re-created on rotation, still the same show.
        shown = Host.rotate();

        ImageView view = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(view.getDrawable());
        view.performClick();
        Host.idleUntil(shown::isFinishing, 5000);
        // The click finishes the banner and starts a view of its redirect URL, whose Authorization
        // header travels in Browser.EXTRA_HEADERS; replaying it with redirects off shows the
        // server's 302 and its target.
        Intent redirect = shadowOf(app).getNextStartedActivity();
        Bundle headers = redirect.getBundleExtra(Browser.EXTRA_HEADERS);
        HttpURLConnection connection = (HttpURLConnection) new URL(redirect.getDataString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Authorization", headers.getString("Authorization"));
        assertEquals(302, connection.getResponseCode());
        assertEquals("https://shop.example/spring", connection.getHeaderField("Location"));

        Host.idleUntil(() -> true, 0);
        // The second show reaches the view limit, so the banner's image path is cleared and its
        // file deleted.
        actions(2);
        assertNotNull(shownBanner());
        assertEquals(2, banner("spring-1").getViewsCount());
        assertNull(banner("spring-1").getImagePathVertical());
        assertFalse(new File(image).exists());

        // Even with spring-2 prepared, three more actions show nothing.
        awaitPrepared("spring-2");
        actions(3);
        assertNull(shownBanner());
    }

    @Test
    public void bannerImageDownloadClosesItsConnection() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/image";
            // Loaded on another thread, because this one must accept the connection and answer it.
            Future<Bitmap> image = Executors.newSingleThreadExecutor().submit(() -> new NetworkTalker(5000, 5000, null).loadBitmap(url, null));
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads request headers up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
                png.writeTo(socket.getOutputStream());
                assertNotNull(image.get(5, TimeUnit.SECONDS));
                socket.setSoTimeout(2000);
                // The read gives -1 only once the client closes its side; a connection left open
                // would time out after 2 seconds and fail the test.
                assertEquals(-1, socket.getInputStream().read());
            }
        }
    }

    @Test
    public void failedFetchSchedulesARetryAndTheAlarmsRefreshAndPrepareAgain() throws Exception {
        startAds(Host.appString("zed_ads_token"), 0);
        // Takes the port after the endpoint's last colon, for example 54321 from an endpoint
        // ending in :54321, so the server can come back where the library still points.
        int port = Integer.parseInt(ads.endpoint().substring(ads.endpoint().lastIndexOf(':') + 1));
        // Down before launch, so the first fetch fails and a CampaignsSyncReceiver alarm is set.
        ads.stop();
        launchAgain();
        Host.idleUntil(() -> alarmFor(CampaignsSyncReceiver.class) != null, 10000);

        startAds(Host.appString("zed_ads_token"), port);
        // Fires the retry by hand instead of waiting for the alarm's time.
        alarmFor(CampaignsSyncReceiver.class).send();
        Host.idleUntil(() -> banner("spring-1") != null, 10000);
        // The images of the found banner fail while the stand-in is down again.
        ads.stop();
        // The failed image download schedules a BannerPrepareReceiver alarm and leaves the banner
        // unprepared.
        Host.idleUntil(() -> alarmFor(BannerPrepareReceiver.class) != null, 10000);
        assertNull(banner("spring-1").getImagePathVertical());

        startAds(Host.appString("zed_ads_token"), port);
        alarmFor(BannerPrepareReceiver.class).send();
        awaitPrepared("spring-1");
    }

    @Test
    public void badSignatureIsRefusedAndSchedulesARetry() throws IOException {
        startAds("not-the-client-secret", 0);
        launchAgain();
        Host.idleUntil(() -> alarmFor(CampaignsSyncReceiver.class) != null, 10000);
        assertTrue(ads.requests().contains("/ads/v1/get 401"));
        assertNull(banner("spring-1"));
    }
}
