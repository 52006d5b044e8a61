package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the app's backend and the other hosts its code names (app.eduapp.example: the API,
 * the eval WebSockets, the upload URLs a presign answer gives; app.example's client log;
 * api.weixin.qq.com; ...): an okhttp MockWebServer on 127.0.0.1 that speaks TLS on port 443 and
 * plain http on port 80. The run points the JVM at it by settings: -Djdk.net.hosts.file maps the
 * host names to 127.0.0.1 (stubs/server/hosts), javax.net.ssl.trustStore trusts its certificate,
 * and -Dbackend.keystore names its key store (both stores are made by stubs/server/make-stores.sh).
 *
 * Answers come from the data directory a run gives. A request's key is its path without the
 * leading "/api/" on the API hosts (gkids/banner), or host and path on the other hosts
 * (api.weixin.qq.com/sns/userinfo); the answer is the file {@code <data>/<key>.json}, or the file
 * {@code <data>/<key>} itself for a key with its own extension (static/banner.png). "${name}" in an
 * answer is replaced by the value of field name of the request (query, form or JSON body). A key
 * with no file is answered 404 with the message as text: the app shows an error body as it is.
 *
 * What the app posts is kept, and later answers show it: the SMS code sent to a phone (a login or a
 * verification carrying a wrong sms_code is answered 400 "sms code is incorrect"), child info
 * (merged into every answer's "child"), addresses, lesson and picture book records, course and mall
 * orders, and the bytes PUT to an upload URL (served back by GET).
 */
public class BackendServer extends Dispatcher implements Closeable {

    /** System property naming the PKCS12 key store that holds the server's key and certificate. */
    public static final String KEYSTORE_PROPERTY = "backend.keystore";
    /** Password of both stores that make-stores.sh makes. */
    public static final String STORE_PASSWORD = "backend";

    /** Hosts whose paths are keyed without the leading "/api/" (BASE_URL and TEST_FULL_LINK_URL). */
    private static final List<String> API_HOSTS = Arrays.asList("app.eduapp.example", "app-testfulllink.eduapp.example");
    private static final List<String> RECORD_KEYS = Arrays.asList(
            "gkids/user/course/record", "gkids/user/weekend_quiz/record", "gkids/class/record/picture_book");
    private static final List<String> COURSE_ORDER_KEYS = Arrays.asList(
            "gkids/user/wx_order", "gkids/user/alipay_order", "gkids/user/wx_order_ext", "gkids/user/alipay_order_ext");
    private static final String MALL_ORDER_KEY = "api/gkids/mall/order/create_and_pay";
    private static final String MALL_ORDER_LIST_KEY = "api/gkids/mall/order/list";
    private static final String WRONG_CODE = "sms code is incorrect";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

    /** One request the server received; a WebSocket text message has method "WS". */
    public static class Call {
        public final String host;
        public final String method;
        public final String path;
        public final String key;
        public final String body;

        Call(String host, String method, String path, String key, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.key = key;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File data;
    private final MockWebServer https = new MockWebServer();
    private final MockWebServer http = new MockWebServer();
    private final Random random = new SecureRandom();

    private final List<Call> requests = new ArrayList<>();
    private final List<Call> records = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final JsonObject child = new JsonObject();
    private JsonArray addresses;
    private final JsonArray courseOrders = new JsonArray();
    private final JsonArray mallOrders = new JsonArray();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private BackendServer(File data) {
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1:443 (TLS) and :80 with the answers of data. One server at a
     * time can hold the ports: close it before the next start.
     */
    public static BackendServer start(File data) throws IOException {
        if (!data.isDirectory()) {
            throw new IOException("no data directory " + data.getAbsolutePath());
        }
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        BackendServer server = new BackendServer(data);
        InetAddress loopback = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        server.https.useHttps(sslContext().getSocketFactory(), false);
        for (MockWebServer each : Arrays.asList(server.https, server.http)) {
            each.setServerSocketFactory(new ServerSockets());
            each.setProtocolNegotiationEnabled(false);
            each.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            each.setDispatcher(server);
        }
        try {
            server.https.start(loopback, 443);
            server.http.start(loopback, 80);
        } catch (IOException e) {
            server.close();
            throw new IOException("ports 443/80 of 127.0.0.1 are taken (another backend running?)", e);
        }
        return server;
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty(KEYSTORE_PROPERTY);
        if (path == null) {
            throw new IOException("-D" + KEYSTORE_PROPERTY + " names no key store");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            https.shutdown();
        } finally {
            http.shutdown();
        }
    }

    /**
     * Makes the servers' sockets, which keep the connections they accept and end them when they
     * close: MockWebServer.shutdown ends a TLS connection only through its SSLSocket, whose close
     * waits while a response is being written to it, and then gives up waiting for the server to stop.
     */
    public static class ServerSockets extends ServerSocketFactory {
        @Override
        public ServerSocket createServerSocket() throws IOException {
            List<java.net.Socket> accepted = new CopyOnWriteArrayList<>();
            return new ServerSocket() {
                @Override
                public java.net.Socket accept() throws IOException {
                    java.net.Socket connection = super.accept();
                    accepted.add(connection);
                    return connection;
                }

                @Override
                public void close() throws IOException {
                    super.close();
                    for (java.net.Socket connection : accepted) {
                        connection.close();
                    }
                }
            };
        }

        @Override
        public ServerSocket createServerSocket(int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog, InetAddress address) {
            throw new UnsupportedOperationException();
        }
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Call> requests() {
        return new ArrayList<>(requests);
    }

    /** The lesson and picture book records posted so far, oldest first. */
    public synchronized List<Call> records() {
        return new ArrayList<>(records);
    }

    /** The last SMS code sent to phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String host = request.getHeader("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpUrl url = HttpUrl.get("http://" + host + request.getPath());
        String path = String.join("/", url.pathSegments());
        String key = API_HOSTS.contains(host) ? path.replaceFirst("^api/", "") : host + "/" + path;
        String method = request.getMethod();
        byte[] bytes = request.getBody().readByteArray();
        Call call = new Call(host, method, request.getPath(), key, new String(bytes, StandardCharsets.UTF_8));
        requests.add(call);
        try {
            return answer(call, url, bytes, request);
        } catch (IOException | RuntimeException e) {
            return text(500, e.toString());
        }
    }

    private MockResponse answer(Call call, HttpUrl url, byte[] bytes, RecordedRequest request) throws IOException {
        String key = call.key;
        String upload = call.host + url.encodedPath();
        Map<String, String> fields = fields(url, request.getHeader("Content-Type"), call.body);

        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Socket(call));
        }
        if (fields.containsKey("sms_code")) {
            // login, phone, verify_code (phone) and transfer_phone (new_phone) carry the code
            String phone = fields.containsKey("phone") ? fields.get("phone") : fields.get("new_phone");
            if (!fields.get("sms_code").equals(smsCodes.get(phone))) {
                return text(400, WRONG_CODE);
            }
        }
        if (key.equals("gkids/user/sms") || key.equals("gkids/user/sms_v2")) {
            String phone = fields.containsKey("phone") ? fields.get("phone") : fields.get("phoneNo");
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        } else if (key.equals("gkids/user/child_info")) {
            keepChild(fields);
        } else if (key.startsWith("gkids/user/address")) {
            return address(call, key);
        } else if (RECORD_KEYS.contains(key)) {
            records.add(call);
        } else if (COURSE_ORDER_KEYS.contains(key)) {
            JsonObject order = JsonParser.parseString(call.body).getAsJsonObject();
            order.addProperty("id", nextId(courseOrders, load("gkids/user/purchased")));
            order.addProperty("created_time", now());
            courseOrders.add(order);
        } else if (key.equals(MALL_ORDER_KEY)) {
            JsonObject order = JsonParser.parseString(call.body).getAsJsonObject();
            order.add("orderId", order.get("requestId"));
            order.addProperty("created", now());
            mallOrders.add(order);
        } else if (key.equals("gkids/user/purchased")) {
            return json(append(orEmpty(load(key)), courseOrders));
        } else if (key.equals(MALL_ORDER_LIST_KEY)) {
            JsonElement list = load(key);
            if (list != null) {
                append(list.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("orders"), mallOrders);
                return json(list);
            }
        }

        if (call.method.equals("GET") && uploads.containsKey(upload)) {
            return new MockResponse().setHeader("Content-Type", contentType(upload))
                    .setBody(new okio.Buffer().write(uploads.get(upload)));
        }
        File raw = new File(data, key);
        if (raw.isFile() && raw.getName().contains(".")) {
            return new MockResponse().setHeader("Content-Type", contentType(raw.getName()))
                    .setBody(new okio.Buffer().write(Files.readAllBytes(raw.toPath())));
        }
        File file = new File(data, key + ".json");
        if (file.isFile()) {
            String text = fill(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), fields);
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(text.trim().startsWith("{") ? withChild(JsonParser.parseString(text)).toString() : text);
        }
        if (call.method.equals("PUT")) {
            uploads.put(upload, bytes);
            return new MockResponse();
        }
        return text(404, "not found: " + key);
    }

    /** GET the list; POST adds; POST address/{id} deletes; PUT address/default/{id} updates. */
    private MockResponse address(Call call, String key) {
        if (addresses == null) {
            JsonElement initial = load("gkids/user/address");
            addresses = initial == null ? new JsonArray() : initial.getAsJsonArray();
        }
        if (call.method.equals("GET")) {
            return json(addresses);
        }
        if (key.equals("gkids/user/address")) {
            JsonObject address = JsonParser.parseString(call.body).getAsJsonObject();
            address.addProperty("id", nextId(addresses, null));
            addresses.add(address);
            return json(address);
        }
        String id = key.substring(key.lastIndexOf('/') + 1);
        for (int i = 0; i < addresses.size(); i++) {
            JsonObject address = addresses.get(i).getAsJsonObject();
            if (!address.get("id").getAsString().equals(id)) {
                continue;
            }
            if (call.method.equals("PUT")) {
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(call.body).getAsJsonObject().entrySet()) {
                    address.add(field.getKey(), field.getValue());
                }
            } else {
                addresses.remove(i);
            }
            return json(address);
        }
        return text(404, "no address " + id);
    }

    /** child_info's form fields under the names the child JSON has (birthday "2019.5" in ms). */
    private void keepChild(Map<String, String> fields) {
        for (String name : Arrays.asList("gender", "english_name", "school_age")) {
            if (fields.containsKey(name)) {
                child.addProperty(name, fields.get(name));
            }
        }
        if (fields.containsKey("avatar_url")) {
            child.addProperty("avatar", fields.get("avatar_url"));
        }
        if (fields.containsKey("birthday")) {
            try {
                child.addProperty("birthday", new SimpleDateFormat("yyyy.M").parse(fields.get("birthday")).getTime());
            } catch (ParseException e) {
                child.addProperty("birthday_text", fields.get("birthday"));
            }
        }
    }

    /** answer with the kept child info merged into its "child" object, if it has one. */
    private JsonElement withChild(JsonElement answer) {
        JsonElement target = answer.getAsJsonObject().get("child");
        if (target != null && target.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : child.entrySet()) {
                target.getAsJsonObject().add(field.getKey(), field.getValue());
            }
        }
        return answer;
    }

    /** The request's fields: query, then form or JSON body (the first of each name, depth first). */
    private static Map<String, String> fields(HttpUrl url, String contentType, String body) {
        Map<String, String> fields = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            fields.put(name, url.queryParameter(name));
        }
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    fields.putIfAbsent(decode(nameValue[0]), decode(nameValue[1]));
                }
            }
        } else if (body.startsWith("{") || body.startsWith("[")) {
            try {
                collect(JsonParser.parseString(body), fields);
            } catch (RuntimeException ignored) {
                // not JSON after all: no fields
            }
        }
        return fields;
    }

    private static void collect(JsonElement element, Map<String, String> fields) {
        if (element.isJsonArray()) {
            for (JsonElement each : element.getAsJsonArray()) {
                collect(each, fields);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    fields.putIfAbsent(field.getKey(), field.getValue().getAsString());
                } else {
                    collect(field.getValue(), fields);
                }
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces each "${name}" by field name's value as JSON string content ("" when absent). */
    private static String fill(String text, Map<String, String> fields) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String value = fields.containsKey(matcher.group(1)) ? fields.get(matcher.group(1)) : "";
            String quoted = new Gson().toJson(value);
            matcher.appendReplacement(filled, Matcher.quoteReplacement(quoted.substring(1, quoted.length() - 1)));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    private JsonElement load(String key) {
        File file = new File(data, key + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray orEmpty(JsonElement list) {
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static JsonArray append(JsonArray list, JsonArray kept) {
        list.addAll(kept);
        return list;
    }

    /** One more than the largest "id" in the lists. */
    private static int nextId(JsonArray kept, JsonElement other) {
        int max = 0;
        for (JsonArray list : Arrays.asList(kept, other == null ? new JsonArray() : other.getAsJsonArray())) {
            for (JsonElement each : list) {
                JsonElement id = each.getAsJsonObject().get("id");
                if (id != null && id.isJsonPrimitive()) {
                    max = Math.max(max, id.getAsInt());
                }
            }
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static MockResponse json(JsonElement answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }

    private static MockResponse text(int code, String message) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/plain; charset=utf-8").setBody(message);
    }

    /**
     * An eval WebSocket (gkids/ai_serving/eval, eval_phoneme, decode_bias): the app sends its
     * request as JSON, then the audio frames, then {"finished":true}; that last message is answered
     * with the key's data (one message, or each element of an array), filled from the first message.
     */
    private class Socket extends WebSocketListener {
        private final Call upgrade;
        private Map<String, String> request;

        Socket(Call upgrade) {
            this.upgrade = upgrade;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonElement answer;
            synchronized (BackendServer.this) {
                requests.add(new Call(upgrade.host, "WS", upgrade.path, upgrade.key, text));
                Map<String, String> fields = fields(HttpUrl.get("http://" + upgrade.host), "", text);
                if (request == null) {
                    request = fields;
                }
                if (!"true".equals(fields.get("finished"))) {
                    return;
                }
                answer = load(upgrade.key);
            }
            if (answer == null) {
                webSocket.close(1011, "not found: " + upgrade.key);
                return;
            }
            for (JsonElement message : answer.isJsonArray() ? answer.getAsJsonArray() : Collections.singletonList(answer)) {
                webSocket.send(fill(message.toString(), request));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }
    }

    /** Runs the server on a data directory (default stubs/server/data) until the JVM ends. */
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println("backend stand-in on 127.0.0.1:443 and :80");
    }
}
