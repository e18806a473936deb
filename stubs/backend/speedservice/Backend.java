/*
 * Stand-in for the UltraSpeed backend (api.speedservice.example), which can't be had here: a small
 * HTTP server on a loopback port, with devices kept in memory, answering what ConnectUtil calls.
 * It checks X-middle-signature by rebuilding it as HttpDataConn makes it, logs each request with
 * its status, and also listens as the proxy that LocalVpnService opens its session to.
 *
 * A new device has no time left (expire_in = now); time comes only from a paid order, a restored
 * receipt or a watched ad. Errors answer a non-2xx status with an HttpErrorParser key as body.
 * Bodies are gzipped when the request accepts gzip, as the app's requests do.
 */
package speedservice;

import com.gm.ultraspeed.constant.NetWorkParam;
import com.gm.ultraspeed.util.NetWorkUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class Backend implements Closeable {

    /** What each subscription adds, in seconds. */
    public static final Map<String, Long> PRODUCT_SECONDS = new HashMap<>();

    static {
        PRODUCT_SECONDS.put("ultraspeed_year", 365L * 24 * 3600);
        PRODUCT_SECONDS.put("ultraspeed_half_year", 182L * 24 * 3600);
        PRODUCT_SECONDS.put("ultraspeed_quarter", 91L * 24 * 3600);
        PRODUCT_SECONDS.put("ultraspeed_month", 30L * 24 * 3600);
    }

    /** Each request as "METHOD api status", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** device_id to push token, and the comments sent ("star:comment"). */
    public final Map<String, String> pushTokens = new HashMap<>();
    public final List<String> comments = new CopyOnWriteArrayList<>();
    /** Bodies a test has the backend answer (200) instead of its own, by "METHOD api". */
    public final Map<String, String> replies = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ServerSocket proxy;
    private final List<Socket> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, Map<String, String>> receipts = new HashMap<>();

    private Backend() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        proxy = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        Thread acceptor = new Thread(this::acceptSessions, "backend-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static Backend start() throws IOException {
        return new Backend();
    }

    /** The base URL to give the app as ultraspeed.server. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    /** A copy of the device's record, or null for an unknown id. */
    public synchronized Map<String, String> device(String deviceId) {
        Map<String, String> device = devices.get(deviceId);
        return device == null ? null : new HashMap<>(device);
    }

    /** The device's paid time runs out now. */
    public synchronized void expire(String deviceId) {
        devices.get(deviceId).put("expire_in", String.valueOf(now()));
    }

    /** The device gets a new name. */
    public synchronized void rename(String deviceId, String name) {
        devices.get(deviceId).put("device_name", name);
    }

    /** Proxy sessions that are open. */
    public int sessionCount() {
        return sessions.size();
    }

    /** Ends every proxy session, as a proxy going away would. */
    public void dropSessions() {
        for (Socket session : sessions) {
            closeQuietly(session);
        }
    }

    @Override
    public void close() {
        http.stop(0);
        closeQuietly(proxy);
        dropSessions();
    }

    private void acceptSessions() {
        while (!proxy.isClosed()) {
            try {
                final Socket session = proxy.accept();
                sessions.add(session);
                Thread holder = new Thread(() -> {
                    try (InputStream in = session.getInputStream()) {
                        while (in.read() >= 0) {
                            // the relay's traffic is not handled by this stand-in
                        }
                    } catch (IOException e) {
                        // the session was dropped
                    } finally {
                        sessions.remove(session);
                    }
                }, "backend-session");
                holder.setDaemon(true);
                holder.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String api = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(method.equals("GET")
                ? exchange.getRequestURI().getRawQuery()
                : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String call = method + " " + api;
        String reply = replies.get(call);
        Object[] answer;
        if (!signatureMatches(exchange, method, api, params)) {
            answer = error(401, "invalid_signature");
        } else if (reply != null) {
            answer = ok(reply);
        } else {
            synchronized (this) {
                answer = route(call, params);
            }
        }
        int status = (Integer) answer[0];
        byte[] body = (answer[1] instanceof String ? (String) answer[1] : gson.toJson(answer[1])).getBytes(StandardCharsets.UTF_8);
        requests.add(call + " " + status);
        System.out.println("backend: " + method + " /" + api + " -> " + status);
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object[] route(String call, Map<String, String> p) {
        if (call.equals("GET device")) {
            return registerDevice(p.get("udid"), p.get("device_type"));
        }
        Map<String, String> device = devices.get(p.get("device_id"));
        if (device == null) {
            return error(404, "device_not_register");
        }
        switch (call) {
            case "GET user":
                return ok(userInfo(device));
            case "GET server":
                if (expired(device)) {
                    return error(403, "user_expired");
                }
                device.put("server_pass", UUID.randomUUID().toString().substring(0, 8));
                Map<String, String> server = new LinkedHashMap<>();
                server.put("device_id", device.get("device_id"));
                server.put("uid", device.get("uid"));
                server.put("hostname", proxy.getInetAddress().getHostAddress());
                server.put("server_id", "1");
                server.put("server_port", String.valueOf(proxy.getLocalPort()));
                server.put("server_pass", device.get("server_pass"));
                return ok(server);
            case "POST server":
                if (!"1".equals(p.get("server_id"))) {
                    return error(400, "unavail_server_id");
                }
                if (!String.valueOf(proxy.getLocalPort()).equals(p.get("server_port"))) {
                    return error(400, "unavail_server_port");
                }
                if (!p.get("server_pass").equals(device.get("server_pass"))) {
                    return error(400, "unavail_server_pass");
                }
                device.put("connected", "1");
                return ok(device);
            case "PUT server":
                device.put("connected", "0");
                return ok(device);
            case "POST preorder":
                return preorder(device, p.get("pay_type"), p.get("product"));
            case "POST order":
                return payOrder(device, orders.get(p.get("order_id")), p.get("product"), p.get("receipt"));
            case "POST android_receipt":
                return restoreReceipt(device, receipts.get(p.get("receipt")), p.get("product"));
            case "POST adtime":
                addTime(device, Long.parseLong(p.get("time")));
                return ok(device);
            case "POST push_token":
                pushTokens.put(device.get("device_id"), p.get("push_token"));
                return ok(new HashMap<>());
            case "POST commit":
                comments.add(p.get("star") + ":" + p.get("commit"));
                return ok(new HashMap<>());
            default:
                return error(404, "not_found");
        }
    }

    private Object[] registerDevice(String udid, String deviceType) {
        if (udid == null || udid.isEmpty()) {
            return error(400, "unavail_udid");
        }
        if (!"2".equals(deviceType)) {
            return error(400, "unavail_device_type");
        }
        for (Map<String, String> device : devices.values()) {
            if (device.get("UDID").equals(udid)) {
                return ok(device);
            }
        }
        int n = devices.size() + 1;
        Map<String, String> device = new LinkedHashMap<>();
        device.put("device_id", String.valueOf(1000 + n));
        device.put("uid", String.valueOf(5000 + n));
        device.put("device_name", String.format("USER%05d", n));
        device.put("UDID", udid);
        device.put("device_type", deviceType);
        device.put("buyed", "0");
        device.put("connected", "0");
        device.put("trial", "0");
        device.put("expire_in", String.valueOf(now()));
        devices.put(device.get("device_id"), device);
        return ok(device);
    }

    private Object[] preorder(Map<String, String> device, String payType, String product) {
        if (!"2".equals(payType)) {
            return error(400, "unavail_channel");
        }
        if (!PRODUCT_SECONDS.containsKey(product)) {
            return error(400, "unknown_product");
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("order_id", "order-" + (orders.size() + 1));
        order.put("uid", device.get("uid"));
        order.put("device_id", device.get("device_id"));
        order.put("pay_type", payType);
        order.put("product", product);
        order.put("status", "0");
        order.put("create_time", String.valueOf(now()));
        order.put("update_time", order.get("create_time"));
        orders.put(order.get("order_id"), order);
        return ok(order);
    }

    private Object[] payOrder(Map<String, String> device, Map<String, String> order, String product, String receipt) {
        if (order == null || !order.get("device_id").equals(device.get("device_id"))
                || !order.get("product").equals(product) || !"0".equals(order.get("status"))
                || receipt == null || receipt.isEmpty()) {
            return error(400, "invalid_order");
        }
        order.put("status", "1");
        order.put("update_time", String.valueOf(now()));
        addTime(device, PRODUCT_SECONDS.get(product));
        device.put("buyed", "1");
        order.put("paid_until", device.get("expire_in"));
        receipts.put(receipt, order);
        return ok(device);
    }

    private Object[] restoreReceipt(Map<String, String> device, Map<String, String> order, String product) {
        if (order == null || !order.get("product").equals(product)) {
            return error(400, "invalid_receipt");
        }
        long paidUntil = Long.parseLong(order.get("paid_until"));
        if (!expiresNever(device) && paidUntil > Long.parseLong(device.get("expire_in"))) {
            device.put("expire_in", String.valueOf(paidUntil));
        }
        device.put("buyed", "1");
        return ok(device);
    }

    private void addTime(Map<String, String> device, long seconds) {
        if (!expiresNever(device)) {
            long from = Math.max(now(), Long.parseLong(device.get("expire_in")));
            device.put("expire_in", String.valueOf(from + seconds));
        }
    }

    private static Map<String, String> userInfo(Map<String, String> device) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("device_id", device.get("device_id"));
        user.put("uid", device.get("uid"));
        user.put("username", device.get("device_name"));
        user.put("expire_in", device.get("expire_in"));
        user.put("trial", device.get("trial"));
        return user;
    }

    private static boolean expiresNever(Map<String, String> device) {
        return device.get("expire_in").equals("-1");
    }

    private static boolean expired(Map<String, String> device) {
        return !expiresNever(device) && Long.parseLong(device.get("expire_in")) <= now();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Rebuilds the signature as HttpDataConn makes it and compares. */
    private static boolean signatureMatches(HttpExchange exchange, String method, String api, Map<String, String> params) {
        Map<String, String> signed = new TreeMap<>();
        signed.put("oauth_method", method);
        signed.put("oauth_client", exchange.getRequestHeaders().getFirst("X-middle-client"));
        signed.put("oauth_timestamp", exchange.getRequestHeaders().getFirst("X-middle-timestamp"));
        signed.put("oauth_api", api);
        String token = exchange.getRequestHeaders().getFirst("X-middle-token");
        if (token != null && !token.isEmpty()) {
            signed.put("oauth_token", token);
        }
        signed.putAll(params);
        StringBuilder text = new StringBuilder(NetWorkParam.getSecretKey());
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(NetWorkParam.getSecretKey());
        String encoded = URLEncoder.encode(text.toString(), StandardCharsets.UTF_8).toLowerCase().replace("+", "%20");
        String expected = NetWorkUtil.getMD5(encoded.getBytes(StandardCharsets.UTF_8));
        return NetWorkParam.getAppKey().equals(signed.get("oauth_client"))
                && expected.equals(exchange.getRequestHeaders().getFirst("X-middle-signature"));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    private static Object[] error(int status, String key) {
        return new Object[]{status, key};
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
