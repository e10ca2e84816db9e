/*
 * Runs local HTTP servers that answer from the files under stubs/data. start loads
 * accounts.properties into memory and registers each handler. serve shares one HttpServer per
 * port, so /reset and /items both run on 4003. Each handler gets the decoded query. A thrown
 * exception becomes a 500 answer, and the exchange is closed afterwards. Password resets change
 * only the in-memory accounts, which start reloads after stop.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-ins for the servers that the app and its libraries call, on this machine (stubs/hosts maps
 * their host names to 127.0.0.1). Each answers from its data file in stubs/data:
 * <ul>
 * <li>blacklist.example:4001 GET /against_plugins: the list in blacklist.json as
 * {"result":"success","data":[...]}, DES/CBC/PKCS5 encrypted with key and IV "YOUR_KEY", then Base64;</li>
 * <li>update.example:4002 GET /version?appid=...: the newest version of that app, update/&lt;appid&gt;.json;</li>
 * <li>account.example:4003 GET /reset?user=...&amp;password=...: resets a password of accounts.properties
 * (code 2 with a message for an unknown user, code 3 without one for an unchanged password);
 * GET /items?page=N: page N (from 1) of ten lines of items.txt (code 1 with a message for a bad page).</li>
 * </ul>
 */
public final class StubServers {
    public static final Path DATA = Paths.get("stubs", "data");
    private static final String BLACKLIST_KEY = "YOUR_KEY";

    private static boolean sStarted;
    private static Properties sAccounts;

    /** Starts the three servers once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (sStarted) {
            return;
        }
        sAccounts = new Properties();
        sAccounts.load(Files.newBufferedReader(DATA.resolve("accounts.properties"), StandardCharsets.UTF_8));
        serve(4001, "/against_plugins", StubServers::blacklist);
        serve(4002, "/version", StubServers::version);
        serve(4003, "/reset", StubServers::reset);
        serve(4003, "/items", StubServers::items);
        sStarted = true;
    }

    /** Stops the servers, so that callers meet a server that is down. */
    public static synchronized void stop() {
        for (HttpServer server : sServers.values()) {
            server.stop(0);
        }
        sServers.clear();
        sStarted = false;
    }

    interface Handler {
        void handle(HttpExchange exchange, Map<String, String> query) throws Exception;
    }

    private static final Map<Integer, HttpServer> sServers = new HashMap<>();

    private static void serve(int port, String path, Handler handler) throws IOException {
        HttpServer server = sServers.get(port);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.start();
            sServers.put(port, server);
        }
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange, query(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                answer(exchange, 500, e.toString());
            } finally {
                exchange.close();
            }
        });
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void blacklist(HttpExchange exchange, Map<String, String> query) throws Exception {
        String list = Files.readString(DATA.resolve("blacklist.json"), StandardCharsets.UTF_8).trim();
        String plain = "{\"result\":\"success\",\"data\":" + list + "}";
        byte[] key = BLACKLIST_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        answer(exchange, 200, Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
    }

    private static void version(HttpExchange exchange, Map<String, String> query) throws IOException {
        Path file = DATA.resolve("update").resolve(query.getOrDefault("appid", "") + ".json");
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, "{}");
            return;
        }
        answer(exchange, 200, Files.readString(file, StandardCharsets.UTF_8));
    }

    private static void reset(HttpExchange exchange, Map<String, String> query) throws IOException {
        String user = query.getOrDefault("user", "");
        String password = query.getOrDefault("password", "");
        synchronized (sAccounts) {
            if (!sAccounts.containsKey(user)) {
                answer(exchange, 200, "{\"code\":2,\"message\":\"用户不存在\"}");
            } else if (sAccounts.getProperty(user).equals(password)) {
                answer(exchange, 200, "{\"code\":3}");
            } else {
                sAccounts.setProperty(user, password);
                answer(exchange, 200, "{\"code\":0}");
            }
        }
    }

    private static void items(HttpExchange exchange, Map<String, String> query) throws IOException {
        int page;
        try {
            page = Integer.parseInt(query.getOrDefault("page", ""));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            answer(exchange, 200, "{\"code\":1,\"message\":\"页码无效\"}");
            return;
        }
        List<String> lines = Files.readAllLines(DATA.resolve("items.txt"), StandardCharsets.UTF_8);
        List<String> pageItems = lines.subList(Math.min(lines.size(), (page - 1) * 10), Math.min(lines.size(), page * 10));
        answer(exchange, 200, "{\"code\":0,\"items\":[" + String.join(",", pageItems) + "]}");
    }
}
