// Stand-in for the app's backend (its PHP scripts), used for tests and local runs.
// Run: java stubs/backend/com/welvirex/backend/Backend.java <port> <dataDir> <keystore.p12> <password>
// State lives in dataDir: users.tsv, records.tsv, favourites.tsv, files/ (zips), outbox/ (one mail per file).
package com.welvirex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    // Record columns, also the JSON keys; the upload form sends "userId" for "userid".
    private static final String[] FIELDS = {"uid", "userid", "createdDate", "futureDate", "label",
            "remoteFilename", "toEmail", "Subject", "message", "privacy"};
    private static final int UID = 0, USERID = 1, CREATED = 2, REMOTE = 5, PRIVACY = 9;

    private final File dataDir;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String[]> users;      // email, userId, pin
    private final List<String[]> records;    // FIELDS
    private final List<String[]> favourites; // userId, recordUid
    private int mails;

    private static class Reply {
        final int code;
        final String type;
        final byte[] data;

        Reply(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    public static Backend start(int port, File dataDir, File keystore, String password) {
        try {
            return new Backend(port, dataDir, keystore, password);
        } catch (Exception e) {
            throw new IllegalStateException("Backend failed to start: " + e, e);
        }
    }

    private Backend(int port, File dataDir, File keystore, String password) throws Exception {
        this.dataDir = dataDir;
        new File(dataDir, "files").mkdirs();
        new File(dataDir, "outbox").mkdirs();
        users = load("users.tsv", 3);
        records = load("records.tsv", FIELDS.length);
        favourites = load("favourites.tsv", 2);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: Backend <port> <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        Backend b = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), args[3]);
        System.out.println("Backend listening on https://localhost:" + b.getPort() + "/ data " + args[1]);
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.data.length == 0 ? -1 : r.data.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.data);
        out.close();
    }

    private Reply route(String path, String contentType, byte[] body) throws IOException {
        if (path.startsWith("/files/")) {
            String name = path.substring(7);
            File f = new File(new File(dataDir, "files"), name);
            if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*") || !f.isFile()) return text(404, "Not found");
            return new Reply(200, "application/zip", Files.readAllBytes(f.toPath()));
        }
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parse(contentType, body, p, files);
        String script = path.substring(path.lastIndexOf('/') + 1);
        switch (script) {
            case "register_1.0.0.php": return register(p);
            case "signin_1.0.1.php":
            case "signin_and_pull_records_1.0.0.php": return signIn(p);
            case "uploader_1.0.1.php": return upload(p, files.get("uploaded_file"));
            case "request_pin_1.0.1.php": return requestPin(p);
            case "update_pin_1.0.1.php": return updatePin(p);
            case "request_records_1.0.1.php": return requestRecords(p);
            case "request_info_1.0.1.php": return favourite(p, 0);
            case "update_favorite_1.0.1.php": return favourite(p, 1);
            case "remove_favorite_1.0.1.php": return favourite(p, -1);
            default: return text(404, "Not found");
        }
    }

    private Reply register(Map<String, String> p) throws IOException {
        String email = v(p, "email").toLowerCase(), id = v(p, "userId"), pin = v(p, "password");
        if (email.isEmpty() || id.isEmpty() || pin.isEmpty()) return text(200, "Error: userId, email and password are required");
        if (user(email) != null) return text(200, "Error: email already registered");
        users.add(new String[]{email, id, pin});
        save("users.tsv", users);
        return text(200, "");
    }

    private Reply signIn(Map<String, String> p) {
        String[] u = user(v(p, "email").toLowerCase());
        if (u == null) return text(200, "Error: unknown email");
        if (!u[2].equals(v(p, "password"))) return text(200, "Error: wrong PIN");
        List<String[]> own = new ArrayList<>();
        for (String[] r : records) if (u[1].equals(r[USERID])) own.add(r);
        return json("{\"userId\":" + q(u[1]) + ",\"records\":" + array(own) + "}");
    }

    private Reply upload(Map<String, String> p, byte[] zip) throws IOException {
        String uid = v(p, "uid");
        if (uid.isEmpty() || zip == null) return text(200, "Error: uid and uploaded_file are required");
        String name = uid.replaceAll("[^A-Za-z0-9_-]", "_") + ".zip";
        Files.write(new File(new File(dataDir, "files"), name).toPath(), zip);
        String[] r = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) r[i] = v(p, i == USERID ? "userId" : FIELDS[i]);
        r[REMOTE] = "https://localhost:" + getPort() + "/files/" + name;
        String[] old = record(uid);
        if (old != null) records.remove(old);
        records.add(r);
        save("records.tsv", records);
        return text(200, r[REMOTE]);
    }

    private Reply requestPin(Map<String, String> p) throws IOException {
        String[] u = user(v(p, "email").toLowerCase());
        if (u == null) return text(500, "Unknown email");
        String mail = "To: " + u[0] + "\nSubject: Your PIN\n\nHello,\n\nyour PIN is: " + u[2] + "\n";
        String name = String.format("%d-%03d.txt", System.currentTimeMillis(), ++mails);
        Files.write(new File(new File(dataDir, "outbox"), name).toPath(), mail.getBytes(UTF_8));
        return text(200, "PIN sent to " + u[0]);
    }

    private Reply updatePin(Map<String, String> p) throws IOException {
        String[] u = user(v(p, "email").toLowerCase());
        String pin = v(p, "password");
        if (u == null || pin.isEmpty()) return text(500, "Unknown email or empty PIN");
        u[2] = pin;
        save("users.tsv", users);
        return text(200, "PIN updated");
    }

    private Reply requestRecords(Map<String, String> p) {
        String after = v(p, "extractDateTime");
        int limit;
        try {
            limit = Integer.parseInt(v(p, "limit").trim());
        } catch (NumberFormatException e) {
            limit = 100;
        }
        List<String[]> list = new ArrayList<>();
        for (String[] r : records) {
            if ("Public".equals(r[PRIVACY]) && r[CREATED].compareTo(after) > 0) list.add(r);
        }
        return json(array(list.subList(0, Math.max(0, Math.min(limit, list.size())))));
    }

    private Reply favourite(Map<String, String> p, int change) throws IOException {
        String id = v(p, "userID"), uid = v(p, "recordUid");
        if (id.isEmpty() || uid.isEmpty()) return text(500, "userID and recordUid are required");
        if (change != 0 && (record(uid) == null || userById(id) == null)) return text(500, "Unknown user or record");
        String[] mine = null;
        for (String[] f : favourites) if (f[0].equals(id) && f[1].equals(uid)) mine = f;
        if (change > 0 && mine == null) favourites.add(mine = new String[]{id, uid});
        if (change < 0 && mine != null) {
            favourites.remove(mine);
            mine = null;
        }
        if (change != 0) save("favourites.tsv", favourites);
        int total = 0;
        for (String[] f : favourites) if (f[1].equals(uid)) total++;
        return json("{\"uid\":" + q(uid) + ",\"favoriteTotal\":" + total + ",\"favoriteSelected\":" + (mine != null ? 1 : 0) + "}");
    }

    private String[] user(String email) {
        for (String[] u : users) if (u[0].equals(email)) return u;
        return null;
    }

    private String[] userById(String id) {
        for (String[] u : users) if (u[1].equals(id)) return u;
        return null;
    }

    private String[] record(String uid) {
        for (String[] r : records) if (r[UID].equals(uid)) return r;
        return null;
    }

    // Records as a JSON array, oldest createdDate first.
    private static String array(List<String[]> list) {
        List<String[]> sorted = new ArrayList<>(list);
        sorted.sort(new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[CREATED].compareTo(b[CREATED]);
            }
        });
        StringBuilder b = new StringBuilder("[");
        for (String[] r : sorted) {
            if (b.length() > 1) b.append(',');
            b.append('{');
            for (int i = 0; i < FIELDS.length; i++) b.append(q(FIELDS[i])).append(':').append(q(r[i])).append(',');
            b.append("\"localFilename\":\"\",\"sent\":true}");
        }
        return b.append(']').toString();
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    private static Reply json(String s) {
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(UTF_8));
    }

    // multipart/form-data (fields and file parts) or application/x-www-form-urlencoded.
    private static void parse(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
            String s = new String(body, ISO_8859_1), delim = "--" + m.group(1);
            int pos = s.indexOf(delim);
            while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
                int start = pos + delim.length(), next = s.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                String part = s.substring(start, next);
                int h = part.indexOf("\r\n\r\n");
                String name = h < 0 ? null : attr(part.substring(0, h), "name");
                if (name != null) {
                    byte[] data = part.substring(h + 4).getBytes(ISO_8859_1);
                    if (attr(part.substring(0, h), "filename") != null) files.put(name, data);
                    else fields.put(name, new String(data, UTF_8));
                }
                pos = next + 2;
            }
        } else {
            for (String kv : new String(body, UTF_8).split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                fields.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // Tables are tab-separated lines with \\, \t, \n and \r escaped.
    private List<String[]> load(String name, int cols) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(dataDir, name);
        if (!f.exists()) return rows;
        for (String line : Files.readAllLines(f.toPath(), UTF_8)) {
            if (line.isEmpty()) continue;
            String[] cells = line.split("\t", -1), row = new String[cols];
            for (int i = 0; i < cols; i++) row[i] = i < cells.length ? unescape(cells[i]) : "";
            rows.add(row);
        }
        return rows;
    }

    private void save(String name, List<String[]> rows) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                if (i > 0) b.append('\t');
                b.append(row[i].replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
            }
            b.append('\n');
        }
        File tmp = new File(dataDir, name + ".tmp");
        Files.write(tmp.toPath(), b.toString().getBytes(UTF_8));
        Files.move(tmp.toPath(), new File(dataDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
