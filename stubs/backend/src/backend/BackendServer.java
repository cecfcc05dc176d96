/* Stand-in for the app's backend (a server that can't be had here): a small working replacement in
 * plain Java. This file is the plumbing: HTTP on port 80 for the app's hosts (server.example,
 * portal.example, floorplans.example, <code>.sample-platform.example), HTTPS on port 443 for the
 * outside hosts the app calls (www.google.fr, maps.googleapis.com, docs.google.com), request
 * parsing (query, multipart/form-data, url-encoded forms), placeholder PNG images and PDF
 * documents, and the start, reset and read hooks for tests. The data and its rules are in Store. */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static final int HTTP_PORT = 80;
    static final int HTTPS_PORT = 443;
    static final String PASSWORD = "changeit";

    /** Set once start() has run in this class copy (served here or by another instance). */
    private static boolean started;
    /** The store this copy serves; null when another instance holds the ports. */
    private static volatile Store store;
    private static HttpServer httpServer;
    private static HttpsServer httpsServer;

    private BackendServer() {
    }

    /**
     * Standalone start: the data file is the first argument, or the backend.data property.
     */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) System.setProperty("backend.data", args[0]);
        start();
        System.out.println("Backend stand-in: http://127.0.0.1:" + HTTP_PORT + ", https://127.0.0.1:" + HTTPS_PORT
                + ", data " + dataPath() + ", TLS " + tlsPath());
        new CountDownLatch(1).await();
    }

    /**
     * Creates the TLS key store if missing, loads the data and serves it. Idempotent. When the
     * ports are already taken (an instance started by another class loader or process), this one
     * counts as started and reset()/collection() reach that instance over HTTP.
     */
    public static synchronized void start() {
        if (started) return;
        try {
            Path tls = tlsPath();
            ensureTls(tls);
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
            } catch (BindException e) {
                started = true;
                return;
            }
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
            } catch (BindException e) {
                http.stop(0);
                started = true;
                return;
            }
            Store s;
            try {
                s = new Store(dataPath());
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(tls)));
            } catch (Exception e) {
                http.stop(0);
                https.stop(0);
                throw e;
            }
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            http.createContext("/", exchange -> serve(exchange, false));
            https.createContext("/", exchange -> serve(exchange, true));
            http.setExecutor(pool);
            https.setExecutor(pool);
            store = s;
            httpServer = http;
            httpsServer = https;
            // The servers' dispatcher threads take the daemon flag of the thread that starts them.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            }, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
    }

    /**
     * Stops the instance this class loader started (tests of the app with no server to answer).
     */
    public static synchronized void stop() {
        if (httpServer != null) httpServer.stop(0);
        if (httpsServer != null) httpsServer.stop(0);
        httpServer = null;
        httpsServer = null;
        store = null;
        started = false;
    }

    /**
     * Back to the data file's content: everything the app sent is dropped.
     */
    public static void reset() {
        start();
        Store s = store;
        if (s != null) s.load();
        else control("POST", "/__backend/reset");
    }

    /**
     * The JSON of one top-level collection of the data (e.g. "users", "messages", "favorites",
     * "alerts"), as the server holds it now; "null" when there is no such collection.
     */
    public static String collection(String name) {
        start();
        Store s = store;
        return s != null ? s.collection(name) : control("GET", "/__backend/collection/" + name);
    }

    /**
     * Replaces one top-level collection of the running data, e.g. "settings" (tests only; the
     * next reset() brings the data file back).
     */
    public static void put(String name, String json) {
        start();
        Store s = store;
        if (s != null) s.put(name, json);
        else control("POST", "/__backend/put/" + name, "json=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }

    static Path dataPath() {
        return Paths.get(System.getProperty("backend.data", "stubs/backend/sample.json"));
    }

    static Path tlsPath() {
        return Paths.get(System.getProperty("backend.tls", "target/stub-tls.p12"));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* TLS                                                                                       */
    /* ---------------------------------------------------------------------------------------- */

    /**
     * Runs the JDK's keytool once to make a self-signed key for the outside hosts. The same file
     * is the trust store of the app side, so it is made before anything can connect.
     */
    static void ensureTls(Path p12) throws IOException, InterruptedException {
        if (Files.exists(p12)) return;
        Path dir = p12.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        Path tmp = dir.resolve(p12.getFileName() + "." + UUID.randomUUID() + ".tmp");
        Process p = new ProcessBuilder(keytool(), "-genkeypair", "-alias", "backend-stub", "-keyalg", "RSA",
                "-keysize", "2048", "-storetype", "PKCS12", "-keystore", tmp.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-dname", "CN=www.google.fr",
                "-ext", "SAN=dns:www.google.fr,dns:maps.googleapis.com,dns:docs.google.com",
                "-validity", "3650").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0 || !Files.exists(tmp)) throw new IOException("keytool failed: " + out);
            Files.move(tmp, p12);
        } catch (FileAlreadyExistsException e) {
            // made meanwhile by another instance: that one is kept
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    private static String keytool() {
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null) {
            Path candidate = Paths.get(javaHome, "bin", "keytool");
            if (Files.isExecutable(candidate)) return candidate.toString();
        }
        return Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    }

    /** The JDK's own TLS provider, whatever provider a test runtime puts first. */
    private static SSLContext sslContext(Path p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Requests and responses                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    /** One parsed request. */
    static final class Request {
        String method;
        String host;
        String path;
        List<String> segments = new ArrayList<>();
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        /** The currentUserId header: who is asking, when logged in. */
        String currentUserId;

        boolean isPost() {
            return "POST".equals(method);
        }

        /** A query parameter, else a form field. */
        String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }
    }

    /** One response: status, content type and body. */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response html(int status, String html) {
            return new Response(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(HttpExchange exchange, boolean secure) {
        try {
            Response response;
            try {
                Request request = read(exchange);
                response = secure ? outside(request) : local(request);
            } catch (Exception e) {
                response = Response.text(500, "Server error: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
            if (!head && response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        Headers headers = exchange.getRequestHeaders();
        String host = headers.getFirst("Host");
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        r.currentUserId = headers.getFirst("currentUserId");
        String rawPath = exchange.getRequestURI().getRawPath();
        r.path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        for (String s : r.path.split("/")) if (!s.isEmpty()) r.segments.add(s);
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), r.query);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = headers.getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (m.find()) parseMultipart(body, m.group(1), r.form);
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
            }
        }
        return r;
    }

    static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /**
     * Text fields of a multipart/form-data body. The body is read as ISO-8859-1 so that string
     * positions are byte positions; each value is then decoded as UTF-8.
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (s.startsWith("--", start)) break;
            int headersEnd = s.indexOf("\r\n\r\n", start);
            if (headersEnd < 0) break;
            int next = s.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) break;
            Matcher m = PART_NAME.matcher(s.substring(start, headersEnd));
            if (m.find()) {
                String value = s.substring(headersEnd + 4, next);
                into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Routing                                                                                   */
    /* ---------------------------------------------------------------------------------------- */

    /** Port 80: the app's own hosts. */
    static Response local(Request r) {
        Store s = store;
        String lower = r.path.toLowerCase(Locale.ROOT);
        boolean read = "GET".equals(r.method) || "HEAD".equals(r.method);
        if (r.host.equals("floorplans.example") && read) return image(s, r.path);
        if (r.path.startsWith("/__backend/")) {
            if (r.segments.size() == 2 && r.segments.get(1).equals("reset") && r.isPost()) {
                s.load();
                return Response.json(200, "{}");
            }
            if (r.segments.size() == 3 && r.segments.get(1).equals("collection") && read) {
                return Response.json(200, s.collection(r.segments.get(2)));
            }
            if (r.segments.size() == 3 && r.segments.get(1).equals("put") && r.isPost()) {
                s.put(r.segments.get(2), r.form.get("json"));
                return Response.json(200, "{}");
            }
            return Response.text(404, "Not found");
        }
        if (read && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
            return image(s, r.path);
        }
        if (read && lower.endsWith(".pdf")) return new Response(200, "application/pdf", document(r.path));
        if (!r.segments.isEmpty() && r.segments.get(0).equals("api")) {
            return s.api(r, r.segments.subList(1, r.segments.size()));
        }
        if (read) {
            String page = s.page(r.path);
            if (page != null) return Response.html(200, page);
        }
        return Response.text(404, "Not found");
    }

    /** Port 443: plain stand-ins for the outside hosts. */
    static Response outside(Request r) {
        switch (r.host) {
            case "www.google.fr":
                // the app's connectivity probe only looks for a 200
                return Response.html(200, "<!DOCTYPE html><html><head><title>Google</title></head><body></body></html>");
            case "maps.googleapis.com":
                if (r.path.equals("/maps/api/directions/json")) return directions(r);
                return Response.json(404, "{\"status\":\"NOT_FOUND\"}");
            case "docs.google.com":
                if (r.path.equals("/gview")) {
                    String url = r.query.getOrDefault("url", "");
                    String safe = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
                    return Response.html(200, "<!DOCTYPE html><html><body><p><a href=\"" + safe + "\">" + safe
                            + "</a></p></body></html>");
                }
                return Response.text(404, "Not found");
            default:
                return Response.text(404, "Not found");
        }
    }

    /**
     * Directions stand-in: one route whose travel time comes from the great-circle distance
     * between origin and destination ("lat,lng") and the mode's speed (walking 5 km/h, driving
     * 40 km/h, driving when no mode is given).
     */
    static Response directions(Request r) {
        double[] from = latLng(r.query.get("origin"));
        double[] to = latLng(r.query.get("destination"));
        String mode = r.query.getOrDefault("mode", "driving");
        double speed = mode.equals("walking") ? 5.0 : mode.equals("driving") ? 40.0 : -1;
        if (from == null || to == null || speed < 0) {
            return Response.json(200, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
        }
        double km = Store.distanceKm(from[0], from[1], to[0], to[1]);
        long seconds = Math.round(km / speed * 3600);
        long meters = Math.round(km * 1000);
        return Response.json(200, "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
                + "\"distance\":{\"value\":" + meters + ",\"text\":\"" + String.format(Locale.ROOT, "%.1f km", km) + "\"},"
                + "\"duration\":{\"value\":" + seconds + ",\"text\":\"" + Math.max(1, Math.round(seconds / 60.0)) + " min\"}"
                + "}]}]}");
    }

    private static double[] latLng(String value) {
        if (value == null) return null;
        String[] parts = value.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Images                                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    /** Colours of the placeholders, picked from the path so that different images differ. */
    private static final int[] PALETTE = {0x1E88E5, 0x43A047, 0xE53935, 0xFB8C00, 0x8E24AA, 0x00897B, 0x6D4C41, 0x546E7A};

    /** An image the app sent (avatar, alert photo, ...) or a solid-colour placeholder PNG. */
    static Response image(Store s, String path) {
        byte[] uploaded = s == null ? null : s.upload(path);
        if (uploaded != null) {
            boolean jpeg = uploaded.length > 1 && (uploaded[0] & 0xFF) == 0xFF && (uploaded[1] & 0xFF) == 0xD8;
            return new Response(200, jpeg ? "image/jpeg" : "image/png", uploaded);
        }
        return new Response(200, "image/png", placeholder(PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)]));
    }

    private static final Map<Integer, byte[]> PLACEHOLDERS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A 240x160 PNG of one colour, encoded by hand (no AWT needed). */
    static byte[] placeholder(int rgb) {
        return PLACEHOLDERS.computeIfAbsent(rgb, colour -> {
            int c = colour;
            int w = 240, h = 160;
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (c >> 16);
                    raw[i++] = (byte) (c >> 8);
                    raw[i++] = (byte) c;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
            byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        });
    }

    /** A one-page placeholder PDF (a document the app downloads) that shows the file's name. */
    static byte[] document(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._ -]", "_");
        String content = "BT /F1 18 Tf 72 770 Td (" + name + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Control of an instance served elsewhere                                                   */
    /* ---------------------------------------------------------------------------------------- */

    private static String control(String method, String path) {
        return control(method, path, "");
    }

    /** A control request to the instance another class loader started; a POST sends that url-encoded form. */
    private static String control(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", HTTP_PORT, path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (method.equals("POST")) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (code != 200) throw new IllegalStateException("Backend stand-in answered " + code + " to " + path);
                return body;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
