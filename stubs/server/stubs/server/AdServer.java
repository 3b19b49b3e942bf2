package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the ad service, which is not rebuilt here: a small HTTP server on 127.0.0.1 with the
 * ads library's API under PATH_PREFIX. /timestamp answers the server's time; /get, /image and
 * /redirect check the request's Authorization signature (HMAC-SHA256 over client id, verb, path,
 * the query's and body's MD5 and the timestamp, keyed by the client secret) and refuse a bad one
 * with 401. /get lists the campaigns of a data file (stubs/data/campaigns.json), /image answers a
 * PNG of the width and height asked, /redirect sends the browser to the campaign's redirect_url.
 */
public class AdServer {

    public static final String PATH_PREFIX = "/ads/v1";

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "Signature client_id=\"([^\"]*)\",algorithm=\"hmac-sha256\",timestamp=\"(\\d+)\",signature=\"([^\"]*)\"");

    private final String clientId;
    private final String clientSecret;
    private final JsonArray campaigns;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public AdServer(Reader campaignsJson, String clientId, String clientSecret, int port) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        campaigns = new JsonParser().parse(campaignsJson).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** What the app's setting zedads.endpoint takes. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests answered so far, as "path status", oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The client joins the prefix and the API path with one slash too many.
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String api = path.startsWith(PATH_PREFIX) ? path.substring(PATH_PREFIX.length()) : path;
        if (api.equals("/timestamp")) {
            JsonObject response = new JsonObject();
            response.addProperty("status", "success");
            response.addProperty("timestamp", System.currentTimeMillis() / 1000L);
            answer(exchange, path, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
        } else if (!api.equals("/get") && !api.equals("/image") && !api.equals("/redirect")) {
            answer(exchange, path, 404, "text/plain", new byte[0]);
        } else if (!signedByClient(exchange, path)) {
            answer(exchange, path, 401, "application/json", "{\"status\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        } else if (api.equals("/get")) {
            JsonObject response = new JsonObject();
            response.addProperty("status", "success");
            response.add("data", campaigns);
            answer(exchange, path, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
        } else if (api.equals("/image")) {
            int width = Integer.parseInt(RadioApiServer.queryParameter(exchange, "width"));
            int height = Integer.parseInt(RadioApiServer.queryParameter(exchange, "height"));
            boolean vertical = "vertical".equals(RadioApiServer.queryParameter(exchange, "orientation"));
            answer(exchange, path, 200, "image/png", Png.solid(width, height, vertical ? 0x00897B : 0x5E35B1));
        } else {
            JsonObject campaign = findCampaign(RadioApiServer.queryParameter(exchange, "campaign_id"));
            if (campaign == null) {
                answer(exchange, path, 404, "text/plain", new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Location", campaign.get("redirect_url").getAsString());
                answer(exchange, path, 302, "text/plain", new byte[0]);
            }
        }
    }

    private void answer(HttpExchange exchange, String path, int status, String contentType, byte[] body) throws IOException {
        requests.add(path + " " + status);
        RadioApiServer.send(exchange, status, contentType, body);
    }

    private JsonObject findCampaign(String campaignId) {
        for (JsonElement campaign : campaigns) {
            if (campaign.getAsJsonObject().get("campaign_id").getAsString().equals(campaignId)) {
                return campaign.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean signedByClient(HttpExchange exchange, String path) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = header == null ? null : AUTHORIZATION.matcher(header);
        if (m == null || !m.matches() || !m.group(1).equals(clientId)) {
            return false;
        }
        String timestamp = m.group(2);
        String query = exchange.getRequestURI().getRawQuery();
        String canonical = "CLIENT_ID=" + clientId + ";"
                + "HTTPVerb=GET;"
                + "PATH=" + path + ";"
                + "QUERY=" + md5(query == null ? "" : query) + ";"
                + "BODY=" + md5("") + ";"
                + "TIMESTAMP=" + timestamp + ";";
        String key = hmac("GET" + clientSecret, timestamp);
        return hmac(canonical, key).equals(m.group(3));
    }

    private static String hmac(String message, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String input) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
