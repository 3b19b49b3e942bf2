package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnerel.dao.RadioStationDao;
import com.melnerel.radio.R;
import com.melnerel.radio.activity.AuthActivity;
import com.melnerel.radio.data.adapters.StationsCursorAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import stubs.server.AdServer;
import stubs.server.RadioApiServer;

/**
 * The app's start under Robolectric, its host here (README's start command): starts the radio API
 * and ad server stand-ins on 127.0.0.1, launches the app and AuthActivity, lets the sign-in and the
 * station sync finish, writes target/main-screen.png and prints the stations the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static RadioApiServer api;
    private static AdServer ads;

    @BeforeClass
    public static void startServers() throws IOException {
        api = new RadioApiServer(new FileReader("stubs/data/stations.json"), 0);
        ads = new AdServer(new FileReader("stubs/data/campaigns.json"),
                Host.appString("zed_ads_client"), Host.appString("zed_ads_token"), 0);
        System.setProperty("radio.api.url", api.baseUrl());
        System.setProperty("zedads.endpoint", ads.endpoint());
    }

    @AfterClass
    public static void stopServers() {
        api.stop();
        ads.stop();
    }

    @Test
    public void start() throws IOException {
        // On a device, AuthActivity's startActivity would open the main screen itself; under
        // Robolectric the intent is only recorded, so Host.startNextActivity builds MainActivity
        // from it.
        Robolectric.buildActivity(AuthActivity.class).setup();
        final View main = Host.startNextActivity().getWindow().getDecorView();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.stations_list);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 20000);

        Bitmap screen = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: target/main-screen.png");
        Cursor stations = ((StationsCursorAdapter) list.getAdapter()).getCursor();
        for (stations.moveToFirst(); !stations.isAfterLast(); stations.moveToNext()) {
            System.out.println("Station: " + stations.getString(RadioStationDao.Properties.Title.ordinal));
        }
    }
}
