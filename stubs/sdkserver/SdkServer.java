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
        // The account server (sdkUser): accounts by identity, sessions and security passwords.
        ENDPOINTS.put("sdkUser/user/register", (server, body) -> server.accountReply(body, true));
        ENDPOINTS.put("sdkUser/user/login", (server, body) -> server.accountReply(body, false));
        ENDPOINTS.put("sdkUser/user/channelLogin", SdkServer::channelLogin);
        ENDPOINTS.put("sdkUser/user/bind", SdkServer::bind);
        ENDPOINTS.put("sdkUser/user/verifySession", SdkServer::verifySession);
        ENDPOINTS.put("sdkUser/user/getUserInfo", (server, body) -> server.withSession(body, account -> result("0", "success", account.toString())));
        ENDPOINTS.put("sdkUser/user/verifyType", SdkServer::verifyType);
        ENDPOINTS.put("sdkUser/user/checkDeletion", SdkServer::checkDeletion);
        ENDPOINTS.put("sdkUser/securityPwd/verify", SdkServer::verifySecurityPwd);
        ENDPOINTS.put("sdkUser/securityPwd/set", SdkServer::setSecurityPwd);
        ENDPOINTS.put("sdkUser/securityPwd/status", SdkServer::securityPwdStatus);
        // The user center: the security password's change and reset, the e-mail password's reset.
        ENDPOINTS.put("sdkUser/securityPwd/modify", SdkServer::modifySecurityPwd);
        ENDPOINTS.put("sdkUser/securityPwd/reset", SdkServer::resetSecurityPwd);
        ENDPOINTS.put("sdkUser/user/resetPassword", SdkServer::resetPassword);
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
        // Facebook ("fb") and Google ("gg") identities are their token.
        return type + ":" + (reqData.has(type + "accesstoken") ? reqData.get(type + "accesstoken").getAsString()
                : "email".equals(type) ? reqData.get("name").getAsString() + "/" + reqData.get("password").getAsString()
                : request.get("deviceid").getAsString());
    }

    /** Register gives an identity a new account, login the identity's account with a new session. */
    private String accountReply(String body, boolean register) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String identity = identity(request, reqData(body));
        String userId = identities.get(identity);
        if (register == (userId != null)) {
            return result(register ? "1003" : "1002", register ? "already registered" : "no account for this identity", null);
        }
        JsonObject account = register ? newAccount() : accounts.get(userId);
        if (register) {
            identities.put(identity, account.get("userid").getAsString());
        } else {
            account.addProperty("sessionid", java.util.UUID.randomUUID().toString());
        }
        return result("0", "success", account.toString());
    }

    /** A channel's login data logs in to its account, made at the first login. */
    private String channelLogin(String body) {
        JsonObject reqData = reqData(body);
        String identity = "channel:" + reqData.get("channel").getAsString() + ":" + reqData.get("logindata").getAsString();
        String userId = identities.get(identity);
        JsonObject account = userId != null ? accounts.get(userId) : newAccount();
        account.addProperty("channelname", reqData.get("logindata").getAsString());
        identities.put(identity, account.get("userid").getAsString());
        return result("0", "success", account.toString());
    }

    /**
     * Links the identity to the session's account under "<identifytype>name" (fbname for "fb"); with the
     * account's security password on, sptoken must be it.
     */
    private String bind(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject reqData = reqData(body);
        return withSession(body, account -> {
            String password = securityPasswords.get(account.get("userid").getAsString());
            if (password != null && (!reqData.has("sptoken") || !password.equals(reqData.get("sptoken").getAsString()))) {
                return result("1006", "wrong security password", null);
            }
            String identity = identity(request, reqData);
            identities.put(identity, account.get("userid").getAsString());
            String type = reqData.get("identifytype").getAsString();
            account.addProperty("gg".equals(type) ? "googlename" : type + "name", identity.substring(type.length() + 1));
            return result("0", "success", account.toString());
        });
    }

    /** Success without data while the session is the account's (given by its user id or its e-mail). */
    private String verifySession(String body) {
        JsonObject reqData = reqData(body);
        String user = reqData.get("userid").getAsString();
        JsonObject account = accounts.get(user);
        synchronized (accounts) {
            for (JsonObject byName : accounts.values()) {
                if (account == null && byName.has("name") && byName.get("name").getAsString().equals(user)) {
                    account = byName;
                }
            }
        }
        boolean valid = account != null && reqData.has("sessionid")
                && account.get("sessionid").getAsString().equals(reqData.get("sessionid").getAsString());
        return valid ? result("0", "success", null) : result("1004", "session expired", null);
    }

    private String verifyType(String body) {
        JsonObject account = accounts.get(reqData(body).get("userid").getAsString());
        if (account == null) {
            return result("1002", "no such account", null);
        }
        JsonObject types = new JsonObject();
        types.addProperty("email", account.has("name"));
        types.addProperty("mobile", account.has("mobile"));
        return result("0", "success", types.toString());
    }

    private String checkDeletion(String body) {
        JsonObject deletion = new JsonObject();
        deletion.addProperty("deleted", !accounts.containsKey(reqData(body).get("userid").getAsString()));
        return result("0", "success", deletion.toString());
    }

    private String verifySecurityPwd(String body) {
        String password = reqData(body).get("password").getAsString();
        return withSession(body, account -> password.equals(securityPasswords.get(account.get("userid").getAsString()))
                ? result("0", "success", null) : result("1006", "wrong security password", null));
    }

    private String setSecurityPwd(String body) {
        String password = reqData(body).get("password").getAsString();
        return withSession(body, account -> {
            securityPasswords.put(account.get("userid").getAsString(), password);
            account.addProperty("securitypwdswitch", true);
            return result("0", "success", null);
        });
    }

    private String securityPwdStatus(String body) {
        return withSession(body, account -> {
            JsonObject status = new JsonObject();
            status.add("enable", account.get("securitypwdenable"));
            status.addProperty("switch", securityPasswords.containsKey(account.get("userid").getAsString()));
            return result("0", "success", status.toString());
        });
    }

    /** The old password must be the account's, the new one given twice. */
    private String modifySecurityPwd(String body) {
        JsonObject reqData = reqData(body);
        return withSession(body, account -> {
            String userId = account.get("userid").getAsString();
            if (!reqData.get("oldpassword").getAsString().equals(securityPasswords.get(userId))) {
                return result("1006", "wrong security password", null);
            }
            if (!reqData.get("password").getAsString().equals(reqData.get("repassword").getAsString())) {
                return result("1007", "the passwords differ", null);
            }
            securityPasswords.put(userId, reqData.get("password").getAsString());
            return result("0", "success", null);
        });
    }

    /** The account's security password is dropped (and off) until the user sets a new one. */
    private String resetSecurityPwd(String body) {
        return withSession(body, account -> {
            securityPasswords.remove(account.get("userid").getAsString());
            account.addProperty("securitypwdswitch", false);
            return result("0", "success", null);
        });
    }

    /** Success for the e-mail of an account, whose reset would be mailed to it. */
    private String resetPassword(String body) {
        String email = reqData(body).get("name").getAsString();
        synchronized (accounts) {
            for (JsonObject account : accounts.values()) {
                if (account.has("name") && account.get("name").getAsString().equals(email)) {
                    return result("0", "success", null);
                }
            }
        }
        return result("1002", "no account for this e-mail", null);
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
        return result("1004", "session expired", null);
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
