/*
 * Sends signed GET requests to an ad server and turns the replies into campaign lists, banner
 * bitmaps or ready-made redirect requests. Every signed call first needs a server timestamp. That
 * timestamp is fetched once from the timestamp endpoint and cached as an offset from the local
 * clock. The request URL is built from the base URL, the path prefix, the endpoint path and the
 * query parameters. The auth encoder signs the timestamp, the endpoint path and the encoded query,
 * and NetworkTalker sends the result in the Authorization header. When no timestamp can be
 * obtained, every public request method returns null, and Builder fills in defaults for anything
 * left null.
 */
package com.melnerel.zedadslib.network;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melnerel.zedadslib.network.model.DataResponse;
import com.melnerel.zedadslib.network.model.ZedAdsCampaignItem;
import com.melnerel.zedadslib.network.model.ZedAdsServerTimestampResponse;
import com.melnerel.zedadslib.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ZedAdsNetworkClient {
    private static ZedAdsNetworkClient sInstance;

    private static final String URL_TIMESTAMP = "/timestamp";
    private static final String URL_CAMPAIGNS = "/get";
    private static final String URL_IMAGE = "/image";
    private static final String URL_REDIRECT = "/redirect";

    private static final String PARAM_QUERY_CLIENT_ID = "client_id";

    private static final String PARAM_QUERY_GET_IMAGE_CAMPAIGN_ID = "campaign_id";
    private static final String PARAM_QUERY_GET_IMAGE_BANNER_ID = "banner_id";
    private static final String PARAM_QUERY_GET_IMAGE_ORIENTATION = "orientation";
    private static final String PARAM_QUERY_GET_IMAGE_WIDTH = "width";
    private static final String PARAM_QUERY_GET_IMAGE_HEIGHT = "height";

    private static final String PARAM_QUERY_GET_REDIRECT_CAMPAIGN_ID = "campaign_id";
    private static final String PARAM_QUERY_GET_REDIRECT_BANNER_ID = "banner_id";

    private static final String HEADER_AUTHORIZATION = "Authorization";

    private final String mBaseUrl;
    private final NetworkTalker mNetworkTalker;
    private final Gson mGsonConverter;
    private final String mClientId;
    private final Logger mLogger;

    // Difference in seconds between local clock and server clock
    private Long mServerTimeDiff;

    private ZedAdsApiAuthEncoder mAuthEncoder;

    private ZedAdsNetworkClient(String baseUrl,
                                long timeoutConnection,
                                long timeoutRead,
                                String pathPrefix,
                                String clientId,
                                Gson gsonConverter,
                                ZedAdsApiAuthEncoder authEncoder,
                                Logger logger) {
        mBaseUrl = Uri.parse(baseUrl).buildUpon().encodedPath(pathPrefix).build().toString();
        mGsonConverter = gsonConverter;
        mNetworkTalker = new NetworkTalker(timeoutConnection, timeoutRead, logger);
        mClientId = clientId;
        this.mAuthEncoder = authEncoder;
        this.mLogger = logger;

    }

    /**
     * Blocks on the network. Returns null if the timestamp or the request fails or the JSON cannot
     * be parsed; otherwise it returns the parsed response, which may still report isSuccess()
     * false.
     */
    public DataResponse<List<ZedAdsCampaignItem>> getCampaignsListSync() {
        log("Fetching campaigns");

        DataResponse<List<ZedAdsCampaignItem>> campaignsResponse = null;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(PARAM_QUERY_CLIENT_ID, mClientId);
        JSONObject jsonResponse = query(URL_CAMPAIGNS, paramsMap);

        if (jsonResponse != null) {
            // The anonymous TypeToken keeps the full generic type, so Gson builds
            // ZedAdsCampaignItem elements instead of generic maps.
            campaignsResponse = fromJsonListDataResponse(jsonResponse, new TypeToken<DataResponse<List<ZedAdsCampaignItem>>>() {
            });
        }

        if (campaignsResponse != null && campaignsResponse.isSuccess()) {
            log("Campaigns fetched");
        } else {
            log("Unable to fetch campaigns");
        }
        return campaignsResponse;
    }

    /**
     * Shared path for JSON endpoints: timestamp, then URL, then signature, then request. Returning
     * null without a timestamp means no unsigned request is ever sent.
     */
    private JSONObject query(String apiUrl, Map<String, String> queryParamsMap) {
        Long timestamp = getTimestamp();
        if (timestamp == null) {
            return null;
        }
        String fullUrl = getFullUrl(apiUrl, queryParamsMap);
        String authHeader = getAuthHeader(String.valueOf(timestamp), apiUrl, fullUrl);
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put(HEADER_AUTHORIZATION, authHeader);
        return mNetworkTalker.requestWebService(fullUrl, headersMap);
    }

    /**
     * HashMap iteration order decides the order of the query parameters. This is harmless because
     * the signature is computed from this same built URL.
     */
    private String getFullUrl(String apiUrl, Map<String, String> queryParams) {
        Uri.Builder uriBuilder = Uri.parse(mBaseUrl).buildUpon().appendEncodedPath(apiUrl);
        for (String key: queryParams.keySet()) {
            uriBuilder.appendQueryParameter(key, queryParams.get(key));
        }
        return uriBuilder.build().toString();
    }

    private String getAuthHeader(String timestamp, String apiUrl, String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        // The query is read back from the finished URL so the signed string is encoded exactly as
        // it will be sent.
        String query = uri.getEncodedQuery();
        // Signs with the short endpoint path, such as "/get", not the full path including the
        // prefix.
        String sign = mAuthEncoder.getSign(timestamp, apiUrl, query);
        return mAuthEncoder.getHeader(timestamp, sign);
    }

    /**
     * Only the first successful fetch hits the network; after a failure the offset stays null and
     * the next call retries. Example: local 1000 with server 990 gives an offset of 10, so a later
     * local 1060 yields 1050.
     */
    public Long getTimestamp() {
        if (mServerTimeDiff == null) {
            updateServerTimeDiff();
        }
        return mServerTimeDiff ==null ? null: getLocalTimestamp() - mServerTimeDiff;
    }

    private void updateServerTimeDiff() {
        log("Fetching timestamp");
        // Plain concatenation with no Authorization header, since signing itself depends on this
        // timestamp.
        JSONObject jsonResponse = mNetworkTalker.requestWebService(mBaseUrl + URL_TIMESTAMP);
        ZedAdsServerTimestampResponse timestampResponse = jsonResponse==null? null:fromJson(jsonResponse, ZedAdsServerTimestampResponse.class);
        Long timestamp = timestampResponse!=null?timestampResponse.getTimestamp():null;
        if (timestamp != null) {
            log("Timestamp fetched");
            // The offset is taken at receipt, so request latency is folded into it.
            mServerTimeDiff = getLocalTimestamp() - timestamp;
        } else {
            log("Unable to fetch timestamp");
        }
    }

    private long getLocalTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Parse failures are logged and turned into null rather than thrown, so callers see them the
     * same way as network failures.
     */
    private <T> T fromJson(JSONObject jsonObject, Class<? extends T> cls) {
        T object = null;
        try {
            object = mGsonConverter.fromJson(jsonObject.toString(), cls);
        } catch (JsonSyntaxException e) {
            log(e);
        } catch (JsonParseException e) {
            log(e);
        }
        return object;
    }

    private <T> DataResponse<List<T>> fromJsonListDataResponse(JSONObject jsonObject, TypeToken<DataResponse<List<T>>> listTypeToken) {
        DataResponse<List<T>> object = null;

        try {
            object = mGsonConverter.fromJson(jsonObject.toString(), listTypeToken.getType());
        } catch (JsonSyntaxException e) {
            log(e);
        } catch (JsonParseException e) {
            log(e);
        }
        return object;
    }

    private void log(String message) {
        if (mLogger != null) {
            mLogger.log(message);
        }
    }

    private void log(Throwable throwable) {
        if (mLogger != null) {
            mLogger.log(throwable);
        }
    }

    /**
     * Same signing flow as query(), but the reply is decoded as a Bitmap. Width and height are
     * sent as decimal strings, and client_id is added alongside the banner parameters.
     */
    public Bitmap downloadBannerImage(String bannerId, String campaignId, int width, int height, String orientation) {
        Long timestamp = getTimestamp();
        if (timestamp == null) {
            return null;
        }
        //Build full url
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(PARAM_QUERY_GET_IMAGE_CAMPAIGN_ID, campaignId);
        queryParams.put(PARAM_QUERY_GET_IMAGE_BANNER_ID, bannerId);
        queryParams.put(PARAM_QUERY_GET_IMAGE_ORIENTATION, orientation);
        queryParams.put(PARAM_QUERY_GET_IMAGE_WIDTH, String.valueOf(width));
        queryParams.put(PARAM_QUERY_GET_IMAGE_HEIGHT, String.valueOf(height));
        queryParams.put(PARAM_QUERY_CLIENT_ID, mClientId);
        String fullUrl = getFullUrl(URL_IMAGE, queryParams);

        //Prepare auth header
        Map<String, String> headersMap = new HashMap<>();
        String authHeader = getAuthHeader(String.valueOf(timestamp), URL_IMAGE, fullUrl);
        headersMap.put(HEADER_AUTHORIZATION, authHeader);

        //Load the image
        return mNetworkTalker.loadBitmap(fullUrl, headersMap);
    }
    
    /**
     * Builds and signs the redirect request without sending it, leaving the caller to perform it
     * with the returned URL and headers. The timestamp is fixed at the moment this method is
     * called.
     */
    public RedirectData getRedirectData(String bannerId, String campaignId){
        Long timestamp = getTimestamp();
        RedirectData redirectData = null;
        if (timestamp != null) {
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put(PARAM_QUERY_GET_REDIRECT_BANNER_ID, bannerId);
            queryParams.put(PARAM_QUERY_GET_REDIRECT_CAMPAIGN_ID, campaignId);
            queryParams.put(PARAM_QUERY_CLIENT_ID, mClientId);

            String fullUrl = getFullUrl(URL_REDIRECT, queryParams);
            String authHeader = getAuthHeader(String.valueOf(timestamp), URL_REDIRECT, fullUrl);
            Map<String, String> headersMap = new HashMap<>();
            headersMap.put(HEADER_AUTHORIZATION, authHeader);
            redirectData = new RedirectData(fullUrl, headersMap);
        }
        return redirectData;
    }

    /**
     * Immutable pair of the signed redirect URL and its header map. getHeaders returns the same
     * map instance that getRedirectData created.
     */
    public static class RedirectData{
        private final String mUrl;
        private final Map<String, String> mHeaders;

        private RedirectData(String url, Map<String, String> headers) {
            mUrl = url;
            mHeaders = headers;
        }

        public String getUrl() {
            return mUrl;
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }
    }

    /**
     * Fields left null are resolved in prepareBuild only when build() runs, so setter order does
     * not matter and passing null to a setter selects the default.
     */
    public static class Builder {
        public static final String ENDPOINT_URL_DEFAULT = "https://api.adsvendor.example";
        public static final String PATH_PREFIX_DEFAULT = "/ads/v1";
        /**
         * One minute expressed in milliseconds, that is 60000.
         */
        public static final long TIMEOUT_CONNECTION_DEFAULT = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        public static final long TIMEOUT_READ_DEFAULT = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        public static String CLIENT_ID_DEFAULT = "";
        public static String CLIENT_SECRET_DEFAULT = "";

        public String mEndpointUrl;
        public long mTimeoutConnection;
        public long mTimeoutRead;
        private String mPathPrefix;
        private Gson mGsonConverter;
        private String mClientId;
        private String mClientSecret;
        private Logger mLogger;
        private ZedAdsApiAuthEncoder mAuthEncoder;

        /**
         * Routing every field through the setters starts every field as null except the two
         * timeouts.
         */
        public Builder() {
            setEndpointUrl(null);
            setTimeoutConnection(TIMEOUT_CONNECTION_DEFAULT);
            setTimeoutRead(TIMEOUT_READ_DEFAULT);
            setPathPrefix(null);
            setGsonConverter(null);
            setAuthEncoder(null);
            setClientId(null);
            setClientSecret(null);
            setLogger(null);
        }

        /**
         * Private and only ever called with null, so the client always gets the default converter
         * from prepareBuild.
         */
        private Builder setGsonConverter(Gson gsonConverter) {
            this.mGsonConverter = gsonConverter;
            return this;
        }

        public Builder setEndpointUrl(String endpointUrl) {
            this.mEndpointUrl = endpointUrl;
            return this;
        }

        public Builder setTimeoutConnection(long timeoutConnectionMs) {
            this.mTimeoutConnection = timeoutConnectionMs;
            return this;
        }

        public Builder setTimeoutRead(long timeoutReadMs) {
            this.mTimeoutRead = timeoutReadMs;
            return this;
        }

        public Builder setPathPrefix(String pathPrefix) {
            this.mPathPrefix = pathPrefix;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.mClientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.mClientSecret = clientSecret;
            return this;
        }

        public Builder setAuthEncoder(ZedAdsApiAuthEncoder authEncoder) {
            this.mAuthEncoder = authEncoder;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.mLogger = logger;
            return this;
        }

        /**
         * prepareBuild writes the defaults back into the builder, so a second build() reuses the
         * same Gson and encoder instances.
         */
        public ZedAdsNetworkClient build() {
            prepareBuild();

            return new ZedAdsNetworkClient(mEndpointUrl, mTimeoutConnection, mTimeoutRead, mPathPrefix, mClientId, mGsonConverter, mAuthEncoder,mLogger);
        }

        private void prepareBuild() {
            if (mEndpointUrl == null) {
                mEndpointUrl = ENDPOINT_URL_DEFAULT;
            }
            if (mPathPrefix == null) {
                mPathPrefix = PATH_PREFIX_DEFAULT;
            }
            if (mGsonConverter == null) {
                // Parses date fields such as the banner date in the "yyyy-MM-dd'T'HH:mm:ss"
                // pattern, which carries no zone offset.
                mGsonConverter = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            }
            if (mClientId == null) {
                mClientId = CLIENT_ID_DEFAULT;
            }
            if (mClientSecret == null) {
                mClientSecret = CLIENT_SECRET_DEFAULT;
            }
            if (mAuthEncoder == null) {
                // Created last so it receives the already-defaulted id, secret and prefix. When an
                // encoder is supplied through setAuthEncoder, the client id and secret given here
                // are not used for signing.
                mAuthEncoder = new ZedAdsApiAuthEncoder(mClientId, mClientSecret, mPathPrefix);
            }
        }
    }
}
