// Stand-in for the web services the player calls (last.fm, lyrics services, filter site, cover
// image hosts); none of their code. Start it by hand and give the player
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT:
//   java -cp CLASSES webstub.WebStub PORT FOLDER
// It listens on the loopback address as an HTTP proxy (absolute URIs in the request line; plain
// requests use the Host header) and answers GET and POST from files in FOLDER. No answer lives here.
//
// File mapping, for http://HOST/PATH?QUERY (raw, still URL-encoded):
//   NAME(x) = x with every character outside [A-Za-z0-9._-/=&%+,] replaced by '_' (so '?' becomes
//   '_'), ".." by "__", and "index" appended when it ends with '/'.
// Tried in order, the first existing file is sent with 200, else 404:
//   1. FOLDER/HOST/NAME(PATH?QUERY)              e.g. ws.audioscrobbler.com/2.0/_method=artist.getsimilar&artist=Abba&api_key=K
//   2. FOLDER/HOST/NAME(PATH?method=M)           M = the `method` parameter of the query or of a
//                                                form POST body (last.fm style), e.g. 2.0/_method=track.scrobble
//   3. FOLDER/HOST/NAME(PATH)                    e.g. filters.example/filters/index
// Each POST body is appended, followed by a newline, to FOLDER/HOST/NAME(PATH).posted
// (e.g. ws.audioscrobbler.com/2.0/index.posted).
package webstub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStub {

    /** Starts the stand-in on the loopback address; port 0 picks a free port (see getAddress()). */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                answer(ex, folder);
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("WebStub on port " + server.getAddress().getPort() + ", folder " + args[1]);
    }

    private static void answer(HttpExchange ex, File folder) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        File dir = new File(folder, name(host));
        String path = uri.getRawPath(), query = uri.getRawQuery();
        String method = query == null ? null : param(query, "method");
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            File posted = new File(dir, name(path) + ".posted");
            posted.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(posted, true)) {
                out.write(body);
                out.write('\n');
            }
            if (method == null) {
                method = param(new String(body, StandardCharsets.UTF_8), "method");
            }
        }
        String[] tries = { query == null ? null : path + "?" + query,
                method == null ? null : path + "?method=" + method, path };
        for (String t : tries) {
            File f = t == null ? null : new File(dir, name(t));
            if (f != null && f.isFile()) {
                byte[] data = Files.readAllBytes(f.toPath());
                ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                ex.getResponseBody().write(data);
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
    }

    private static String name(String s) {
        s = s.replaceAll("[^A-Za-z0-9._\\-/=&%+,]", "_").replace("..", "__");
        return s.endsWith("/") ? s + "index" : s;
    }

    private static String param(String form, String key) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
