/*
 * Local stand-in for the app's own web servers (translation, version-check and
 * usage), which cannot be had here. The app's strings.xml points its server URLs
 * at this class, so the app and its tests talk to a real HTTP server on loopback.
 * Uses only the JDK (com.sun.net.httpserver).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalAppServer {

    /** English word, Hindi word. Both directions are built from this one table. */
    private static final String[][] GLOSSARY = {
        {"good", "अच्छा"}, {"morning", "सुबह"}, {"friend", "दोस्त"},
        {"thanks", "धन्यवाद"}, {"thank", "धन्यवाद"}, {"night", "रात"},
        {"zebra", "ज़ेबरा"}, {"school", "विद्यालय"}, {"city", "शहर"},
        {"tree", "पेड़"}, {"bird", "चिड़िया"}, {"flower", "फूल"},
        {"river", "नदी"}, {"mountain", "पहाड़"}, {"dog", "कुत्ता"},
        {"cat", "बिल्ली"}, {"water", "पानी"}, {"book", "किताब"},
        {"house", "घर"}, {"mother", "माँ"}, {"father", "पिता"},
        {"sun", "सूरज"}, {"moon", "चाँद"}, {"food", "खाना"},
    };
    private static final Map<String, String> EN_TO_HI = new HashMap<>();
    private static final Map<String, String> HI_TO_EN = new HashMap<>();
    static {
        for (String[] pair : GLOSSARY) {
            EN_TO_HI.put(pair[0], pair[1]);
            HI_TO_EN.putIfAbsent(pair[1], pair[0]); // first English word wins
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final AtomicInteger translationsDone = new AtomicInteger();

    private volatile int newestVersionCode = 75;
    private volatile int minimumVersionCode = 0;
    private volatile int dailyTranslationQuota = -1; // -1 = unlimited
    private volatile String usageStatus = "1";
    private volatile String usageMessage = "Thanks for using the dictionary";
    private volatile String usageLimit = "5";

    public LocalAppServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", exchange -> reply(exchange, 404, "Not found"));
        server.createContext("/translate", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/translate")) {
                reply(exchange, 404, "Not found");
                return;
            }
            reply(exchange, 200, translate(record("/translate", exchange)));
        });
        server.createContext("/version", exchange -> {
            record("/version", exchange);
            reply(exchange, 200, Integer.toString(newestVersionCode));
        });
        server.createContext("/usage", exchange -> {
            record("/usage", exchange);
            reply(exchange, 200, usageStatus + "##" + usageMessage + "##" + usageLimit);
        });
        server.setExecutor(executor);
    }

    public LocalAppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void setNewestVersionCode(int code) {
        newestVersionCode = code;
    }

    public void setMinimumVersionCode(int code) {
        minimumVersionCode = code;
    }

    public void setUsageReply(String status, String message, String limit) {
        usageStatus = status;
        usageMessage = message;
        usageLimit = limit;
    }

    /**
     * Translations allowed before the "limit reached" reply; -1 = unlimited.
     * Counted over the lifetime of this server, not per calendar day.
     */
    public void setDailyTranslationQuota(int quota) {
        dailyTranslationQuota = quota;
    }

    public int requestCount(String path) {
        AtomicInteger count = counts.get(path);
        return count == null ? 0 : count.get();
    }

    public Map<String, String> lastParams(String path) {
        Map<String, String> params = lastParams.get(path);
        return params == null ? Collections.emptyMap() : params;
    }

    private String translate(Map<String, String> params) {
        try {
            if (Integer.parseInt(params.getOrDefault("AppVersionCode", "").trim()) < minimumVersionCode) {
                return "You are using an old version of the app. Please update to keep translating.";
            }
        } catch (NumberFormatException ignored) {
            // no usable version code: treat as current
        }
        int quota = dailyTranslationQuota;
        if (quota >= 0 && translationsDone.getAndIncrement() >= quota) {
            return "Daily translation limit reached. Please try again tomorrow.";
        }
        String sl = params.getOrDefault("sl", "");
        String tl = params.getOrDefault("tl", "");
        Map<String, String> glossary = null;
        if (sl.equals("en") && tl.equals("hi")) {
            glossary = EN_TO_HI;
        } else if (sl.equals("hi") && tl.equals("en")) {
            glossary = HI_TO_EN;
        }
        StringBuilder out = new StringBuilder();
        for (String word : params.getOrDefault("q", "").trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String key = glossary == EN_TO_HI ? word.toLowerCase(Locale.ROOT) : word;
            String translated = glossary == null ? null : glossary.get(key);
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(translated != null ? translated : word);
        }
        return "Translated Text: " + out;
    }

    /** Counts the request and keeps its parameters (query string, then form body). */
    private Map<String, String> record(String path, HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Map<String, String> copy = Collections.unmodifiableMap(params);
        lastParams.put(path, copy);
        counts.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        return copy;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        LocalAppServer server = new LocalAppServer(port).start();
        System.out.println("LocalAppServer listening on http://127.0.0.1:" + server.port() + "/");
    }
}
