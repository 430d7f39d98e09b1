// Stand-in for the game's servers: the mobile config host (lct.gameapp.example/mobile/config), the
// login hosts (lct.playhub.example: applaunching, u/locate, v2/u/locate, v2/u/rsa/public/key,
// device/age/signals), the game's API host that locate hands out (v4/purchase/...), the log
// gateway (logGatewayDomain/client-log/...) and the sound pack host (assetBaseUrl + path).
// A small HTTP server on loopback that answers from what it is sent: it makes a_l_skey values,
// sign-in tokens and order ids, holds the accounts it was told of or made, makes its own RSA key
// pair for the email password, keeps the log lines and every request, serves the config from a
// data file and sound packs from a folder. client() gives the app an HTTP client that reaches it
// under the app's own host names.
package gameserver;

import com.cydavan.modules.login.api.LoginProperty;
import com.cydavan.modules.utils.SecurityUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class GameServerStandIn {
    /** The default config data file, relative to the project directory. */
    public static final String DEFAULT_CONFIG = "stubs/gameserver/mobile-config.json";
    /** The game's API host that a successful locate hands out as "domain". */
    public static final String GAME_DOMAIN = "https://api.playhub.example";

    private static final String GUEST = LoginProperty.PROVIDER_GUEST;
    private static final int PENDING = 2; // purchaseState of a Play purchase not yet paid

    private static final class Account {
        final String id;
        String passwordHash;
        String keepToken;
        boolean hasPurchased;

        Account(String id) {
            this.id = id;
        }
    }

    private static final class Order {
        final String uuid;
        final Account account;
        final String productId;
        String status = "Prepared";
        String purchaseId;

        Order(String uuid, Account account, String productId) {
            this.uuid = uuid;
            this.account = account;
            this.productId = productId;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final KeyPair keyPair;
    private final String kid;
    private Path configFile;
    private Path soundDir;
    private long nextAccountId = 100001;

    private final List<ReceivedRequest> requests = new ArrayList<>();
    private final List<String> logLines = new ArrayList<>();
    private final Map<String, ArrayDeque<Reply>> nextAnswers = new HashMap<>();
    private final Map<String, String> alsKeys = new HashMap<>();          // a_l_skey -> udid
    private final Map<String, Account> accounts = new HashMap<>();        // provider:login -> account
    private final Map<String, Account> keepTokens = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Account> deviceAccounts = new HashMap<>();  // udid -> last signed-in account
    private final Map<String, String> ageSignals = new HashMap<>();       // udid -> raw age-signal JSON
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Double> productCosts = new HashMap<>();      // product id -> USD price

    /**
     * @param configFile the JSON the config request is answered with (read on each request)
     * @param soundDir   the folder sound packs are served from: GET host/a/b.dat gives soundDir/a/b.dat
     */
    public GameServerStandIn(Path configFile, Path soundDir) throws IOException {
        this.configFile = configFile;
        this.soundDir = soundDir;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        kid = newToken(8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        server.createContext("/", this::handle);
    }

    public GameServerStandIn() throws IOException {
        this(Paths.get(DEFAULT_CONFIG), null);
    }

    public GameServerStandIn start() {
        server.start();
        return this;
    }

    /** Stops the server (its dispatcher thread keeps the JVM alive until then). */
    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void setConfigFile(Path configFile) {
        this.configFile = configFile;
    }

    public synchronized void setSoundDir(Path soundDir) {
        this.soundDir = soundDir;
    }

    /** An email account that email sign-in can use; the password is kept only as the app hashes it. */
    public synchronized void addEmailAccount(String email, String password) {
        Account account = accounts.computeIfAbsent("Email:" + email, k -> newAccount());
        account.passwordHash = SecurityUtils.encryptMD5SaltedHash(password);
    }

    /** A product the store sells, with its USD price; a completed purchase of it reports that cost. */
    public synchronized void addProduct(String productId, double cost) {
        productCosts.put(productId, cost);
    }

    /** A test's own answer for the next request to path (e.g. "/mobile/config"); queued answers go first. */
    public synchronized void answerNext(String path, int code, String body) {
        nextAnswers.computeIfAbsent(path, k -> new ArrayDeque<>())
                .add(new Reply(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Every request received so far, oldest first. */
    public synchronized List<ReceivedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** The log lines the log gateway received, one JSON object each. */
    public synchronized List<String> logLines() {
        return new ArrayList<>(logLines);
    }

    /** The raw age-signal JSON last sent for a udid (as the app sent the udid), or null. */
    public synchronized String ageSignals(String udid) {
        return ageSignals.get(udid);
    }

    /** An HTTP client that reaches this server under the app's host names. */
    public OkHttpClient client() {
        return client(new OkHttpClient());
    }

    /**
     * base (e.g. the app's own client, keeping its timeouts, interceptors and cookie jar) changed to
     * reach this server: every host resolves to 127.0.0.1 and each request goes as plain HTTP to
     * port(), with the Host header of its original URL.
     */
    public OkHttpClient client(OkHttpClient base) {
        final int port = port();
        return base.newBuilder()
                .dns(hostname -> Collections.singletonList(
                        InetAddress.getByAddress(hostname, new byte[]{127, 0, 0, 1})))
                .proxy(Proxy.NO_PROXY)
                .connectionSpecs(Collections.singletonList(ConnectionSpec.CLEARTEXT))
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url();
                    String host = request.header("Host");
                    if (host == null) {
                        host = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
                    }
                    return chain.proceed(request.newBuilder()
                            .url(url.newBuilder().scheme("http").port(port).build())
                            .header("Host", host)
                            .build());
                })
                .build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, new ArrayList<>(v)));
            ReceivedRequest request = new ReceivedRequest(exchange.getRequestMethod(),
                    exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), headers, body);
            reply = answer(request);
        } catch (Exception e) {
            reply = json(500, fail(e.toString()));
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply answer(ReceivedRequest request) throws Exception {
        requests.add(request);
        ArrayDeque<Reply> queued = nextAnswers.get(request.path);
        if (queued != null && !queued.isEmpty()) {
            return queued.poll();
        }
        String path = request.path;
        if (path.startsWith("/client-log/") && request.method.equals("POST")) {
            for (String line : request.body.split("\n")) {
                if (!line.trim().isEmpty()) {
                    logLines.add(line);
                }
            }
            return json(200, success());
        }
        Map<String, String> form = request.form();
        switch (path) {
            case "/mobile/config":
                return config();
            case "/applaunching":
                return appLaunching(form);
            case "/u/locate":
            case "/v2/u/locate":
                return locate(form);
            case "/v2/u/rsa/public/key":
                return publicKey();
            case "/device/age/signals":
                return ageSignals(form);
            case "/v4/purchase/mobile/prepare":
                return prepare(form);
            case "/v4/purchase/mobile/success":
                return purchaseSuccess(form);
            case "/v4/purchase/fail":
                return closeOrder(form, "Failed");
            case "/v4/purchase/cancel":
                return closeOrder(form, "Cancelled");
            case "/v4/purchase/cancelAll":
                return cancelAll(form);
            default:
                return request.method.equals("GET") ? soundFile(path) : json(404, fail("NOT_FOUND"));
        }
    }

    private Reply config() throws IOException {
        if (configFile == null || !Files.isRegularFile(configFile)) {
            return json(404, fail("NOT_FOUND"));
        }
        return new Reply(200, "application/json; charset=utf-8", Files.readAllBytes(configFile));
    }

    private Reply appLaunching(Map<String, String> form) {
        String udid = form.get("udid");
        if (isBlank(udid)) {
            return json(400, fail("INVALID_UDID"));
        }
        String key = newToken(16);
        alsKeys.put(key, udid);
        JsonObject reply = new JsonObject();
        reply.addProperty("a_l_skey", key);
        return json(200, reply);
    }

    private Reply publicKey() {
        JsonObject data = new JsonObject();
        data.addProperty("public_key", hex(keyPair.getPublic().getEncoded()));
        data.addProperty("kid", kid);
        return withData(data);
    }

    private Reply locate(Map<String, String> form) {
        String provider = form.get("provider");
        String udid = form.get("udid");
        if (!isBlank(form.get("eudid"))) {
            udid = decrypt(form.get("eudid"));
            if (udid == null) {
                return json(200, fail("INVALID_UDID"));
            }
        }
        Account account;
        String keepToken = null;
        if (GUEST.equals(provider)) {
            if (isBlank(udid)) {
                return json(200, fail("INVALID_UDID"));
            }
            account = accounts.computeIfAbsent(GUEST + ":" + udid, k -> newAccount());
        } else if ("Email".equals(provider)) {
            if (form.containsKey("login_keep_token")) {
                account = keepTokens.get(form.get("login_keep_token"));
                if (account == null) {
                    JsonObject expired = success();
                    expired.addProperty("message", "TOKEN_EXPIRED");
                    return json(200, expired);
                }
            } else {
                if (!kid.equals(form.get("kid"))) {
                    return json(200, fail("INVALID_KEY"));
                }
                String sent = decrypt(form.get("password"));
                String hash = null;
                try {
                    hash = new String(Base64.getDecoder().decode(sent.replace('.', '=')), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.toString();
                }
                account = accounts.get("Email:" + form.get("email"));
                if (account == null || hash == null || !hash.equals(account.passwordHash)) {
                    return json(200, fail("INVALID_EMAIL_OR_PASSWORD"));
                }
            }
            if (account.keepToken == null) {
                account.keepToken = newToken(24);
                keepTokens.put(account.keepToken, account);
            }
            keepToken = account.keepToken;
        } else if ("Facebook".equals(provider)) {
            String token = form.containsKey("fbAccessToken") ? form.get("fbAccessToken") : form.get("access_token");
            if (isBlank(token) || isBlank(form.get("fbId"))) {
                return json(200, fail("INVALID_TOKEN"));
            }
            account = accounts.computeIfAbsent("Facebook:" + form.get("fbId"), k -> newAccount());
        } else if ("Google".equals(provider)) {
            if (isBlank(form.get("access_token")) || isBlank(form.get("email"))) {
                return json(200, fail("INVALID_TOKEN"));
            }
            account = accounts.computeIfAbsent("Google:" + form.get("email"), k -> newAccount());
        } else {
            return json(200, fail("INVALID_PROVIDER"));
        }
        String accessToken = newToken(24);
        accessTokens.put(accessToken, account);
        if (!isBlank(udid)) {
            deviceAccounts.put(udid, account);
        }
        JsonObject reply = success();
        reply.addProperty("domain", GAME_DOMAIN);
        reply.addProperty("provider", provider);
        reply.addProperty("login_access_token", accessToken);
        if (keepToken != null) {
            reply.addProperty("login_keep_token", keepToken);
        }
        return json(200, reply);
    }

    private Reply ageSignals(Map<String, String> form) {
        String udid = alsKeys.get(form.get("a_l_skey"));
        if (udid == null) {
            return json(401, fail("INVALID_SKEY"));
        }
        String raw = form.get("rawResponse");
        if (isBlank(raw)) {
            return json(400, fail("EMPTY_DATA"));
        }
        ageSignals.put(udid, java.net.URLDecoder.decode(raw, StandardCharsets.UTF_8));
        return json(200, success());
    }

    private Reply prepare(Map<String, String> form) {
        Account account = deviceAccounts.get(form.get("udid"));
        if (account == null) {
            return json(401, fail("NOT_SIGNED_IN"));
        }
        if (isBlank(form.get("productId"))) {
            return json(400, fail("INVALID_PRODUCT"));
        }
        Order order = new Order(UUID.randomUUID().toString(), account, form.get("productId"));
        orders.put(order.uuid, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderUuid", order.uuid);
        data.addProperty("productId", order.productId);
        data.addProperty("obfuscatedAccountId", account.id);
        data.addProperty("obfuscatedProfileId", order.uuid);
        return withData(data);
    }

    private Reply purchaseSuccess(Map<String, String> form) {
        JsonElement receiptJson = null;
        try {
            receiptJson = JsonParser.parseString(form.get("receipt"));
        } catch (Exception e) {
            e.toString();
        }
        if (receiptJson == null || !receiptJson.isJsonObject() || receiptJson.getAsJsonObject().size() == 0) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "empty_receipt");
            return json(400, reply);
        }
        JsonObject receipt = receiptJson.getAsJsonObject();
        String sku = text(receipt, "sku");
        String purchaseId = text(receipt, "purchaseId");
        Order order = orders.get(form.get("orderUuid"));
        if (order == null) {
            // A purchase sent again without its order id: the order of this purchase, else the
            // account's open order for the product, else a new order.
            Account account = deviceAccounts.get(form.get("udid"));
            if (account == null) {
                return json(401, fail("NOT_SIGNED_IN"));
            }
            for (Order o : orders.values()) {
                if (o.account == account && purchaseId != null && purchaseId.equals(o.purchaseId)) {
                    order = o;
                }
            }
            for (Order o : orders.values()) {
                if (order == null && o.account == account && o.status.equals("Prepared")
                        && o.productId.equals(sku)) {
                    order = o;
                }
            }
            if (order == null) {
                order = new Order(UUID.randomUUID().toString(), account, sku);
                orders.put(order.uuid, order);
            }
        }
        boolean pending = receipt.has("purchaseState") && receipt.get("purchaseState").getAsInt() == PENDING;
        boolean firstTime = false;
        if (!order.status.equals("Completed")) {
            order.purchaseId = purchaseId;
            order.status = pending ? "Delayed" : "Completed";
            if (!pending) {
                firstTime = !order.account.hasPurchased;
                order.account.hasPurchased = true;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderUuid", order.uuid);
        data.addProperty("productId", order.productId);
        data.addProperty("order_status", order.status);
        data.addProperty("firstTimePurchase", firstTime);
        if (productCosts.containsKey(order.productId)) {
            data.addProperty("cost", productCosts.get(order.productId));
        }
        if (receipt.has("signedData") && receipt.get("signedData").isJsonObject()) {
            data.add("processorReceipt", receipt.get("signedData"));
        }
        return withData(data);
    }

    private Reply closeOrder(Map<String, String> form, String status) {
        Order order = orders.get(form.get("orderUuid"));
        if (order == null) {
            return json(400, fail("ORDER_NOT_FOUND"));
        }
        if (order.status.equals("Prepared")) {
            order.status = status;
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderUuid", order.uuid);
        data.addProperty("order_status", order.status);
        return withData(data);
    }

    private Reply cancelAll(Map<String, String> form) {
        Account account = deviceAccounts.get(form.get("udid"));
        if (account == null) {
            return json(401, fail("NOT_SIGNED_IN"));
        }
        int cancelled = 0;
        for (Order order : orders.values()) {
            if (order.account == account && order.status.equals("Prepared")) {
                order.status = "Cancelled";
                cancelled++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("cancelled", cancelled);
        return withData(data);
    }

    private Reply soundFile(String path) throws IOException {
        if (soundDir != null) {
            Path dir = soundDir.toAbsolutePath().normalize();
            Path file = dir.resolve(path.substring(1)).normalize();
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                return new Reply(200, "application/octet-stream", Files.readAllBytes(file));
            }
        }
        return json(404, fail("NOT_FOUND"));
    }

    private Account newAccount() {
        return new Account(String.valueOf(nextAccountId++));
    }

    // Decrypts what the app encrypted with the served public key (SecurityUtils.encryptRSA), or null.
    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("message", message);
        return o;
    }

    // 200 {"status":"success","data":data}
    private static Reply withData(JsonObject data) {
        JsonObject reply = success();
        reply.add("data", data);
        return json(200, reply);
    }

    private static Reply json(int code, JsonObject body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
