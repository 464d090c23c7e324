/*
 * Stand-in server on this machine's loopback, for the maker's server and Instagram, which can't
 * be reached here. Its data lies in stubs/resources/server; Secure's URLs point at it through the
 * system property "stub.port". Tests start it in-process, and so does ./start.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StubServer {
    private static HttpServer server;

    /** Starts the server once per process and returns its port. */
    public static synchronized int startOnce() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubServer::serveFile);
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
