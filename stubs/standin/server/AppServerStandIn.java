/*
 * Stand-in for the app's own server, which cannot be had here. A small JDK HTTP server on a
 * loopback port (default 8765, the port the setting server_urls.properties names). It takes the
 * app's POSTs (registration, config, feature and info reports, crash report and crash-log upload,
 * feedback, gift-box, ad-config and house-ad requests), keeps what it received, answers the config
 * request with the values it is given as the JSON object ConfigData reads, the ad-config request
 * (ConfigSync) with the ad config it is given, and the house-ad request with the ads it is given. Request bodies are read in the app's wire encoding (PayloadCodec).
 *
 * Start: see README ("The app's server stand-in").
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class AppServerStandIn {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final Map<String, List<String>> received = new LinkedHashMap<String, List<String>>();
    private final Map<String, Integer> config = new LinkedHashMap<String, Integer>();
    private final List<String> ads = new ArrayList<String>();
    private String giftBoxData = "";
    private String adConfig = "{}";
    private int clientCount = 0;

    /** @param port the loopback port, 0 for any free one */
    public AppServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public AppServerStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, e.g. http://127.0.0.1:8765 */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A value the config reply carries (a ConfigData key such as "config_request"). */
    public synchronized void setConfig(String key, int value) {
        config.put(key, value);
    }

    /** One ad (a JSON object) for the house-ad reply. */
    public synchronized void addAd(String adJson) {
        ads.add(adJson);
    }

    /** The ad config (a JSON object as ConfigSync reads it) for the ad-config reply. */
    public synchronized void setAdConfig(String json) {
        adConfig = json;
    }

    public synchronized void setGiftBoxData(String data) {
        giftBoxData = data;
    }

    /** What arrived on a path ("/feedback", "/config" ...), decoded, in order of arrival. */
    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        if ("/crashupload".equals(path)) {
            keep(path, new String(body, StandardCharsets.UTF_8));
            reply(exchange, 200, "ok");
            return;
        }
        if (body.length < 6) {
            reply(exchange, 400, "");
            return;
        }
        int key = body[0] & 0xff;
        String text = unpackRequest(body);
        keep(path, text);
        String answer;
        synchronized (this) {
            if ("/config".equals(path)) {
                answer = packReply(configJson(), key);
            } else if ("/reg".equals(path)) {
                answer = packReply(clientId(text), key);
            } else if ("/gb".equals(path)) {
                answer = packReply(giftBoxData, key);
            } else if ("/dc".equals(path)) {
                answer = adConfig;
            } else if ("/ads".equals(path)) {
                answer = "[" + String.join(",", ads) + "]";
            } else if ("/func".equals(path) || "/crash".equals(path) || "/feedback".equals(path)
                    || "/push".equals(path) || "/update".equals(path)) {
                answer = "ok";
            } else {
                reply(exchange, 404, "");
                return;
            }
        }
        reply(exchange, 200, answer);
    }

    private synchronized void keep(String path, String text) {
        List<String> list = received.get(path);
        if (list == null) {
            list = new ArrayList<String>();
            received.put(path, list);
        }
        list.add(text);
        System.out.println(path + " " + text.length() + " chars received");
    }

    // A client that already has an id keeps it; a new one gets the next free id.
    private String clientId(String request) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"cid\":\"([^\"]+)\"").matcher(request);
        if (m.find()) return m.group(1);
        clientCount++;
        return "sc" + System.currentTimeMillis() + "-" + clientCount;
    }

    private String configJson() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Integer> e : config.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(e.getKey()).append("\":").append(e.getValue());
        }
        return sb.append('}').toString();
    }

    /** The request form: key byte, message id, two shorts, then the raw-deflated text XOR key. */
    static String unpackRequest(byte[] body) {
        int key = body[0] & 0xff;
        byte[] data = new byte[body.length - 6];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((body[i + 6] & 0xff) ^ key);
        }
        Inflater inflater = new Inflater(true);
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The reply form PayloadCodec.unpack reads: one char, then Base64 of the raw-deflated text XOR key. */
    static String packReply(String text, int key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((data[i] & 0xff) ^ key);
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return "1" + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    /**
     * Arguments: [port] [config.properties (ConfigData key = int)] [ads file (one ad JSON object a
     * line)] [gift-box data file] [ad-config JSON file]
     */
    public static void main(String[] args) throws Exception {
        AppServerStandIn standIn = new AppServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) {
            Properties values = new Properties();
            InputStream in = new FileInputStream(args[1]);
            values.load(in);
            in.close();
            for (String name : values.stringPropertyNames()) {
                standIn.setConfig(name, Integer.parseInt(values.getProperty(name).trim()));
            }
        }
        if (args.length > 2) {
            for (String line : Files.readAllLines(new File(args[2]).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) standIn.addAd(line.trim());
            }
        }
        if (args.length > 3) {
            standIn.setGiftBoxData(new String(Files.readAllBytes(new File(args[3]).toPath()), StandardCharsets.UTF_8));
        }
        if (args.length > 4) {
            standIn.setAdConfig(new String(Files.readAllBytes(new File(args[4]).toPath()), StandardCharsets.UTF_8));
        }
        standIn.start();
        System.out.println("App server stand-in listening on " + standIn.getUrl());
    }
}
