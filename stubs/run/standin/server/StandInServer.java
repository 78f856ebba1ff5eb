// Stand-in for the app's backend (the server behind NetWorks.NetService): a small HTTP server on
// 127.0.0.1 that does the real envelope work and answers each path from its in-memory State.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * The stand-in backend. {@link #start()} runs one per JVM (class loader) and points the app's
 * setting {@code youyi.server} at it. Each job's paths live in a class of its own (an {@link Area})
 * that registers them with {@link #on(String, Handler)}; list that class in {@link #AREAS}.
 */
public final class StandInServer {
    /** The areas of paths, one class each. */
    private static final Area[] AREAS = {new LoginPaths(), new ScreensPaths2(), new OcrPaths(),
            new ScreensPaths1(), new PosPaths(), new OnboardingPaths(), new WalletPaths(),
            new NfcPaths(), new LifePaths(), new MinePaths(), new TradePaths()};

    /** One area of paths; install() registers them with on(). */
    public interface Area {
        void install(StandInServer server);
    }

    /** Answers one path from the request and the state. */
    public interface Handler {
        Reply handle(Req req);
    }

    /** Answers a path the app calls without the envelope (the card-OCR service): JSON in, JSON out. */
    public interface PlainHandler {
        Map<String, Object> handle(JsonObject body);
    }

    private static StandInServer running;

    public final State state = new State();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, PlainHandler> plainHandlers = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final String baseUrl;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        for (Area area : AREAS) {
            area.install(this);
        }
    }

    /** Starts the server once, sets System properties youyi.server and youyi.ocr to it and returns its base URL. */
    public static synchronized String start() {
        if (running == null) {
            try {
                StandInServer server = new StandInServer();
                // HttpServer's dispatcher thread inherits this daemon flag, so it never keeps a run alive.
                Thread starter = new Thread(server.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = server;
                System.out.println("[stand-in] server at " + server.baseUrl);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("youyi.server", running.baseUrl);
        System.setProperty("youyi.ocr", running.baseUrl);
        return running.baseUrl;
    }

    /** The running server (started if need be). */
    public static StandInServer get() {
        start();
        return running;
    }

    /** The last SMS code the server sent to mobile (also printed on stdout), or null. */
    public static String lastSmsCode(String mobile) {
        return get().state.lastSmsCode(mobile);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Registers the handler of a POST path of NetService. */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Registers the handler of the GET requests under a path prefix (files the app downloads). */
    public void onGet(String prefix, HttpHandler handler) {
        http.createContext(prefix, handler);
    }

    /** Registers the handler of a path called without the envelope. */
    public void onPlain(String path, PlainHandler handler) {
        plainHandlers.put(path, handler);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> reply;
        try {
            JsonObject body = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            if ("/v5.1/dxy/getClientPrivateKey".equals(path)) {
                reply = clientKey(body);
            } else if (plainHandlers.containsKey(path)) {
                reply = plainHandlers.get(path).handle(body);
            } else if (handlers.containsKey(path)) {
                reply = signed(path, body);
            } else {
                System.out.println("[stand-in] no handler for " + path);
                send(ex, 404, "{\"message\":\"no such path\"}");
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, gson.toJson(Reply.obj("message", String.valueOf(e))));
            return;
        }
        send(ex, 200, gson.toJson(reply));
    }

    /**
     * Issues the device a client SM2 key pair: masterKey is the SM2-encrypted 32-hex SM4 key, sign
     * is SM4(deviceNo) under it; the reply carries SM4(client private key hex) under masterKey.
     */
    private Map<String, Object> clientKey(JsonObject body) {
        String deviceNo = text(body, "deviceNo");
        String masterKey = Sm.sm2Decrypt(text(body, "masterKey"));
        if (deviceNo == null || masterKey == null || !masterKey.matches("[0-9A-Fa-f]{32}")
                || !deviceNo.equals(Sm.sm4Decrypt(text(body, "sign"), masterKey))) {
            return Reply.obj("code", Reply.BAD_KEY, "message", "设备认证失败");
        }
        AsymmetricCipherKeyPair pair = Sm.newKeyPair();
        state.devices.put(deviceNo, (ECPublicKeyParameters) pair.getPublic());
        String privateHex = String.format("%064X", ((ECPrivateKeyParameters) pair.getPrivate()).getD());
        return Reply.obj("code", Reply.OK, "message", "成功",
                "data", Reply.obj("key", Sm.sm4Encrypt(privateHex, masterKey)));
    }

    /** Checks the envelope of a signed request (NetWorks' *ToJsonBody), runs the path's handler. */
    private Map<String, Object> signed(String path, JsonObject body) {
        String deviceNo = text(body, "deviceNo");
        String sessionId = text(body, "sessionId");
        String reqData = text(body, "reqData");
        ECPublicKeyParameters clientKey = deviceNo == null ? null : state.devices.get(deviceNo);
        // The text NetWorks signs: deviceNo [+ sessionId] [+ reqData] + appVersion + "1".
        String signed = deviceNo + (sessionId == null ? "" : sessionId) + (reqData == null ? "" : reqData)
                + text(body, "appVersion") + "1";
        String plain = reqData == null ? "{}" : Sm.sm2Decrypt(reqData);
        if (clientKey == null || !Sm.verify(clientKey, signed, text(body, "sign")) || plain == null) {
            return envelope(Reply.fail(Reply.BAD_KEY, "签名验证失败，请重试"), null);
        }
        State.Merchant merchant = sessionId == null ? null : state.sessions.get(sessionId);
        if (sessionId != null && merchant == null) {
            return envelope(Reply.fail(Reply.BAD_SESSION, "登录信息已失效或已在其他设备登录"), null);
        }
        Reply reply;
        try {
            reply = handlers.get(path).handle(new Req(path, deviceNo, sessionId, text(body, "token"),
                    JsonParser.parseString(plain).getAsJsonObject(), merchant));
        } catch (Reply.Refused e) {
            reply = e.reply;
        }
        return envelope(reply, clientKey);
    }

    /** CommonData {code, message, data}: data is the payload JSON SM2-encrypted for the client key. */
    private Map<String, Object> envelope(Reply reply, ECPublicKeyParameters clientKey) {
        Map<String, Object> out = Reply.obj("code", reply.code, "message", reply.message);
        if (reply.data != null) {
            out.put("data", Sm.sm2Encrypt(clientKey, gson.toJson(reply.data)));
        }
        return out;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
