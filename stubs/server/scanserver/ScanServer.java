/*
 * Serves an imitation of the scan service on loopback. The constructor loads the signature list
 * into a hash-to-engines map and starts both handlers, and report answers from that map plus the
 * in-memory set of uploaded hashes. Nothing is ever scanned, so an unlisted file gets an
 * all-"safe" report once uploaded, and any non-blank apikey is accepted.
 */
package scanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small local replacement of the file-scan server the app asks (AntiVirusManager), for runs and
 * tests on loopback. It answers the two endpoints the app posts to:
 * <ul>
 * <li>{@code /api/v1/file/report} (form {@code apikey}, {@code resource} = md5): the file report.
 * A hash in the signature list, or of a file uploaded here, gets a final report
 * ({@code response_code} 1) with one {@code scans} entry per engine of the list: the name that
 * engine lists for the hash, else "safe"; {@code positives} counts the engines that list it. A hash
 * never seen gets {@code response_code} 0 (upload it) and an empty {@code scans}.</li>
 * <li>{@code /api/v1/file/scan} (multipart {@code apikey} + file part {@code file}): takes the file,
 * so that its hash's report is final from then on.</li>
 * </ul>
 * The signature list is the data file {@code signatures.txt} beside this class.
 * Run on its own: {@code java scanserver.ScanServer [port] [signatures file]}, then start the app
 * with {@code -Dantivirus.server=http://127.0.0.1:<port>}.
 */
public class ScanServer {
    public static final String REPORT_PATH = "/api/v1/file/report";
    public static final String SCAN_PATH = "/api/v1/file/scan";

    /** md5 -> (engine -> name). */
    private final Map<String, Map<String, String>> signatures = new HashMap<>();
    private final Set<String> engines = new TreeSet<>();
    /**
     * Held only in memory, so after a restart earlier uploads are forgotten and their hashes
     * answer response_code 0 again.
     */
    private final Set<String> uploaded = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ScanServer(int port, File signatureFile) throws IOException {
        for (String line : Files.readAllLines(signatureFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s+", 3);
            if (fields.length < 3) {
                throw new IOException("bad signature line: " + line);
            }
            String md5 = fields[0].toLowerCase();
            if (!signatures.containsKey(md5)) {
                signatures.put(md5, new LinkedHashMap<String, String>());
            }
            signatures.get(md5).put(fields[1], fields[2]);
            engines.add(fields[1]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(REPORT_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleReport(exchange);
            }
        });
        server.createContext(SCAN_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleScan(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on loopback; port 0 takes a free port. */
    public static ScanServer start(int port, File signatureFile) throws IOException {
        return new ScanServer(port, signatureFile);
    }

    /** The signature list shipped beside this class (paths are relative to the project folder). */
    public static File defaultSignatures() {
        return new File("stubs/server/scanserver/signatures.txt");
    }

    /** The value for the app's "antivirus.server" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"response_code\":-1,\"verbose_msg\":\"use POST\",\"scans\":{}}");
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String md5 = form.containsKey("resource") ? form.get("resource").trim().toLowerCase() : "";
        if (isEmpty(form.get("apikey"))) {
            reply(exchange, 200, error("apikey missing"));
        } else if (!md5.matches("[0-9a-f]{32}")) {
            reply(exchange, 200, error("resource must be the md5 of a file"));
        } else {
            reply(exchange, 200, report(md5));
        }
    }

    private void handleScan(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            reply(exchange, 400, error("post the file as multipart/form-data"));
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        Map<String, byte[]> parts = new HashMap<>();
        boolean hasFile = parseMultipart(readAll(exchange.getRequestBody()), boundary, parts);
        if (isEmpty(parts.containsKey("apikey") ? new String(parts.get("apikey"), StandardCharsets.UTF_8) : null)) {
            reply(exchange, 200, error("apikey missing"));
            return;
        }
        if (!hasFile) {
            reply(exchange, 400, error("file part missing"));
            return;
        }
        // The content itself is never examined; only its MD5 is recorded. An unlisted upload
        // therefore reports detected false on every engine, and the scan_id is just the hash
        // joined to the current time.
        String md5 = hex(digest("MD5", parts.get("file")));
        uploaded.add(md5);
        reply(exchange, 200, "{\"response_code\":1,\"verbose_msg\":\"file received, report is ready\",\"md5\":\""
                + md5 + "\",\"scan_id\":\"" + md5 + "-" + System.currentTimeMillis() + "\"}");
    }

    /** The report of one hash: final when listed or uploaded, else "unknown" (code 0). */
    String report(String md5) {
        Map<String, String> listed = signatures.get(md5);
        if (listed == null && !uploaded.contains(md5)) {
            return "{\"response_code\":0,\"verbose_msg\":\"file not found, upload it to scan\",\"md5\":\"" + md5
                    + "\",\"positives\":0,\"total\":0,\"scans\":{}}";
        }
        StringBuilder scans = new StringBuilder();
        int positives = 0;
        // The engine set comes only from the signature file, so with no signature lines an
        // uploaded hash still gets response_code 1, but with total 0 and empty scans.
        for (String engine : engines) {
            String name = listed == null ? null : listed.get(engine);
            if (name != null) {
                positives++;
            }
            scans.append(scans.length() == 0 ? "" : ",").append(quote(engine))
                    .append(":{\"detected\":").append(name != null)
                    .append(",\"result\":").append(quote(name != null ? name : "safe")).append("}");
        }
        return "{\"response_code\":1,\"verbose_msg\":\"scan finished\",\"md5\":\"" + md5 + "\",\"positives\":"
                + positives + ",\"total\":" + engines.size() + ",\"scans\":{" + scans + "}}";
    }

    private static String error(String message) {
        return "{\"response_code\":-1,\"verbose_msg\":" + quote(message) + ",\"positives\":0,\"total\":0,\"scans\":{}}";
    }

    private static boolean parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        boolean hasFile = false;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2; // past the delimiter's CRLF
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            int contentEnd = next - 2; // the CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            if (name != null) {
                parts.put(name, content);
                if ("file".equals(name) && attribute(headers, "filename") != null) {
                    hasFile = true;
                }
            }
            start = next;
        }
        return hasFile;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File list = args.length > 1 ? new File(args[1]) : defaultSignatures();
        ScanServer scanServer = start(port, list);
        System.out.println("Scan server on " + scanServer.address() + " (" + scanServer.signatures.size()
                + " listed hashes, engines " + scanServer.engines + ")");
        System.out.println("Point the app at it with -Dantivirus.server=" + scanServer.address());
    }
}
