// Stand-in for the SDK's server, which cannot be had here: a small HTTP server on loopback (the
// JDK's HttpServer), in memory. Tests and runs start it on a free port and point the SDK config's
// serverHost at baseUrl(). Each endpoint is a path under the host whose handler turns the request
// body into the reply; to add one, put it in ENDPOINTS. Every request is kept in `requests`.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.function.BiFunction;

public class SdkServer {
    /** Path under the host -> handler from the server and the request body to the reply body. */
    private static final Map<String, BiFunction<SdkServer, String, String>> ENDPOINTS = new LinkedHashMap<>();

    static {
        // The logger's push reads only the HTTP status.
        ENDPOINTS.put("log/upload", (server, body) -> "{}");
        ENDPOINTS.put("sdkCommon/config/getConfig", SdkServer::getConfig);
        // The account server (sdkUser): accounts by identity, sessions and security passwords.
        ENDPOINTS.put("sdkUser/user/register", (server, body) -> server.accountReply(body, true));
        ENDPOINTS.put("sdkUser/user/login", (server, body) -> server.accountReply(body, false));
        ENDPOINTS.put("sdkUser/user/channelLogin", SdkServer::channelLogin);
        ENDPOINTS.put("sdkUser/user/bind", SdkServer::bind);
        ENDPOINTS.put("sdkUser/user/verifySession", SdkServer::verifySession);
        ENDPOINTS.put("sdkUser/user/getUserInfo", (server, body) -> server.withSession(body, account -> reply(account)));
        ENDPOINTS.put("sdkUser/user/verifyType", SdkServer::verifyType);
        ENDPOINTS.put("sdkUser/user/checkDeletion", SdkServer::checkDeletion);
        ENDPOINTS.put("sdkUser/securityPwd/verify", SdkServer::verifySecurityPwd);
        ENDPOINTS.put("sdkUser/securityPwd/set", SdkServer::setSecurityPwd);
        ENDPOINTS.put("sdkUser/securityPwd/status", SdkServer::securityPwdStatus);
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

    /** Accounts by user id, as the client's AccountInfo reads them (userid, sessionid, names...). */
    public final Map<String, JsonObject> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** User ids by identity: "device:<deviceid>", "visitor:<deviceid>", "fb:<token>", "gg:<auth code>", "channel:<code>:<data>". */
    public final Map<String, String> identities = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Security passwords by user id. */
    public final Map<String, String> securityPasswords = Collections.synchronizedMap(new LinkedHashMap<>());
    private int nextUserId = 1000;

    /** A new account with a session; the security password is offered to every account. */
    public synchronized JsonObject newAccount() {
        JsonObject account = new JsonObject();
        account.addProperty("userid", String.valueOf(++nextUserId));
        account.addProperty("sessionid", java.util.UUID.randomUUID().toString());
        account.addProperty("securitypwdenable", true);
        accounts.put(account.get("userid").getAsString(), account);
        return account;
    }

    private static String identity(JsonObject request, JsonObject reqData) {
        String type = reqData.get("identifytype").getAsString();
        // Facebook ("fb") and Google ("gg") identities are their token, others the device's.
        return type + ":" + (reqData.has(type + "accesstoken") ? reqData.get(type + "accesstoken").getAsString() : request.get("deviceid").getAsString());
    }

    /** Register gives an identity a new account, login the identity's account with a new session. */
    private String accountReply(String body, boolean register) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String identity = identity(request, reqData(request));
        String userId = identities.get(identity);
        if (register == (userId != null)) {
            return status(register ? "1003" : "1002", register ? "already registered" : "no account for this identity");
        }
        JsonObject account = register ? newAccount() : accounts.get(userId);
        if (register) {
            identities.put(identity, account.get("userid").getAsString());
        } else {
            account.addProperty("sessionid", java.util.UUID.randomUUID().toString());
        }
        return reply(account);
    }

