// Stand-in for the app's backend host: the replacement server (details below).
package com.norlano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend host: a replacement server on 127.0.0.1 (port chosen at start),
 * HTTPS with the key in stubs/server/hs.p12 (whose certificate the app ships as assets/hs.cer).
 * Every request to /v3/... goes through Api on the in-memory Store loaded from stubs/server/data.json.
 * Run alone: {@code java -cp <classes>:<android-all.jar> com.norlano.server.Server [port] [--http]}.
 */
public class Server {
    public static final String PREFIX = "/v3/";

    private final HttpServer http;
    private final Api api;
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());

    private Server(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 = any free port), reading data.json and hs.p12 from dir. */
    public static Server start(File dir, int port, boolean secure) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        HttpServer http;
        if (secure) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "hs.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http = https;
        } else {
            http = HttpServer.create(address, 0);
        }
        Server server = new Server(http, new Api(new Store(dir)));
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The host the app's setting takes: "127.0.0.1:PORT". */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    /** The paths requested so far (below /v3/), in order. */
    public List<String> getServed() {
        return new ArrayList<>(served);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 0;
        boolean secure = !java.util.Arrays.asList(args).contains("--http");
        Server server = start(new File(System.getProperty("server.dir", "stubs/server")), port, secure);
        System.out.println("Serving " + (secure ? "https" : "http") + "://" + server.getHost() + PREFIX
                + " (Ctrl-C stops)");
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api.Req req = new Api.Req();
            req.path = path.substring(PREFIX.length());
            served.add(req.path);
            String host = exchange.getRequestHeaders().getFirst("Host");
            req.base = (http instanceof HttpsServer ? "https" : "http") + "://"
                    + (host == null || host.isEmpty() ? getHost() : host) + PREFIX;
            parseForm(exchange.getRequestURI().getRawQuery(), req.p);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.p);
            }
            Object out = api.handle(req);
            if (out instanceof JSONObject) {
                send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                sendFile(exchange, req.path, (byte[]) out);
            } else {
                send(exchange, 404, "text/plain", ("no such file: " + req.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    /** Serves a download, honouring "Range: bytes=N-" so resumed downloads continue. */
    private static void sendFile(HttpExchange exchange, String path, byte[] data) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), data.length);
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(data, from, data.length);
        send(exchange, range != null && from > 0 ? 206 : 200, Store.contentType(name), part);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text parts go to req.p, file parts to req.files (with their file names). */
    private static void parseMultipart(byte[] body, String boundary, Api.Req req) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headStart = start + marker.length + 2;
            int next = indexOf(body, marker, headStart);
            if (next < 0 || headStart >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                req.files.put(name, value);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
