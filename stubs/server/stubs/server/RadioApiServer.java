package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the radio service's API, which can't be had here: a small HTTP server on 127.0.0.1
 * that serves the stations of a data file (stubs/data/stations.json) in the JSON the app's client
 * reads. Under PREFIX: GET /stations, /stations/search?query=, /stations/{id} (with the current
 * track, which changes every TRACK_PERIOD_MILLIS of the clock) and /stations/{id}/stream (the
 * stream's URL). An unknown station gets an error response. It also serves what its URLs point at:
 * /streams/{id} (stream bytes) and /images/{id}.png. A station of the data file may name a
 * streamUrl of its own, hosted elsewhere.
 */
public class RadioApiServer {

    public static final String PREFIX = "/restapi/v1";
    public static final long TRACK_PERIOD_MILLIS = 20000L;

    private final Gson gson = new Gson();
    private final List<Station> stations;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public RadioApiServer(Reader stationsJson, int port) throws IOException {
        stations = gson.fromJson(stationsJson, new TypeToken<List<Station>>() { }.getType());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** What the app's setting radio.api.url takes. */
    public String baseUrl() {
        return host() + PREFIX;
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths asked for so far, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.substring(Math.min(path.length(), PREFIX.length())).split("/");
        if (path.startsWith(PREFIX + "/stations")) {
            if (parts.length == 2) {
                List<Station> all = new ArrayList<>();
                for (Station station : stations) {
                    all.add(station.view(host(), false));
                }
                sendJson(exchange, success(all));
            } else if (parts[2].equals("search")) {
                sendJson(exchange, success(search(queryParameter(exchange, "query"))));
            } else {
                Station station = find(parts[2]);
                if (station == null) {
                    sendJson(exchange, error("Station not found"));
                } else if (parts.length == 4 && parts[3].equals("stream")) {
                    sendJson(exchange, success(station.streamUrl != null ? station.streamUrl
                            : host() + "/streams/" + station.id));
                } else {
                    sendJson(exchange, success(station.view(host(), true)));
                }
            }
        } else if (path.startsWith("/streams/") && find(path.substring(9)) != null) {
            send(exchange, 200, "audio/mpeg", new byte[4096]);
        } else if (path.startsWith("/images/") && path.endsWith(".png") && find(path.substring(8, path.length() - 4)) != null) {
            int id = Integer.parseInt(path.substring(8, path.length() - 4));
            send(exchange, 200, "image/png", Png.solid(64, 64, 0x3F51B5 + id * 0x1F3D5B));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Station> search(String query) {
        List<Station> found = new ArrayList<>();
        for (Station station : stations) {
            if (query != null && station.title.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                found.add(station.view(host(), false));
            }
        }
        return found;
    }

    private Station find(String id) {
        for (Station station : stations) {
            if (String.valueOf(station.id).equals(id)) {
                return station;
            }
        }
        return null;
    }

    static String queryParameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                }
            }
        }
        return null;
    }

    private static Map<String, Object> success(Object data) {
        Map<String, Object> response = new HashMap<>();
        response.put("success", true);
        response.put("data", data);
        return response;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> response = new HashMap<>();
        response.put("success", false);
        response.put("message", message);
        return response;
    }

    private void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static class Genre {
        int id;
        String name;
    }

    static class Track {
        String artist;
        String title;
    }

    static class Station {
        int id;
        String title;
        String description;
        int viewsCount;
        boolean isFree;
        boolean isFavorite;
        List<Genre> genres;
        List<Track> tracks;
        String streamUrl;
        String imageUrl;

        /** The station as the API shows it: its image on this server and, if asked, the track now on air. */
        Station view(String host, boolean withCurrentTrack) {
            Station view = new Station();
            view.id = id;
            view.title = title;
            view.description = description;
            view.viewsCount = viewsCount;
            view.isFree = isFree;
            view.isFavorite = isFavorite;
            view.genres = genres;
            view.imageUrl = host + "/images/" + id + ".png";
            if (withCurrentTrack) {
                view.tracks = new ArrayList<>();
                if (tracks != null && !tracks.isEmpty()) {
                    view.tracks.add(tracks.get((int) (System.currentTimeMillis() / TRACK_PERIOD_MILLIS % tracks.size())));
                }
            }
            return view;
        }
    }
}
