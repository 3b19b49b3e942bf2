package com.melnerel.radio;

import com.yandex.metrica.YandexMetrica;
import com.melnerel.radio.dagger.BaseModule;
import com.melnerel.radio.dagger.DaggerDotComponent;
import com.melnerel.radio.dagger.DotComponent;
import com.melnerel.radio.dagger.RadioComponent;
import com.melnerel.radio.util.Preferences;
import com.melnerel.zedadslib.network.ZedAdsManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseApp.onCreate runs first, so Preferences is initialised before initZedAds reads it.
 */
public class App extends BaseApp {

    private static final Logger L = LoggerFactory.getLogger(App.class);

    /**
     * Locale.getDefault() is read once, when the class loads. SimpleDateFormat is not thread-safe,
     * so keep these shared instances on one thread.
     */
    public static final SimpleDateFormat NEWS_DATE_FORMAT = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    public static final SimpleDateFormat NEWS_LIST_ITEM_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public static final String STORAGE_NAME = "RadioDot";

    /**
     * Base url for retrofit
     */
    public static final String BASE_URL = BuildConfig.DEBUG ?
            App.BASE_URL_TEST :
            App.BASE_URL_PROD;

    /**
     * Base url for API, test env
     */
    private static final String BASE_URL_TEST = "https://dev.radioservice.example/restapi/v1";

    /**
     * Base url for API, production env
     */
    private static final String BASE_URL_PROD = "https://api.radioservice.example/restapi/v1";

    /**
     * Google OAuth2 access token
     */
    private static String googleToken;

    /**
     * Component for dependency injection
     */
    private DotComponent dotComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Activate AppMetrika
        YandexMetrica.activate(getApplicationContext(), getString(R.string.yandex_metrica_token));
        YandexMetrica.enableActivityAutoTracking(this);

        initZedAds();

        dotComponent = DaggerDotComponent.builder()
                .baseModule(new BaseModule(this))
                .build();
    }

    private void initZedAds() {
        // Init ZedAdsManager
        ZedAdsManager.init(getApplicationContext(),
                getString(R.string.zed_ads_client),
                getString(R.string.zed_ads_token));

        // All intervals below are in milliseconds. Converting Long.MAX_VALUE minutes saturates at
        // Long.MAX_VALUE instead of overflowing.
        ZedAdsManager zam = ZedAdsManager.getInstance();

        // Practically never update campaigns information by interval
        zam.setCampaignsFetchMinInterval(TimeUnit.MILLISECONDS.convert(Long.MAX_VALUE, TimeUnit.MINUTES));
        // 5 minutes = 300000 ms.
        zam.setCampaignsFetchRetryInterval(TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES));

        // Update if no banners to show once in 2 hours
        zam.setNoBannersUpdateInterval(TimeUnit.MILLISECONDS.convert(2, TimeUnit.HOURS));

        // A banner can be shown 2 times
        zam.setBannerShowsLimitCount(2);
        // Turns off the ads library's own logging.
        zam.setLogLevel(com.melnerel.zedadslib.util.Logger.LogLevel.NONE);

        // On the first launch this only clears the flag, so logAppStart and the campaign refresh
        // first run on the second launch. BaseApp.isFirstLaunch was read earlier and stays true
        // for this run.
        if (Preferences.isFirstLaunch()) {
            Preferences.setFirstLaunch(false);
        } else {
            // Send app start to load for banners
            ZedAdsManager.getInstance().logAppStart();

            // refresh campaigns information
            ZedAdsManager.getInstance().refreshCampaignsInformation(true);
        }
    }

    /**
     * Set Google OAuth2 access token
     *
     * @param token OAuth2 access token
     */
    public static void setGoogleToken(String token) {
        // Logs only that the token changed, never its value.
        L.trace("Google access token updated");
        // The token lives only in this static field. After a process restart it is null again, and
        // needAuth returns true.
        App.googleToken = token;
    }

    /**
     * Get Google OAuth2 access token
     */
    public static String getGoogleToken() {
        return googleToken;
    }

    /**
     * Get component for dependency injection
     *
     * @return current dependency component
     */
    public DotComponent dotComponent() {
        return dotComponent;
    }

    /**
     * The services are injected from the app's component too, so that the process has one Dao,
     * one MusicProvider and one ApiHelper.
     */
    @Override
    public RadioComponent component() {
        return dotComponent;
    }

    @Override
    public boolean needAuth() {
        // Sign-in is needed whenever no token has been set in this process.
        return getGoogleToken() == null;
    }

    /**
     * Subtracts a fixed 92 dp for the panel. For example, a 640 dp display gives 548. Before
     * setDisplayHeight is called this returns -92.
     */
    public static float getExpandedHeightDP() {
        // panel height
        return getDisplayHeight() - 92f;
    }

}
