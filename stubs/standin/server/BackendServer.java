/*
 * Stands in for the app's backend: the JSON-RPC 2.0 API at POPApiManager.SERVER_URL with its signed
 * upload and download URLs, and for the other hosts the app fetches from (search suggestions, news
 * feeds, filter lists, web pages). It serves HTTPS on localhost and keeps its state in memory.
 *
 * The app reaches it through the setting BackendServer.SETTING (the system property pop.server.url,
 * read by POPApiManager.hostUrl): every address https://HOST/PATH becomes <server>HOST/PATH.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class BackendServer {
    /** The system property that points the app at a server, e.g. https://localhost:41234/. */
    public static final String SETTING = "pop.server.url";
    /** The host of POPApiManager.SERVER_URL: JSON-RPC requests are posted to <server>API_HOST/. */
    public static final String API_HOST = "api-gw.chat-service.example";
    /** How long a one-time code stays valid, in seconds; send_phone_totp_android_q returns it. */
    public static final int OTP_SECONDS = 120;

    private static final String STORE_PASSWORD = "standin";
    /** Where the key and trust stores of this JVM are, so that every class loader shares them. */
    private static final String KEYS_PROPERTY = "standin.server.keys";
    private static BackendServer forApp;

    private HttpsServer server;
    private ExecutorService executor;
    private String url;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, List<String>> smsInboxes = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Content> contents = new HashMap<>();
    private final Map<String, String> dops = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Set<String> uploadKeys = ConcurrentHashMap.newKeySet();
    /** The pub/sub service: each change to a sync log is published to the channel of its account or room. */
    private final PubSub pubsub = new PubSub();

    /** Starts serving on a free port of localhost (its old one, once stopped) and returns the server's URL, ending in a slash. */
    public synchronized String start() throws IOException {
        if (server != null) return url;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyFiles().resolve("server.p12"))) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASSWORD.toCharArray());
            // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters
            // the JDK's own TLS cannot start with.
            SSLContext ssl = SSLContext.getInstance("TLSv1.2");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            // Started again after stop, it keeps its address, which the app read once.
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url == null ? 0 : URI.create(url).getPort()), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
                @Override
                public void configure(HttpsParameters params) {
                    // One of the suites the app's client allows, over the TLS version it allows.
                    SSLParameters parameters = ssl.getDefaultSSLParameters();
                    parameters.setProtocols(new String[] {"TLSv1.2"});
                    parameters.setCipherSuites(new String[] {"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"});
                    params.setSSLParameters(parameters);
                }
            });
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        url = "https://localhost:" + server.getAddress().getPort() + "/";
        return url;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public String url() {
        return url;
    }

    /**
     * The server the app of this JVM talks to: started on first use, with the setting and the JVM's
     * trust store (javax.net.ssl.trustStore, which holds only this server's certificate) pointed at it.
     */
    public static synchronized BackendServer forApp() throws IOException {
        if (forApp == null) {
            BackendServer backend = new BackendServer();
            System.setProperty(SETTING, backend.start());
            System.setProperty("javax.net.ssl.trustStore", keyFiles().resolve("trust.p12").toString());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            forApp = backend;
        }
        return forApp;
    }

    /** The texts sent to a phone number, oldest first, as its SMS inbox would hold them. */
    public synchronized List<String> smsInbox(String phone) {
        return new ArrayList<>(smsInboxes.getOrDefault(normalizePhone(phone), new ArrayList<>()));
    }

    /** The one-time code last sent to a phone number, or null. */
    public synchronized String lastCode(String phone) {
        Otp otp = otps.get(normalizePhone(phone));
        return otp == null ? null : otp.code;
    }

    /** The uid of the account (or guest) with this phone number, or null. */
    public synchronized String accountUid(String phone) {
        Account account = byPhone(normalizePhone(phone));
        return account == null || account.guest ? null : account.uid;
    }

    /** The push token that the account with this phone number last sent (enable_notification), or null. */
    public synchronized String pushToken(String phone) {
        Account account = byPhone(normalizePhone(phone));
        return account == null ? null : account.pushToken;
    }

    /**
     * A key store with a self-signed certificate for localhost, made once per JVM with the JDK's
     * keytool, and a trust store holding that certificate.
     */
    private static synchronized Path keyFiles() throws IOException {
        String existing = System.getProperty(KEYS_PROPERTY);
        if (existing != null) return Paths.get(existing);
        Path dir = Files.createTempDirectory("standin-server");
        Path serverStore = dir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", serverStore.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(serverStore)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("localhost", keys.getCertificate("localhost"));
            try (OutputStream out = Files.newOutputStream(dir.resolve("trust.p12"))) {
                trust.store(out, STORE_PASSWORD.toCharArray());
            }
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (Path file : new Path[] {serverStore, dir.resolve("trust.p12"), dir}) file.toFile().deleteOnExit();
        System.setProperty(KEYS_PROPERTY, dir.toString());
        return dir;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String[] parts = uri.getPath().substring(1).split("/", 2);
            String host = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(uri.getRawQuery());
            if (host.equals("files")) {
                files(exchange, rest);
            } else if (host.equals(PubSub.HOST)) {
                String answer = pubsub.handle(method, rest, query, exchange.getRequestBody());
                try {
                    send(exchange, 200, "application/json", answer);
                } catch (IOException e) {
                    // The listener has gone, to listen to other channels.
                    exchange.close();
                }
            } else if (host.equals(API_HOST) && method.equals("POST") && rest.isEmpty()) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json", rpc(body));
            } else if (host.equals("suggestqueries.google.com") || host.equals("api.qwant.com")) {
                String q = query.getOrDefault("q", "");
                // Google's and Qwant's services draw their suggestions from real search data. Here
                // both hosts answer with the same array: the query as sent, then suggestions()
                // made from a fixed word list. For q "Best mo", the query is trimmed and
                // lowercased, and "mo" completes only to "movies", so the answer is ["Best mo",
                // ["best movies", "best mo news", "best mo today", "best mo near me", "best mo
                // meaning"]].
                send(exchange, 200, "application/json", new JSONArray().put(q).put(new JSONArray(suggestions(q))).toString());
            } else if (host.equals("ac.duckduckgo.com")) {
                String q = query.getOrDefault("q", "");
                String list = new JSONArray().put(q).put(new JSONArray(suggestions(q))).toString();
                String callback = query.get("callback");
                // The list is the same made-up one the two hosts above get, wrapped as a
                // JavaScript call only when the query names a callback.
                send(exchange, 200, "application/javascript", callback == null ? list : callback + "(" + list + ");");
            } else if (host.equals("news.google.com") && rest.startsWith("rss/")) {
                // Google News feeds list current stories from news sites. In this stub every topic
                // feed holds eight invented stories, dated one to eight hours back, linking to
                // pages this server makes. The gl edition (US when absent) goes only into titles
                // and links.
                send(exchange, 200, "application/rss+xml", rss(rest, query));
            } else if (rest.endsWith(".txt")) {
                // Every path ending in .txt, on any host, gets the same three-rule list titled
                // with the file name. Published filter lists such as EasyList hold thousands of
                // rules and differ from list to list.
                send(exchange, 200, "text/plain", filterList(host, rest));
            } else if (rest.matches(".*\\.(png|ico|jpg|jpeg)")) {
                // Any .png, .ico, .jpg or .jpeg path, on any host, gets a 64-by-64 PNG of a single
                // colour taken from the hash of host and path. It is sent as image/png even where
                // the name says icon or JPEG, rather than the site's own picture.
                send(exchange, 200, "image/png", image(host + "/" + rest));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                // Any other GET or HEAD succeeds with a page built from its path, on any host and
                // any path, where a real site might answer 404 or redirect. For the path
                // news/my-first_post.html on host h, the extension is dropped and runs of - _ / +
                // become spaces, giving the title "News my first post - h".
                send(exchange, 200, "text/html; charset=utf-8", page(host, rest));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Upload URLs take the bytes with PUT; download URLs serve them with GET. */
    private void files(HttpExchange exchange, String key) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            if (!uploadKeys.contains(key)) {
                send(exchange, 403, "text/plain", "no upload url was issued for " + key);
                return;
            }
            files.put(key, exchange.getRequestBody().readAllBytes());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            fileTypes.put(key, type == null || !type.contains("/") ? "application/octet-stream" : type);
            send(exchange, 200, "text/plain", "");
        } else {
            byte[] bytes = files.get(key);
            if (bytes == null) send(exchange, 404, "text/plain", "not found");
            else send(exchange, 200, fileTypes.get(key), bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- other hosts ----

    private static final String[] WORDS = {"weather", "news", "music", "maps", "movies", "recipes", "restaurants",
            "sports", "translate", "football", "flights", "hotels", "games", "shopping", "science", "technology",
            "travel", "videos", "books", "health"};

    /** Completions of the query's last word, then the query with common endings: eight at most. */
    static List<String> suggestions(String q) {
        String query = q.trim().toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        if (query.isEmpty()) return out;
        int space = query.lastIndexOf(' ');
        String head = query.substring(0, space + 1);
        String last = query.substring(space + 1);
        for (String word : WORDS) {
            if (word.startsWith(last) && !word.equals(last)) out.add(head + word);
        }
        for (String ending : new String[] {" news", " today", " near me", " meaning"}) out.add(query + ending);
        return out.subList(0, Math.min(8, out.size()));
    }

    /** A feed of eight stories for the topic and edition asked for, linking to pages of this server. */
    private String rss(String rest, Map<String, String> query) {
        String edition = query.getOrDefault("gl", "US");
        String topic = rest.substring(rest.lastIndexOf('/') + 1);
        // Keyed by the whole topic id (several ids end alike), shortened to eight hex digits.
        String section = String.format("%08X", topic.hashCode());
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>Top stories - ").append(edition).append("</title><link>").append(url).append("news.google.com/").append(rest)
                .append("</link><description>Stories of section ").append(section).append("</description>");
        for (int n = 1; n <= 8; n++) {
            String link = url + "news.example/" + edition.toLowerCase(Locale.ROOT) + "/" + section.toLowerCase(Locale.ROOT) + "/story-" + n;
            xml.append("<item><title>Story ").append(n).append(" of section ").append(section).append(" (")
                    .append(edition).append(")</title><link>").append(link).append("</link><guid>").append(link)
                    .append("</guid><pubDate>").append(rfc822.format(new Date(System.currentTimeMillis() - n * 3_600_000L)))
                    .append("</pubDate><description>Story ").append(n).append("</description></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String filterList(String host, String rest) {
        String name = rest.substring(rest.lastIndexOf('/') + 1);
        return "[Adblock Plus 2.0]\n! Title: " + name + "\n! Homepage: https://" + host + "/\n||ads.example^\n||tracker.example^$third-party\n##.ad-banner\n";
    }

    /** An HTML page whose title is made from the path, with its og:url, an og:image and an icon of this server. */
    private String page(String host, String rest) {
        String words = rest.replaceAll("\\.[A-Za-z0-9]+$", "").replaceAll("[-_/+]+", " ").trim();
        String title = words.isEmpty() ? host : Character.toUpperCase(words.charAt(0)) + words.substring(1) + " - " + host;
        String escaped = title.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escaped + "</title>"
                + "<meta property=\"og:title\" content=\"" + escaped + "\">"
                + "<meta property=\"og:url\" content=\"" + url + host + "/" + rest + "\">"
                + "<meta property=\"og:image\" content=\"" + url + host + "/og-image.png\">"
                + "<link rel=\"icon\" href=\"" + url + host + "/favicon.ico\"></head>"
                + "<body><h1>" + escaped + "</h1><p>A page of " + host + ".</p></body></html>";
    }

    /** A square PNG in a colour made from the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) picture.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    // ---- JSON-RPC ----

    static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private String rpc(String body) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("jsonrpc", "2.0");
            Object id = JSONObject.NULL;
            try {
                JSONObject request = new JSONObject(body);
                id = request.opt("id");
                JSONObject params = request.optJSONObject("params");
                Object result;
                synchronized (this) {
                    Map<Object, Integer> logs = logSizes();
                    try {
                        result = call(request.getString("method"), params == null ? new JSONObject() : params);
                    } finally {
                        publishChanges(logs);
                    }
                }
                reply.put("result", result);
            } catch (RpcError e) {
                reply.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
            } catch (JSONException e) {
                reply.put("error", new JSONObject().put("code", 800).put("message", "invalid params: " + e.getMessage()));
            }
            reply.put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    private Map<Object, Integer> logSizes() {
        Map<Object, Integer> sizes = new HashMap<>();
        for (Account account : accounts.values()) sizes.put(account, account.feed.size());
        for (Room room : rooms.values()) sizes.put(room, room.feed.size());
        for (Topic topic : topics.values()) sizes.put(topic, topic.feed.size());
        return sizes;
    }

    /**
     * Tells the listeners of what grew: an account's log on its channel, a room's or its topics' logs
     * on the room's channel, each with the save point that syncing it reaches.
     */
    private void publishChanges(Map<Object, Integer> before) throws JSONException {
        for (Account account : accounts.values()) {
            if (account.feed.size() > before.getOrDefault(account, 0)) {
                pubsub.publish(account.uid, new JSONObject().put("type", "account").put("save_point", account.feed.size()));
            }
        }
        for (Room room : rooms.values()) {
            if (room.feed.size() > before.getOrDefault(room, 0)) {
                pubsub.publish(room.uid, new JSONObject().put("type", "room").put("room_uid", room.uid).put("save_point", room.feed.size()));
            }
        }
        for (Topic topic : topics.values()) {
            if (topic.feed.size() > before.getOrDefault(topic, 0)) {
                pubsub.publish(topic.roomUid, new JSONObject().put("type", "topic").put("topic_uid", topic.uid).put("save_point", topic.feed.size()));
            }
        }
    }

    private Object call(String method, JSONObject p) throws RpcError, JSONException {
        switch (method) {
            case "send_phone_totp_android_q": return sendOtp(p);
            case "create_quick_account": return createQuickAccount(p);
            case "get_api_token": return apiToken(p);
            default: break;
        }
        Account me = accounts.get(tokens.get(p.optString("api_token")));
        if (me == null) throw new RpcError(1, "invalid api token");
        if (method.startsWith("create_session_")) return createSessions(me, method.substring("create_session_".length()), p);
        if (method.startsWith("notify_session_")) return notifySession(me, method, p);
        switch (method) {
            case "get_me": return getMe(me);
            case "update_me": return updateMe(me, p);
            case "rejoin": return rejoin(me);
            case "enable_notification": me.pushToken = p.getString("token"); return new JSONObject();
            case "disable_notification": me.pushToken = null; return new JSONObject();
            case "get_contact_img_url": return url + "files/" + account(p.getString("contact_uid")).imageKey();
            case "get_account_img_url": return url + "files/" + me.imageKey();
            case "get_account_upload_img_url": return uploadUrl(me.imageKey());
            case "account_ack_img": return ackImage(me);
            case "add_contact": return addContact(me, p.getString("identifier"));
            case "bind_contacts": return bindContacts(me, p.getJSONArray("phones"));
            case "sync_me": return syncMe(me, p.getInt("save_point"));
            case "sync_room": return syncRoom(me, p.getInt("save_point"), p.getString("room_uid"));
            case "sync_topic": return syncTopic(me, p.getInt("save_point"), p.getString("topic_uid"));
            case "create_room": return createRoom(me, p);
            case "update_room": return updateRoom(me, p);
            case "get_room_img_url": return url + "files/" + member(me, p.getString("room_uid")).imageKey();
            case "get_room_upload_img_url": return uploadUrl(member(me, p.getString("room_uid")).imageKey());
            case "room_ack_img": return ackImage(member(me, p.getString("room_uid")));
            case "add_contributors_to_room": return addContributors(me, p);
            case "leave_room": return leaveRoom(me, p.getString("room_uid"));
            case "mute_room": return setMode(me, p.getString("room_uid"), "muted");
            case "unmute_room": return setMode(me, p.getString("room_uid"), "");
            case "block_room": return setMode(me, p.getString("room_uid"), "blocked");
            case "unblock_room": return setMode(me, p.getString("room_uid"), "");
            case "get_room_invitation_dop": return invitationDop(member(me, p.getString("room_uid")));
            case "exec_dop": return execDop(me, p);
            case "create_small_content": return createContent(me, p);
            case "get_small_content_upload_url": return uploadUrl(ownContent(me, p.getString("content_uid")).key());
            case "complete_any_content": return completeContent(me, p.getString("content_uid"));
            case "get_content_download_url": return downloadUrl(p.getString("content_uid"));
            default: throw new RpcError(-32601, "method not found: " + method);
        }
    }

    // ---- accounts ----

    static final class Account {
        final String uid = "acc-" + UUID.randomUUID();
        String phone;
        String password;
        String fname = "";
        String lname = "";
        String name = "";
        String email = "";
        boolean guest;
        int pupd;
        String pushToken;
        JSONObject device = new JSONObject();
        /** The sync_me log: its length is the account's save point. */
        final List<Change> feed = new ArrayList<>();
        /** The contacts this account has been sent. */
        final Set<String> known = new LinkedHashSet<>();
        final Set<String> boundPhones = new LinkedHashSet<>();
        /** Room uid to "muted" or "blocked". */
        final Map<String, String> modes = new HashMap<>();

        String imageKey() {
            return "account-" + uid + "-img";
        }

        String displayName() {
            String full = (fname + " " + lname).trim();
            return full.isEmpty() ? phone : full;
        }
    }

    /** One entry of an account's sync_me log: kind add, upd or rem of a contact or a room. */
    static final class Change {
        final String kind;
        final String type;
        final String uid;

        Change(String kind, String type, String uid) {
            this.kind = kind;
            this.type = type;
            this.uid = uid;
        }
    }

    static final class Otp {
        final String code;
        final long expiresAt;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s().-]", "");
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) return account;
        }
        return null;
    }

    private Account account(String uid) throws RpcError {
        Account account = accounts.get(uid);
        if (account == null) throw new RpcError(701, "contact not found");
        return account;
    }

    private Account newAccount(String phone) {
        Account account = new Account();
        account.phone = phone;
        accounts.put(account.uid, account);
        return account;
    }

    private JSONObject sendOtp(JSONObject p) throws RpcError, JSONException {
        String phone = normalizePhone(p.optString("phone"));
        if (phone.isEmpty()) throw new RpcError(107, "missing phone number");
        if (!phone.matches("\\+?[0-9]{6,15}")) throw new RpcError(103, "invalid phone number");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        otps.put(phone, new Otp(code, System.currentTimeMillis() + OTP_SECONDS * 1000L));
        String text = "Your Pop code is " + code.substring(0, 3) + "-" + code.substring(3);
        smsInboxes.computeIfAbsent(phone, k -> new ArrayList<>()).add(text);
        System.out.println("[SMS to " + phone + "] " + text);
        return new JSONObject().put("expires_at", OTP_SECONDS);
    }

    /** Creates the account of a phone number, or resets its password, once the one-time code matches. */
    private JSONObject createQuickAccount(JSONObject p) throws RpcError, JSONException {
        String phone = normalizePhone(p.optString("phone"));
        if (phone.isEmpty()) throw new RpcError(107, "missing phone number");
        Otp otp = otps.get(phone);
        if (otp == null) throw new RpcError(109, "no code was sent to this phone number");
        if (System.currentTimeMillis() > otp.expiresAt) {
            otps.remove(phone);
            throw new RpcError(110, "expired code");
        }
        if (!otp.code.equals(p.optString("totp_code"))) throw new RpcError(104, "invalid code");
        otps.remove(phone);
        Account account = byPhone(phone);
        boolean exists = account != null && !account.guest;
        if (account == null) account = newAccount(phone);
        account.password = p.getString("password");
        if (!exists) {
            account.guest = false;
            // It now shows as a member to those who knew it as a guest, and as a contact to those
            // who have its number in their phone book.
            contactChanged(account);
            for (Account other : accounts.values()) {
                if (other != account && other.boundPhones.contains(phone)) introduce(other, account);
            }
        }
        return new JSONObject().put("account", exists ? "exists" : "created");
    }

    private JSONObject apiToken(JSONObject p) throws RpcError, JSONException {
        String identity = p.optString("identity");
        Account account = byPhone(normalizePhone(identity));
        for (Account other : accounts.values()) {
            if (account == null && !identity.isEmpty() && (identity.equals(other.name) || identity.equals(other.email))) account = other;
        }
        if (account == null || account.guest || !p.optString("password").equals(account.password)) {
            throw new RpcError(2, "invalid credentials");
        }
        String token = new java.math.BigInteger(130, random).toString(32);
        tokens.put(token, account.uid);
        account.device = new JSONObject().put("dsig", p.optString("dsig")).put("os_vendor", p.optString("os_vendor"))
                .put("os_version", p.optString("os_version")).put("app_version", p.optString("app_version"));
        return new JSONObject().put("api_token", token).put("expires_at", date(System.currentTimeMillis() + 30L * 86_400_000L));
    }

    private JSONObject getMe(Account me) throws JSONException {
        JSONObject account = contactJson(me)
                .put("url_img_get", url + "files/" + me.imageKey())
                .put("url_img_post", url + "files/" + me.imageKey())
                .put("url_img_post_ack", "account_ack_img");
        JSONArray pending = new JSONArray();
        for (Content content : contents.values()) {
            if (content.ownerUid.equals(me.uid) && !content.complete) pending.put(new JSONObject().put("uid", content.uid));
        }
        JSONObject device = new JSONObject(me.device.toString()).put("pending_uploads", pending);
        return new JSONObject().put("account", account).put("device", device);
    }

    private JSONObject updateMe(Account me, JSONObject p) throws JSONException {
        for (String key : new String[] {"fname", "lname", "name", "email"}) {
            if (p.has(key)) {
                String value = p.getString(key);
                if (key.equals("fname")) me.fname = value;
                else if (key.equals("lname")) me.lname = value;
                else if (key.equals("name")) me.name = value;
                else me.email = value;
            }
        }
        contactChanged(me);
        return contactJson(me);
    }

    private String uploadUrl(String key) {
        uploadKeys.add(key);
        return url + "files/" + key;
    }

    private JSONObject ackImage(Account me) throws RpcError, JSONException {
        if (!files.containsKey(me.imageKey())) throw new RpcError(313, "no image was uploaded");
        me.pupd++;
        contactChanged(me);
        return new JSONObject().put("pupd", me.pupd);
    }

    private JSONObject ackImage(Room room) throws RpcError, JSONException {
        if (!files.containsKey(room.imageKey())) throw new RpcError(313, "no image was uploaded");
        room.pupd++;
        roomChanged(room);
        return new JSONObject().put("pupd", room.pupd);
    }

    private String addContact(Account me, String identifier) throws RpcError {
        Account contact = byPhone(normalizePhone(identifier));
        for (Account other : accounts.values()) {
            if (contact == null && !identifier.isEmpty() && identifier.equals(other.name)) contact = other;
        }
        if (contact == null || contact.guest || contact == me) throw new RpcError(701, "no account for " + identifier);
        introduce(me, contact);
        return contact.uid;
    }

    /** Keeps the phone book's numbers; each one with an account becomes a contact. */
    private JSONObject bindContacts(Account me, JSONArray phones) throws JSONException {
        int found = 0;
        for (int i = 0; i < phones.length(); i++) {
            String phone = normalizePhone(phones.getString(i));
            me.boundPhones.add(phone);
            Account contact = byPhone(phone);
            if (contact != null && !contact.guest && contact != me) {
                introduce(me, contact);
                found++;
            }
        }
        return new JSONObject().put("bound", phones.length()).put("found", found);
    }

    /** Sends contact to viewer's account log once; later changes go out as updates. */
    private void introduce(Account viewer, Account contact) {
        if (viewer.known.add(contact.uid)) viewer.feed.add(new Change("add", "contact", contact.uid));
    }

    private void contactChanged(Account contact) {
        for (Account viewer : accounts.values()) {
            if (viewer.known.contains(contact.uid)) viewer.feed.add(new Change("upd", "contact", contact.uid));
        }
    }

    private JSONObject contactJson(Account contact) throws JSONException {
        return new JSONObject().put("uid", contact.uid).put("name", contact.name).put("fname", contact.fname)
                .put("lname", contact.lname).put("dname", contact.displayName()).put("email", contact.email)
                .put("phone", contact.phone).put("guest", contact.guest).put("is_deleted", false)
                .put("pupd", contact.pupd).put("url_me", url + "u/" + contact.uid)
                .put("url_img", contact.pupd > 0 ? url + "files/" + contact.imageKey() : "");
    }

    // ---- rooms ----

    static final class Room {
        final String uid = "room-" + UUID.randomUUID();
        String trackingId = "";
        String name = "";
        String ownerUid;
        boolean direct;
        boolean invitation;
        long ctime = System.currentTimeMillis();
        long mtime = ctime;
        int pupd;
        String dop;
        final List<String> contributors = new ArrayList<>();
        final Set<String> left = new LinkedHashSet<>();
        /** The sync_room log: each entry is kind "add" or "rem" and a {topic} or {contributor} item. */
        final List<String[]> feed = new ArrayList<>();

        String imageKey() {
            return "room-" + uid + "-img";
        }
    }

    private Room member(Account me, String roomUid) throws RpcError {
        Room room = rooms.get(roomUid);
        if (room == null) throw new RpcError(301, "room does not exist");
        if (!room.contributors.contains(me.uid)) throw new RpcError(302, "caller is not a contributor");
        return room;
    }

    private JSONObject roomJson(Room room, Account viewer) throws JSONException {
        return new JSONObject().put("uid", room.uid).put("tracking_id", room.trackingId).put("name", room.name)
                .put("owner_uid", room.ownerUid).put("direct", room.direct).put("invitation", room.invitation)
                .put("ctime", date(room.ctime)).put("mtime", date(room.mtime))
                .put("mode", viewer.modes.getOrDefault(room.uid, "")).put("pupd", room.pupd);
    }

    /**
     * A room made from the JSON that the app sends (RoomR.getJson): contributors (account uids),
     * guests ({phone, fname, lname}), direct and name. A guest's phone number without an account gets
     * a guest account, which becomes the real one when that number signs up.
     */
    private Room newRoom(Account owner, JSONObject json, String trackingId, boolean invitation) throws RpcError, JSONException {
        Room room = new Room();
        room.trackingId = trackingId == null ? "" : trackingId;
        room.name = json.optString("name");
        room.ownerUid = owner.uid;
        room.direct = json.optBoolean("direct");
        room.invitation = invitation;
        rooms.put(room.uid, room);
        List<Account> members = new ArrayList<>();
        members.add(owner);
        JSONArray contributors = json.optJSONArray("contributors");
        for (int i = 0; contributors != null && i < contributors.length(); i++) members.add(account(contributors.getString(i)));
        JSONArray guests = json.optJSONArray("guests");
        for (int i = 0; guests != null && i < guests.length(); i++) {
            JSONObject guestJson = guests.getJSONObject(i);
            String phone = normalizePhone(guestJson.getString("phone"));
            Account guest = byPhone(phone);
            if (guest == null) {
                guest = newAccount(phone);
                guest.guest = true;
                guest.fname = guestJson.optString("fname");
                guest.lname = guestJson.optString("lname");
            }
            members.add(guest);
        }
        for (Account member : members) addMember(room, member);
        return room;
    }

    private void addMember(Room room, Account member) throws JSONException {
        if (room.contributors.contains(member.uid)) return;
        room.contributors.add(member.uid);
        room.left.remove(member.uid);
        room.feed.add(new String[] {"add", new JSONObject().put("contributor", new JSONObject().put("uid", member.uid)).toString()});
        for (String uid : room.contributors) {
            Account other = accounts.get(uid);
            if (other != member) {
                introduce(member, other);
                introduce(other, member);
            }
        }
        member.feed.add(new Change("add", "room", room.uid));
    }

    private void roomChanged(Room room) {
        for (String uid : room.contributors) accounts.get(uid).feed.add(new Change("upd", "room", room.uid));
    }

    private JSONObject createRoom(Account me, JSONObject p) throws RpcError, JSONException {
        JSONObject json = new JSONObject().put("name", p.optString("name"));
        JSONArray contacts = p.optJSONArray("contacts");
        json.put("contributors", contacts == null ? new JSONArray() : contacts);
        json.put("direct", contacts != null && contacts.length() == 1);
        return roomJson(newRoom(me, json, null, false), me);
    }

    private JSONObject updateRoom(Account me, JSONObject p) throws RpcError, JSONException {
        Room room = member(me, p.getString("room_uid"));
        room.name = p.getString("name");
        room.mtime = System.currentTimeMillis();
        roomChanged(room);
        return roomJson(room, me);
    }

    private JSONObject addContributors(Account me, JSONObject p) throws RpcError, JSONException {
        Room room = member(me, p.getString("room_uid"));
        JSONArray uids = p.optJSONArray("new_contributors");
        for (int i = 0; uids != null && i < uids.length(); i++) addMember(room, account(uids.getString(i)));
        return roomJson(room, me);
    }

    private JSONObject leaveRoom(Account me, String roomUid) throws RpcError, JSONException {
        Room room = member(me, roomUid);
        room.contributors.remove(me.uid);
        room.left.add(me.uid);
        room.feed.add(new String[] {"rem", new JSONObject().put("contributor", new JSONObject().put("uid", me.uid)).toString()});
        return new JSONObject();
    }

    private JSONObject setMode(Account me, String roomUid, String mode) throws RpcError, JSONException {
        Room room = member(me, roomUid);
        if (mode.isEmpty()) me.modes.remove(room.uid);
        else me.modes.put(room.uid, mode);
        me.feed.add(new Change("upd", "room", room.uid));
        return new JSONObject();
    }

    private JSONObject invitationDop(Room room) throws JSONException {
        if (room.dop == null) {
            room.dop = "dop-" + UUID.randomUUID();
            dops.put(room.dop, room.uid);
        }
        return new JSONObject().put("url", room.dop).put("dop", new JSONObject().put("use_private_invitation", room.dop));
    }

    /** Runs an invitation: whoever uses it joins its room. */
    private JSONObject execDop(Account me, JSONObject p) throws RpcError, JSONException {
        if (!"use_private_invitation".equals(p.optString("method"))) throw new RpcError(800, "unknown dop method");
        Room room = rooms.get(dops.get(p.getString("id")));
        if (room == null) throw new RpcError(331, "expired invitation");
        boolean member = room.contributors.contains(me.uid);
        if (!member && room.contributors.size() >= 50) throw new RpcError(321, "room is full");
        boolean left = room.left.contains(me.uid);
        addMember(room, me);
        return new JSONObject().put("result", new JSONObject().put("return_code", 0))
                .put("reactivated", left).put("created", false).put("room_uid", room.uid);
    }

    // ---- sync ----

    private JSONObject syncMe(Account me, int savePoint) throws JSONException {
        JSONObject result = new JSONObject().put("new_save_point", me.feed.size());
        JSONArray add = new JSONArray();
        JSONArray upd = new JSONArray();
        JSONArray rem = new JSONArray();
        for (int i = Math.max(0, savePoint); i < me.feed.size(); i++) {
            Change change = me.feed.get(i);
            JSONObject item = new JSONObject();
            if (change.type.equals("contact")) item.put("contact", contactJson(accounts.get(change.uid)));
            else item.put("room", roomJson(rooms.get(change.uid), me));
            (change.kind.equals("add") ? add : change.kind.equals("upd") ? upd : rem).put(item);
        }
        return result.put("add", add).put("upd", upd).put("rem", rem);
    }

    private JSONObject syncRoom(Account me, int savePoint, String roomUid) throws RpcError, JSONException {
        Room room = member(me, roomUid);
        JSONArray add = new JSONArray();
        JSONArray rem = new JSONArray();
        for (int i = Math.max(0, savePoint); i < room.feed.size(); i++) {
            String[] entry = room.feed.get(i);
            (entry[0].equals("add") ? add : rem).put(forViewer(new JSONObject(entry[1]), me));
        }
        return new JSONObject().put("uid", room.uid).put("new_save_point", room.feed.size()).put("add", add).put("rem", rem);
    }

    private JSONObject syncTopic(Account me, int savePoint, String topicUid) throws RpcError, JSONException {
        Topic topic = topics.get(topicUid);
        if (topic == null) throw new RpcError(303, "topic does not exist");
        member(me, topic.roomUid);
        JSONArray add = new JSONArray();
        for (int i = Math.max(0, savePoint); i < topic.feed.size(); i++) add.put(forViewer(new JSONObject(topic.feed.get(i)), me));
        return new JSONObject().put("uid", topic.uid).put("new_save_point", topic.feed.size()).put("add", add);
    }

    private static final Set<String> OWNED_ITEMS = Set.of("topic", "context_image", "pov_image", "pov_web",
            "session_image", "session_web", "session_doc", "session_map", "session_video");

    /** Sets is_owner on the item of a log entry for the account that reads it. */
    private static JSONObject forViewer(JSONObject entry, Account viewer) throws JSONException {
        for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject item = entry.optJSONObject(key);
            if (item != null && OWNED_ITEMS.contains(key)) item.put("is_owner", viewer.uid.equals(item.optString("owner_uid")));
        }
        return entry;
    }

    private JSONObject rejoin(Account me) throws JSONException {
        JSONArray roomList = new JSONArray();
        JSONArray topicList = new JSONArray();
        for (Room room : rooms.values()) {
            if (!room.contributors.contains(me.uid)) continue;
            roomList.put(new JSONObject().put("uid", room.uid).put("save_point", room.feed.size()).put("last_activity", date(room.mtime)));
            for (Topic topic : topics.values()) {
                if (topic.roomUid.equals(room.uid)) topicList.put(new JSONObject().put("uid", topic.uid).put("save_point", topic.feed.size()));
            }
        }
        return new JSONObject().put("account", me.feed.size()).put("rooms", roomList).put("topics", topicList);
    }

    // ---- topics, sessions, contents ----

    static final class Topic {
        final String uid = "topic-" + UUID.randomUUID();
        String roomUid;
        /** The sync_topic log: each entry is one {kind: item} object. */
        final List<String> feed = new ArrayList<>();
    }

    static final class Session {
        final String uid = "session-" + UUID.randomUUID();
        String topicUid;
        String type;
        String ownerUid;
        final Set<String> received = new LinkedHashSet<>();
        final Set<String> viewed = new LinkedHashSet<>();
    }

    static final class Content {
        final String uid = "content-" + UUID.randomUUID();
        String ownerUid;
        String topicUid;
        String ctype;
        long csize;
        boolean isPublic;
        boolean complete;

        String key() {
            return uid;
        }
    }

    private JSONObject createContent(Account me, JSONObject p) throws RpcError, JSONException {
        Content content = new Content();
        content.ownerUid = me.uid;
        if (p.has("topic_uid")) {
            Topic topic = topics.get(p.getString("topic_uid"));
            if (topic == null) throw new RpcError(303, "topic does not exist");
            member(me, topic.roomUid);
            content.topicUid = topic.uid;
        }
        content.ctype = p.getString("ctype");
        content.csize = p.optLong("csize");
        content.isPublic = p.optBoolean("is_public");
        contents.put(content.uid, content);
        JSONObject result = new JSONObject().put("uid", content.uid);
        if (content.isPublic) result.put("public_id", content.uid.substring("content-".length()));
        return result;
    }

    private Content ownContent(Account me, String uid) throws RpcError {
        Content content = contents.get(uid);
        if (content == null || !content.ownerUid.equals(me.uid)) throw new RpcError(313, "content does not exist");
        return content;
    }

    private JSONObject completeContent(Account me, String uid) throws RpcError, JSONException {
        Content content = ownContent(me, uid);
        if (!files.containsKey(content.key())) throw new RpcError(310, "content was not uploaded");
        if (!content.complete) {
            content.complete = true;
            if (content.topicUid != null) addDownload(topics.get(content.topicUid), content);
        }
        return new JSONObject().put("uid", content.uid);
    }

    private String downloadUrl(String uid) throws RpcError {
        Content content = contents.get(uid);
        if (content == null || !content.complete) throw new RpcError(313, "content does not exist");
        return url + "files/" + content.key();
    }

    private void addDownload(Topic topic, Content content) throws JSONException {
        topic.feed.add(new JSONObject().put("download", new JSONObject().put("uid", content.uid)
                .put("type", content.ctype).put("czise", content.csize)).toString());
    }

    /**
     * create_session_<type>: params root and sessions. root names the room: {room: <RoomR.getJson>,
     * track: <local room uid>} for a new room, {room_uid} for a known one, or rooms: [either of those,
     * each with an optional session_tracking_id for its copy]. Each session is kept as sent, in a new
     * topic (tracking_id from its topic_tracking_id) or in its topic_uid; its pov and context objects
     * become the topic's pov_<type> and context_image items, and contents it names by uid go to the
     * topic as downloads.
     */
    private Object createSessions(Account me, String method, JSONObject p) throws RpcError, JSONException {
        boolean invitation = method.equals("web_inv");
        String type = invitation ? "web" : method;
        JSONObject root = p.getJSONObject("root");
        JSONArray sessionList = p.getJSONArray("sessions");
        JSONArray targets = root.optJSONArray("rooms");
        if (targets == null) targets = new JSONArray().put(root);
        JSONArray results = new JSONArray();
        for (int r = 0; r < targets.length(); r++) {
            JSONObject target = targets.getJSONObject(r);
            Room room;
            boolean newRoom = target.has("room");
            if (newRoom) room = newRoom(me, target.getJSONObject("room"), target.optString("track"), invitation);
            else room = member(me, target.getString("room_uid"));
            for (int s = 0; s < sessionList.length(); s++) {
                JSONObject sent = new JSONObject(sessionList.getJSONObject(s).toString());
                // The app names the topic and tracks its session once, in root.
                if (!sent.has("topic_uid") && root.has("topic_uid")) sent.put("topic_uid", root.getString("topic_uid"));
                if (!sent.has("tracking_id") && target.has("track")) sent.put("tracking_id", target.getString("track"));
                if (r > 0 && target.has("session_tracking_id")) sent.put("tracking_id", target.getString("session_tracking_id"));
                results.put(createSession(me, room, newRoom, type, sent, invitation));
            }
            room.mtime = System.currentTimeMillis();
        }
        return results.length() == 1 ? results.getJSONObject(0) : results;
    }

    private JSONObject createSession(Account me, Room room, boolean newRoom, String type, JSONObject sent, boolean invitation) throws RpcError, JSONException {
        long now = System.currentTimeMillis();
        String ctime = date(now);
        Topic topic = sent.has("topic_uid") ? topics.get(sent.getString("topic_uid")) : null;
        if (sent.has("topic_uid") && (topic == null || !topic.roomUid.equals(room.uid))) throw new RpcError(303, "topic does not exist");
        JSONObject created = new JSONObject();
        if (topic == null) {
            topic = new Topic();
            topic.roomUid = room.uid;
            topics.put(topic.uid, topic);
            room.feed.add(new String[] {"add", new JSONObject().put("topic", new JSONObject().put("uid", topic.uid)
                    .put("tracking_id", sent.optString("topic_tracking_id")).put("owner_uid", me.uid).put("ctime", ctime)).toString()});
            created.put("topic", new JSONObject().put("uid", topic.uid).put("room_uid", room.uid)).put("topic_uid", topic.uid);
        }
        if (newRoom) created.put("room", new JSONObject().put("uid", room.uid).put("ctime", date(room.ctime)).put("mtime", ctime));

        // contents the session names by uid now belong to the topic
        for (Content content : contents.values()) {
            if (content.ownerUid.equals(me.uid) && content.topicUid == null && sent.toString().contains("\"" + content.uid + "\"")) {
                content.topicUid = topic.uid;
                if (content.complete) addDownload(topic, content);
            }
        }
        Session session = new Session();
        session.topicUid = topic.uid;
        session.type = type;
        session.ownerUid = me.uid;
        sessions.put(session.uid, session);

        JSONObject context = sent.optJSONObject("context");
        if (context != null && context.has("content_uid")) {
            String contextUid = "context-" + UUID.randomUUID();
            topic.feed.add(new JSONObject().put("context_image", new JSONObject(context.toString()).put("uid", contextUid)
                    .put("room_uid", room.uid).put("topic_uid", topic.uid).put("owner_uid", me.uid).put("ctime", ctime)).toString());
            created.put("context", new JSONObject().put("uid", contextUid));
            context.put("context_uid", contextUid);
        }
        JSONObject pov = sent.optJSONObject("pov");
        if (pov == null && sent.optJSONArray("povs") != null) pov = sent.getJSONArray("povs").optJSONObject(0);
        String povUid = null;
        if (pov != null) {
            povUid = "pov-" + UUID.randomUUID();
            JSONObject povItem = new JSONObject(pov.toString()).put("uid", povUid).put("topic_uid", topic.uid)
                    .put("owner_uid", me.uid).put("ctime", ctime).put("api_version", 2);
            if (context != null && context.has("context_uid")) povItem.put("context_uid", context.getString("context_uid"));
            topic.feed.add(new JSONObject().put("pov_" + (type.equals("image") ? "image" : "web"), povItem).toString());
            created.put("povs", new JSONArray().put(new JSONObject().put("uid", povUid)));
        }
        JSONObject item = new JSONObject(sent.toString()).put("uid", session.uid).put("topic_uid", topic.uid)
                .put("room_uid", room.uid).put("owner_uid", me.uid).put("ctime", ctime).put("type", type);
        if (povUid != null) item.put("pov_uid", povUid);
        // The app reads a session's content from its groups: the element it sent is its one group.
        JSONObject group = new JSONObject(sent.toString());
        if (povUid != null) group.put("pov_uid", povUid);
        item.put("groups", new JSONArray().put(group));
        topic.feed.add(new JSONObject().put("session_" + type, item).toString());

        JSONObject result = new JSONObject().put("tracking_id", sent.optString("tracking_id")).put("uid", session.uid)
                .put("ctime", ctime).put("topic_uid", topic.uid).put("new", created);
        if (invitation) result.put("dops", new JSONObject().put("use_private_invitation", invitationDop(room).getString("url")));
        return result;
    }

    /** notify_session_<type>_reception and notify_session_<type>_view: a view needs a reception first. */
    private JSONObject notifySession(Account me, String method, JSONObject p) throws RpcError, JSONException {
        Session session = sessions.get(p.getString("session_uid"));
        if (session == null) throw new RpcError(306, "session does not exist");
        Topic topic = topics.get(session.topicUid);
        member(me, topic.roomUid);
        String type = method.substring("notify_session_".length(), method.lastIndexOf('_'));
        boolean view = method.endsWith("_view");
        if (view && !session.received.contains(me.uid)) throw new RpcError(350, "session was not received");
        if ((view ? session.viewed : session.received).add(me.uid)) {
            // the log's spelling of reception is the app's: "recieved"
            topic.feed.add(new JSONObject().put("session_" + type + (view ? "_view" : "_recieved"), new JSONObject()
                    .put("session_uid", session.uid).put("owner_uid", me.uid).put("ctime", date(System.currentTimeMillis()))).toString());
        }
        return new JSONObject();
    }

    /** The app's date form, read by DateUtils.convertToDate: GMT, six fraction digits holding the milliseconds. */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis)) + String.format(Locale.ROOT, ".%06d", millis % 1000);
    }
}
