/*
 * Stand-in server on this machine's loopback, for the maker's server and Instagram, which can't
 * be reached here. Its data lies in stubs/resources/server; Secure's URLs point at it through the
 * system property "stub.port". Tests start it in-process, and so does ./start.
 */
package stub;

import com.avalon.quicksave.data.Secure;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Answers every request from JSON and media files bundled under /server on the classpath,
 * re-reading posts.json on each call, so it never holds live or changing data. Access is decided
 * by whether the Cookie header equals that file's single "key" string. startOnce must run first:
 * media() reads the running server's port, and the answers take their field names from
 * Secure.aux(3).
 */
public final class StubServer {
    private static HttpServer server;

    /** Starts the server once per process and returns its port. */
    public static synchronized int startOnce() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick any free loopback port, so the address differs from run
            // to run, unlike a fixed public host. The chosen port is published as "stub.port" for
            // Secure's URLs.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubServer::serveFile);
            server.createContext("/key", exchange -> answer(exchange, e -> key()));
            server.createContext("/ig/p/", exchange -> answer(exchange, StubServer::post));
            server.createContext("/ig/", exchange -> answer(exchange, StubServer::profile));
            server.createContext("/search", exchange -> answer(exchange, StubServer::search));
            server.start();
            System.setProperty("stub.port", String.valueOf(server.getAddress().getPort()));
        }
        return server.getAddress().getPort();
    }

    /** Answers with the data file of the request's path, or 404. */
    private static void serveFile(HttpExchange exchange) throws IOException {
        byte[] body = read("/server" + exchange.getRequestURI().getPath());
        reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
    }

    /** The stand-in data: the key, the posts and the users. */
    static JSONObject data() throws IOException, JSONException {
        return new JSONObject(new String(read("/server/posts.json"), StandardCharsets.UTF_8));
    }

    static String media(String file) {
        return "http://localhost:" + server.getAddress().getPort() + "/media/" + file;
    }

    /** The key endpoint: {ok: true, result: {token: key}}. */
    static String key() throws IOException, JSONException {
        String[] f = Secure.aux(3);
        return new JSONObject().put(f[22], true).put(f[23], new JSONObject().put(f[24], data().getString("key"))).toString();
    }

    /**
     * A post, /ig/p/ID/info. Without a key (modes 1 and 2) an open post answers in shape A and a
     * closed one is refused; with the right key (mode 3) every post answers in shape B.
     */
    static String post(HttpExchange exchange) throws IOException, JSONException {
        String[] f = Secure.aux(3);
        String id = exchange.getRequestURI().getPath().split("/")[3];
        JSONObject data = data();
        JSONObject post = data.getJSONObject("posts").optJSONObject(id);
        if (post == null) {
            return null;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        boolean keyed = data.getString("key").equals(cookie);
        if (!keyed && (!post.getBoolean("open") || (cookie != null && !cookie.isEmpty()))) {
            return new JSONObject().put(f[26], true).toString();
        }
        JSONArray items = post.getJSONArray("items");
        if (keyed) {
            JSONObject media = shapeB(f, items.length() == 1 ? items.getString(0) : null, id);
            media.put(f[1], new JSONObject().put(f[2], post.getString("owner")));
            if (items.length() > 1) {
                JSONArray parts = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    parts.put(shapeB(f, items.getString(i), id + i));
                }
                media.put(f[3], "8").put(f[9], parts);
            }
            return new JSONObject().put(f[0], new JSONArray().put(media)).toString();
        }
        JSONObject media = shapeA(f, items.length() == 1 ? items.getString(0) : null, id);
        media.put(f[12], new JSONObject().put(f[2], post.getString("owner")));
        if (items.length() > 1) {
            JSONArray children = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                children.put(new JSONObject().put(f[21], shapeA(f, items.getString(i), id + i)));
            }
            media.put(f[13], f[34]).put(f[19], new JSONObject().put(f[20], children));
        }
        return new JSONObject().put(f[10], new JSONObject().put(f[11], media)).toString();
    }

    /**
     * A profile's HD picture, /ig/NAME/info: with the right key {post: {owner: {hd_src: url}}},
     * without a key {owner: {hd: {src: url}}}.
     */
    static String profile(HttpExchange exchange) throws IOException, JSONException {
        String[] f = Secure.aux(3);
        JSONObject data = data();
        JSONObject user = data.getJSONObject("users").optJSONObject(exchange.getRequestURI().getPath().split("/")[2]);
        if (user == null) {
            return null;
        }
        String url = media(user.getString("hd"));
        if (data.getString("key").equals(exchange.getRequestHeaders().getFirst("Cookie"))) {
            return new JSONObject().put(f[10], new JSONObject().put(f[1], new JSONObject().put(f[33], url))).toString();
        }
        return new JSONObject().put(f[1], new JSONObject().put(f[32], new JSONObject().put(f[7], url))).toString();
    }

    private static JSONObject shapeA(String[] f, String file, String id) throws JSONException {
        JSONObject item = new JSONObject().put(f[14], id);
        if (file != null) {
            boolean video = file.endsWith(".mp4");
            item.put(f[13], video ? f[17] : f[15]).put(video ? f[18] : f[16], media(file));
        }
        return item;
    }

    private static JSONObject shapeB(String[] f, String file, String id) throws JSONException {
        JSONObject item = new JSONObject().put(f[4], id);
        if (file != null) {
            JSONArray sizes = new JSONArray().put(new JSONObject().put(f[7], media(file)));
            if (file.endsWith(".mp4")) {
                item.put(f[3], "2").put(f[8], sizes);
            } else {
                item.put(f[3], "1").put(f[5], new JSONObject().put(f[6], sizes));
            }
        }
        return item;
    }

    /** User search, /search?q=...: the users whose name holds the query, for the right key. */
    static String search(HttpExchange exchange) throws IOException, JSONException {
        String[] f = Secure.aux(3);
        JSONObject data = data();
        if (!data.getString("key").equals(exchange.getRequestHeaders().getFirst("Cookie"))) {
            return new JSONObject().put(f[26], true).toString();
        }
        String raw = exchange.getRequestURI().getRawQuery();
        String query = URLDecoder.decode(raw.substring(2, raw.indexOf('&')), "UTF-8").toLowerCase();
        JSONArray people = new JSONArray();
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> names = users.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject user = users.getJSONObject(name);
            if (name.toLowerCase().contains(query)) {
                people.put(new JSONObject().put(f[1], new JSONObject().put(f[28], user.getString("pid")).put(f[2], name)
                        .put(f[29], user.getString("full")).put(f[30], media(user.getString("picture")))
                        .put(f[31], user.getBoolean("badge"))));
            }
        }
        return new JSONObject().put(f[27], people).toString();
    }

    interface Answer {
        String of(HttpExchange exchange) throws Exception;
    }

    /** 200 with the JSON, or 404 for null. */
    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        String json;
        try {
            json = answer.of(exchange);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        reply(exchange, json == null ? 404 : 200, body);
    }

    static byte[] read(String resource) throws IOException {
        if (resource.contains("..")) {
            return null;
        }
        try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