    /** A channel's login data logs in to its account, made at the first login. */
    private String channelLogin(String body) {
        JsonObject reqData = reqData(JsonParser.parseString(body).getAsJsonObject());
        String identity = "channel:" + reqData.get("channel").getAsString() + ":" + reqData.get("logindata").getAsString();
        String userId = identities.get(identity);
        JsonObject account = userId != null ? accounts.get(userId) : newAccount();
        account.addProperty("channelname", reqData.get("logindata").getAsString());
        identities.put(identity, account.get("userid").getAsString());
        return reply(account);
    }

    /** Links the identity to the session's account; with its security password on, sptoken must be it. */
    private String bind(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject reqData = reqData(request);
        return withSession(body, account -> {
            String password = securityPasswords.get(account.get("userid").getAsString());
            if (password != null && (!reqData.has("sptoken") || !password.equals(reqData.get("sptoken").getAsString()))) {
                return status("1006", "wrong security password");
            }
            String identity = identity(request, reqData);
            identities.put(identity, account.get("userid").getAsString());
            account.addProperty(identity.startsWith("fb:") ? "fbname" : identity.startsWith("gg:") ? "googlename" : "name", identity);
            return reply(account);
        });
    }

    /** Success without data while the session is the account's. */
    private String verifySession(String body) {
        JsonObject reqData = reqData(JsonParser.parseString(body).getAsJsonObject());
        JsonObject account = accounts.get(reqData.get("userid").getAsString());
        boolean valid = account != null && reqData.has("sessionid")
                && account.get("sessionid").getAsString().equals(reqData.get("sessionid").getAsString());
        return valid ? success() : status("1004", "session expired");
    }

    private String verifyType(String body) {
        JsonObject account = accounts.get(reqData(JsonParser.parseString(body).getAsJsonObject()).get("userid").getAsString());
        if (account == null) {
            return status("1002", "no such account");
        }
        JsonObject types = new JsonObject();
        types.addProperty("email", account.has("name"));
        types.addProperty("mobile", account.has("mobile"));
        return reply(types);
    }

    private String checkDeletion(String body) {
        JsonObject deletion = new JsonObject();
        deletion.addProperty("deleted", !accounts.containsKey(reqData(JsonParser.parseString(body).getAsJsonObject()).get("userid").getAsString()));
        return reply(deletion);
    }

    private String verifySecurityPwd(String body) {
        String password = reqData(JsonParser.parseString(body).getAsJsonObject()).get("password").getAsString();
        return withSession(body, account -> password.equals(securityPasswords.get(account.get("userid").getAsString()))
                ? success() : status("1006", "wrong security password"));
    }

    private String setSecurityPwd(String body) {
        String password = reqData(JsonParser.parseString(body).getAsJsonObject()).get("password").getAsString();
        return withSession(body, account -> {
            securityPasswords.put(account.get("userid").getAsString(), password);
            account.addProperty("securitypwdswitch", true);
            return success();
        });
    }

    private String securityPwdStatus(String body) {
        return withSession(body, account -> {
            JsonObject status = new JsonObject();
            status.add("enable", account.get("securitypwdenable"));
            status.addProperty("switch", securityPasswords.containsKey(account.get("userid").getAsString()));
            return reply(status);
        });
    }

    /** The answer for the account whose session the request carries, else a session failure. */
    private String withSession(String body, java.util.function.Function<JsonObject, String> answer) {
        String sessionId = JsonParser.parseString(body).getAsJsonObject().get("sessionid").getAsString();
        synchronized (accounts) {
            for (JsonObject account : accounts.values()) {
                if (account.get("sessionid").getAsString().equals(sessionId)) {
                    return answer.apply(account);
                }
            }
        }
        return status("1004", "session expired");
    }

    private static JsonObject reqData(JsonObject request) {
        try {
            return JsonParser.parseString(URLDecoder.decode(request.get("reqdata").getAsString(), "UTF-8")).getAsJsonObject();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reply(JsonObject data) {
        JsonObject reply = JsonParser.parseString(success()).getAsJsonObject();
        try {
            reply.addProperty("rspData", URLEncoder.encode(data.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    private static String success() {
        return status("0", "success");
    }

    private static String status(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", message);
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
