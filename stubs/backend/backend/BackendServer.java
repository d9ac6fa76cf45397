// Stands in for the SDK's backend server (in-memory, 127.0.0.1 only); used by the tests and the README start command.
package backend;

import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.zip.*;

import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {

    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Call(String path, Map<String, String> params, Map<String, String> headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    private static class User {
        final String id, account;
        String passwd;

        User(String id, String account, String passwd) {
            this.id = id;
            this.account = account;
            this.passwd = passwd;
        }
    }

    private static class Token {
        final String kind, subject;
        long expiry;

        Token(String kind, String subject, long expiry) {
            this.kind = kind;
            this.subject = subject;
            this.expiry = expiry;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    public final List<String> resetMails = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> quickAccounts = new HashMap<>();
    private final Map<String, String> wechatOpenIds = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private int counter = 1000;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Map<String, String>> events() {
        List<Map<String, String>> events = new ArrayList<Map<String, String>>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals("/ping")) {
                    events.add(c.params);
                }
            }
        }
        return events;
    }

    public synchronized void expireLineTokens() {
        for (Token t : tokens.values()) {
            if (t.kind.equals("line")) {
                t.expiry = 0;
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            InputStream in = ex.getRequestBody();
            if (String.valueOf(headers.get("content-encoding")).contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(in.readAllBytes(), UTF_8), params);
            calls.add(new Call(path, params, headers));
            Object answer = path.matches("/(facebook2|google|line)/login\\.do")
                    ? "<html><body><script>sdk.login(\"" + loginToken(path.split("/")[1]) + "\");</script></body></html>"
                    : answer(path, params);
            String type = (answer instanceof String ? "text/html" : "application/json") + "; charset=utf-8";
            byte[] bytes = (answer == null ? new JSONObject().put("code", 404) : answer).toString().getBytes(UTF_8);
            if (String.valueOf(headers.get("accept-encoding")).contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (OutputStream zip = new GZIPOutputStream(zipped)) {
                    zip.write(bytes);
                }
                bytes = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> into) {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private synchronized String loginToken(String kind) {
        long expiry = System.currentTimeMillis() + 3600000L;
        String subject = kind.substring(0, 1).toUpperCase(Locale.ROOT) + (++counter);
        String token = issue(kind, subject, expiry);
        if (!kind.equals("line")) {
            return token + "_" + expiry;
        }
        return token + "@" + expiry + "@" + issue("lineRefresh", subject, Long.MAX_VALUE) + "@" + subject;
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String email = p.get("email"), device = p.get("deviceId");
        User user = users.get(email);
        JSONObject error;
        switch (path) {
            case "/gump/reg.do":
                if (empty(email) || empty(p.get("passwd"))) {
                    return invalid();
                }
                return user != null ? result(100011, "account exists") : login(newUser(email, p.get("passwd")));
            case "/quick/reg.do":
                if (empty(device)) {
                    return invalid();
                }
                quickAccounts.putIfAbsent(device, "quick" + (quickAccounts.size() + 1));
                user = account(quickAccounts.get(device));
                return login(user).put("passwd", user.passwd);
            case "/quick/login.do":
                user = users.get(quickAccounts.get(device));
            case "/gump/login.do":
                error = verify(user, p.get("passwd"));
                return error != null ? error : login(user);
            case "/v1/user/mod_passwd.do":
                error = empty(p.get("newPwd")) ? invalid() : verify(user, p.get("oldPwd"));
                if (error != null) {
                    return error;
                }
                user.passwd = p.get("newPwd");
                return result(100000, "ok");
            case "/v1/user/reset_passwd.do":
                if (user == null) {
                    return result(100012, "no such account");
                }
                resetMails.add(email);
                return result(100000, "ok");
            case "/facebook2/checklogin.do":
                return external("facebook2", p.get("token"), null);
            case "/google/clientChecklogin.do":
                return external("google", p.get("token"), null);
            case "/line/check/access_token.do": {
                String lineUserId = String.valueOf(p.get("lineUserId")), refresh = p.get("refreshToken");
                if (refresh == null) {
                    return external("line", p.get("accessToken"), lineUserId);
                }
                if (valid(refresh, "lineRefresh", lineUserId) == null) {
                    return invalid();
                }
                tokens.remove(refresh);
                long expiry = System.currentTimeMillis() + 3600000L;
                JSONObject lineToken = new JSONObject().put("version", 1)
                        .put("token", issue("line", lineUserId, expiry)).put("expires_at", expiry)
                        .put("refreshToken", issue("lineRefresh", lineUserId, Long.MAX_VALUE))
                        .put("user_id", lineUserId);
                return login(account("line:" + lineUserId)).put("lineToken", lineToken);
            }
            case "/v1/sdk/vk_login.do":
                boolean ok = !empty(p.get("token")) && !empty(p.get("vkId"));
                return ok ? login(account("vk:" + p.get("vkId"))) : invalid();
            case "/wechat/update/accesstoken.do": {
                String code = p.get("code");
                if (empty(code)) {
                    return invalid();
                }
                wechatOpenIds.putIfAbsent(code, "W" + (wechatOpenIds.size() + 1));
                String openId = wechatOpenIds.get(code);
                String token = issue("wechat", openId, System.currentTimeMillis() + 7200000L);
                return login(account("wechat:" + openId)).put("accessToken", token)
                        .put("openid", openId).put("expires", 7200);
            }
            case "/wechat/checkLogin.do":
                return external("wechat", p.get("token"), String.valueOf(p.get("openId")));
            case "/ping":
                return new JSONObject().put("code", 100000);
            default:
                return null;
        }
    }

    private JSONObject external(String kind, String token, String subject) throws JSONException {
        Token t = valid(token, kind, subject);
        return t == null ? invalid() : login(account(kind + ":" + t.subject));
    }

    private Token valid(String token, String kind, String subject) {
        Token t = tokens.get(token);
        boolean ok = t != null && t.kind.equals(kind) && t.expiry > System.currentTimeMillis()
                && (subject == null || subject.equals(t.subject));
        return ok ? t : null;
    }

    private String issue(String kind, String subject, long expiry) {
        String token = secret();
        tokens.put(token, new Token(kind, subject, expiry));
        return token;
    }

    private User account(String name) {
        User user = users.get(name);
        return user != null ? user : newUser(name, secret());
    }

    private User newUser(String account, String passwd) {
        User user = new User("u" + (++counter), account, passwd);
        users.put(account, user);
        return user;
    }

    private static JSONObject verify(User user, String passwd) throws JSONException {
        if (user == null) {
            return result(100012, "no such account");
        }
        return user.passwd.equals(passwd) ? null : result(100010, "wrong password");
    }

    private JSONObject login(User user) throws JSONException {
        return result(100000, "ok").put("userId", user.id).put("sessionKey", secret()).put("email", user.account);
    }

    private static JSONObject invalid() throws JSONException {
        return result(100020, "invalid token or parameter");
    }

    private static JSONObject result(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String secret() {
        return new BigInteger(130, random).toString(36);
    }
}
