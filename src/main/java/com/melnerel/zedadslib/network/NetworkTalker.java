/*
 * Performs blocking HTTP requests with HttpURLConnection, using its default GET method since none
 * is set, and returns either a parsed JSON object or a decoded Bitmap. Both paths apply the
 * configured connect and read timeouts, copy optional headers onto the connection and disconnect
 * in a finally block. Each caught failure is passed to the optional Logger and turns into a null
 * result instead of an exception. Request details, responses and error codes are also logged as
 * text through that Logger.
 */
package com.melnerel.zedadslib.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.melnerel.zedadslib.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTalker {

    /**
     * Both timeouts are in milliseconds, as the connection setters take them, and are narrowed to
     * int when applied.
     */
    private final long mTimeoutConnection;
    private final long mTimeoutRead;

    /**
     * May be null; every log helper checks it first, so logging is then skipped.
     */
    private final Logger mLogger;

    public NetworkTalker(long timeoutConnection, long timeoutRead, Logger logger) {
        mTimeoutConnection = timeoutConnection;
        mTimeoutRead = timeoutRead;
        mLogger = logger;
    }

    public JSONObject requestWebService(String serviceUrl) {
        return requestWebService(serviceUrl, null);
    }

    /**
     * Returns null for a malformed URL, a timeout, an I/O error or invalid JSON, and also when the
     * body is empty. Error statuses that make getInputStream throw end in the IOException branch,
     * while any other code besides 200 is only logged and the parsed body is still returned.
     */
    public JSONObject requestWebService(String serviceUrl, Map<String, String> headersMap) {
        logRequest("Starting request", serviceUrl, headersMap);

        // Runs before the connection is opened so the keep-alive setting is already in place for
        // it.
        disableConnectionReuseIfNecessary();

        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        try {
            URL url = new URL(serviceUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout((int) mTimeoutConnection);
            urlConnection.setReadTimeout((int) mTimeoutRead);

            addHeaders(urlConnection, headersMap);

            in = new BufferedInputStream(urlConnection.getInputStream());

            // Reads the whole body into one string; an empty body gives null, which leaves
            // jsonObject null.
            final String response = getResponseString(in);
            JSONObject jsonObject = null;
            if (response != null) {
                jsonObject = new JSONObject(response);
            }

            // Read after the body, so the request has already completed by now.
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                logRequestFailure(urlConnection.getResponseMessage(), responseCode, serviceUrl);
            } else {
                logRequestSuccess(jsonObject != null ? jsonObject.toString() : "", serviceUrl);
            }

            return jsonObject;
        } catch (MalformedURLException ex) {
            log(ex);
        } catch (SocketTimeoutException e) {
            log(e);
        } catch (IOException e) {
            log(e);
        } catch (JSONException e) {
            log(e);
        } finally {
            // Stream and connection are released on every path, including after the return inside
            // the try.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log(e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * A null map means no extra headers; each entry replaces any earlier value for the same key.
     */
    private void addHeaders(HttpURLConnection urlConnection, Map<String, String> headersMap) {
        if (headersMap != null) {
            for (String key : headersMap.keySet()) {
                urlConnection.setRequestProperty(key, headersMap.get(key));
            }
        }
    }

    /**
     * Builds a form-encoded string in the map's iteration order, with URLEncoder turning spaces
     * into plus signs; {a=1, b=x y} gives a=1&b=x+y.
     */
    private String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    private void logRequestSuccess(String response, String serviceUrl) {
        final StringBuilder requestMessageBuilder = new StringBuilder("Response received");
        requestMessageBuilder
                .append("\n")
                .append(response);
        logRequest(requestMessageBuilder.toString(), serviceUrl);
    }

    /**
     * Produces text such as "404 - Not Found", which logRequest then places under the URL.
     */
    private void logRequestFailure(String responseMessage, int responseCode, String serverUrl) {
        final StringBuilder requestMessageBuilder = new StringBuilder(String.valueOf(responseCode));
        requestMessageBuilder
                .append(" - ").append(responseMessage);
        logRequest(requestMessageBuilder.toString(), serverUrl);
    }

    private void logRequest(String message, String serviceUrl) {
        logRequest(message, serviceUrl, null);
    }

    /**
     * Layout: the URL on the first line, the message on the next, then one name:value line per
     * header.
     */
    private void logRequest(String message, String serviceUrl, Map<String, String> headersMap) {
        StringBuilder sb = new StringBuilder(serviceUrl);

        sb.append("\n").append(message);

        if (headersMap != null) {
            for (String headerName : headersMap.keySet()) {
                final String headerValue = headersMap.get(headerName);
                sb.append("\n")
                        .append(headerName)
                        .append(":")
                        .append(headerValue);
            }
        }

        log(sb.toString());
    }

    private void log(Throwable t) {
        if (mLogger != null) {
            mLogger.log(t);
        }
    }

    private void log(String message) {
        if (mLogger != null) {
            mLogger.log(message);
        }
    }

    private static void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive on API levels before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the entire stream as
     * one token; hasNext is false only for an empty stream.
     */
    private static String getResponseString(InputStream inStream) {
        Scanner s = new Scanner(inStream);
        s.useDelimiter("\\A");
        return s.hasNext() ? s.next() : null;
    }

    /**
     * Returns null when the connection fails or when BitmapFactory cannot decode the bytes, since
     * decodeStream reports bad image data by returning null rather than throwing.
     */
    public Bitmap loadBitmap(String urlString, Map<String, String> headersMap) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout((int) mTimeoutConnection);
            connection.setReadTimeout((int) mTimeoutRead);
            connection.setDoInput(true);
            addHeaders(connection, headersMap);
            connection.connect();

            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            log(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

}
