// Stand-in for the SDK's server, which cannot be had here: a small HTTP server on loopback (the
// JDK's HttpServer), in memory. Tests and runs start it on a free port and point the SDK config's
// serverHost at baseUrl(). Each endpoint is a path under the host whose handler turns the request
// body into the reply; to add one, put it in ENDPOINTS. Every request is kept in `requests`.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public class SdkServer {
    /** Path under the host -> handler from the server and the request body to the reply body. */
    private static final Map<String, BiFunction<SdkServer, String, String>> ENDPOINTS = new LinkedHashMap<>();

    static {
        // The logger's push reads only the HTTP status.
        ENDPOINTS.put("log/upload", (server, body) -> "{}");
        ENDPOINTS.put("sdkCommon/config/getConfig", SdkServer::getConfig);
        // Push: token registration, notification opens and the player's push switches.
        ENDPOINTS.put("sdkPush/device/register", SdkServer::registerDevice);
        ENDPOINTS.put("sdkPush/message/open", SdkServer::messageOpen);
        ENDPOINTS.put("sdkPush/switch/get", SdkServer::getPushSwitch);
        ENDPOINTS.put("sdkPush/switch/set", SdkServer::setPushSwitch);
    }

    /** Push tokens by user id, each as {devicetoken, pushchannel}. */
    public final Map<String, JsonObject> pushTokens = new ConcurrentHashMap<>();
    /** The msginfo of each notification open reported. */
    public final List<String> openedMessages = Collections.synchronizedList(new ArrayList<>());
    /** Push switches by game player id: type -> status. */
    public final Map<String, Map<String, Integer>> pushSwitches = new ConcurrentHashMap<>();

    private String registerDevice(String body) {
        JsonObject reqData = reqData(body);
        if (!reqData.has("userid") || !reqData.has("devicetoken")) {
            return result("1001", "userid or devicetoken is missing", null);
        }
        JsonObject device = new JsonObject();
        device.add("devicetoken", reqData.get("devicetoken"));
        device.add("pushchannel", reqData.get("pushchannel"));
        pushTokens.put(reqData.get("userid").getAsString(), device);
        return result("0", "success", null);
    }

    private String messageOpen(String body) {
        JsonObject reqData = reqData(body);
        if (!reqData.has("msginfo")) {
            return result("1001", "msginfo is missing", null);
        }
        openedMessages.add(reqData.get("msginfo").getAsString());
        return result("0", "success", null);
    }

    /** The player's switches as {"resultList":[{type, status}]}, URL-encoded. */
    private String getPushSwitch(String body) {
        Map<String, Integer> switches = pushSwitches.getOrDefault(reqData(body).get("gameUid").getAsString(), Map.of());
        JsonArray list = new JsonArray();
        switches.forEach((type, status) -> {
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("status", status);
            list.add(item);
        });
        JsonObject data = new JsonObject();
        data.add("resultList", list);
        return result("0", "success", data.toString());
    }

    private String setPushSwitch(String body) {
        JsonObject reqData = reqData(body);
        if (!reqData.has("type") || reqData.get("type").getAsString().isEmpty()) {
            return result("1002", "type is missing", null);
        }
        pushSwitches.computeIfAbsent(reqData.get("gameUid").getAsString(), uid -> new ConcurrentHashMap<>())
                .put(reqData.get("type").getAsString(), reqData.get("status").getAsInt());
        return result("0", "success", null);
    }

    /** The business fields of a signed request body (its reqdata, URL-encoded JSON). */
    private static JsonObject reqData(String body) {
        try {
            String reqData = JsonParser.parseString(body).getAsJsonObject().get("reqdata").getAsString();
            return JsonParser.parseString(URLDecoder.decode(reqData, "UTF-8")).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply in the shape SdkHttpResult reads; the data, when there is any, URL-encoded. */
    private static String result(String rtnCode, String rtnMsg, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", rtnCode);
        reply.addProperty("rtnMsg", rtnMsg);
        try {
            if (data != null) {
                reply.addProperty("rspData", URLEncoder.encode(data, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    /** The server config that getConfig hands out, as JSON; a newer updateTime makes clients take it. */
    public volatile String serverConfig = "{\"updateTime\":1765843200,\"apiLogRate\":1,"
            + "\"sdkLogger\":{\"errorEnable\":true,\"infoEnable\":true,\"loggerSize\":20,\"loggerInterval\":60}}";

    /**
     * Answers a signed request body whose reqdata holds the app id and the client's config updateTime:
     * the config, URL-encoded, when the client's is older, no data when it is up to date.
     */
    private String getConfig(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        try {
            JsonObject reqData = JsonParser.parseString(
                    URLDecoder.decode(request.get("reqdata").getAsString(), "UTF-8")).getAsJsonObject();
            if (!reqData.has("appId") || reqData.get("appId").getAsString().isEmpty()) {
                reply.addProperty("rtnCode", "1001");
                reply.addProperty("rtnMsg", "appId is missing");
                return reply.toString();
            }
            String config = serverConfig;
            long updateTime = JsonParser.parseString(config).getAsJsonObject().get("updateTime").getAsLong();
            reply.addProperty("rtnCode", "0");
            reply.addProperty("rtnMsg", "success");
            if (reqData.get("updateTime").getAsLong() < updateTime) {
                reply.addProperty("rspData", URLEncoder.encode(config, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    /** A request received: the path under the host and the body. */
    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    /** Starts the server on a free loopback port. */
    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (Map.Entry<String, BiFunction<SdkServer, String, String>> endpoint : ENDPOINTS.entrySet()) {
            server.createContext("/" + endpoint.getKey(), exchange -> answer(exchange, endpoint.getKey(), endpoint.getValue()));
        }
        server.start();
    }

    /** The host to put in the SDK config, ending in "/". */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String path, BiFunction<SdkServer, String, String> handler) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(path, body));
            byte[] reply = handler.apply(this, body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
    }
}
