/*
 * Stand-in for the SDK's platform backend (not reachable from here): an in-memory HTTP server on a loopback port
 * (JDK com.sun.net.httpserver) serving the account, pay, customer-service, gift and log endpoints the client calls.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's platform backend (not reachable from here): accounts and sessions, init data, orders and
 * purchase notifications, customer-service issues, gifts and the tracking logs, all kept in memory and served on a
 * loopback port by the JDK's com.sun.net.httpserver. It answers in the shapes the client parses (code 200 +
 * message + data on the TwHttpUtils paths, code 1 + msg on the CommService / gift paths) and checks each request's
 * sign as the client computes it. It never contacts any other host.
 *
 * Use: {@code BackendStub b = BackendStub.start();} then point BaseService.COMMON_URL at {@code b.baseUrl()},
 * SDK_NEW_LOG at base + "/t-sdk", GOOGLE_INSTALL_LOG at base + "/t-referrer", call initApi() and set
 * H5_DOMAIN_URL to base + "/h5/index/run?" (initApi resets it).
 */
public class BackendStub {
    public static final String DEFAULT_APP_KEY = "tplayappkey";
    public static final String SIGN_ERROR = "SIGN ERROR";
    private static final Gson GSON = new Gson();
    private static final Set<String> LOG_PATHS = new HashSet<>(Arrays.asList("/t-sdk", "/t-referrer", "/log/push/appsflyer"));

    // ---- what a test can read ----
    public static class Account {
        public String uid, uname, pwd /* md5 of the password */, type /* 1 account, 2 guest, 3 fb, 4 google */, email, phone, country, uuid;
        public final Map<String, String> ext = new LinkedHashMap<>(); // channelid -> openid
    }

    public static class Order {
        public String orderId, username, channelId, productId, cpData, via, purchaseData, purchaseToken;
        public String currency = "USD", state = "0"; // "0" created, "1" paid
        public double money;
    }

    public static class Issue {
        public String issueId, uname, typeId, typeName, describe, score;
        public String state = "1", userRead = "1"; // state "2" = closed (rated); userRead "0" = unread staff reply
        public long addtime, updatetime;
        public final List<Reply> replies = new ArrayList<>();
        public final List<Upload> files = new ArrayList<>();
    }

    public static class Reply { public String content, fromType /* "1" user, "2" customer service */; public long addtime; public Upload image; }

    public static class Upload { public String filename; public int size; }

    public static class Gift { public String typeId, name, content; public int stock; }

    public static class GiftRecord { public String typeId, name, code, uname, serverId, roleId; public long time; }

    public static class Request {
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();

        /** The parameter, or null when absent, empty or the text "null" (the client sends null values that way). */
        public String param(String k) {
            String v = params.get(k);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }
    }

    private static final class Res {
        boolean ok;
        int code = 400, http = 200;
        String msg, html;
        Object data;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Res put(String k, Object v) { extra.put(k, v); return this; }
    }

    private interface H { Res on(Request q); }

    /**
     * sign: N none, S md5(key+time), C checked only when sent, P pay state, X ext login, G google/huawei notify,
     * O onestore notify. conv: success code 200 or 1; 0 = 1 without a sign (CommService), 200 with one (TwHttpUtils).
     */
    private record Route(char sign, int conv, H h) { }

    private final String appKey;
    private final HttpServer server;
    private final String base;
    private final Random rnd = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // token -> uid ("" before login)
    private final Map<String, String> codes = new HashMap<>(); // target -> last code sent
    private final Map<String, String[]> pending = new HashMap<>(); // purpose:uid -> {target, code, country}
    private final Set<String> resetVerified = new HashSet<>();
    private final Map<String, String> resetSessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Issue> issues = new LinkedHashMap<>();
    private final List<Map<String, Object>> issueTypes = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final List<GiftRecord> giftRecords = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>(), logs = new ArrayList<>();
    private final Map<String, Object> initData = new LinkedHashMap<>();
    private final Map<String, String> failNext = new HashMap<>(); // path -> message
    private int seq = 1000, initFailCode, notifyFailures;
    private boolean nextWebPayPaid;
    private String initFailMessage, serviceEmail = "support@example.com";
    private long maxSkewSeconds = 300;

    private BackendStub(String appKey) throws IOException {
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> handle(ex));

        initData.putAll(map("update_title", "New version", "update_content", "A new version of the game is available.",
                "update_url", base + "/page/download", "is_update", 0, "android_float", "1", "app_lang", "", "p_other", 0,
                "p_other_float", 0, "fb_url", base + "/page/community", "fb_share_url", base + "/page/share", "show_af_id", "0",
                "member_dom", base, "member_dom_arr", "", "p_lelvel", 0, "placement_config", ""));
        setPayChannels(payChannel("1", "Google Play", "3", "Google"));
        String[] types = {"Payment", "Account", "Game bug", "Suggestion"};
        for (int i = 0; i < types.length; i++) issueTypes.add(map("type_id", String.valueOf(i + 1), "name", types[i]));
        addGift("1", "Starter pack", "Gold x1000, Potion x10", 100);
        addGift("2", "Daily pack", "Gold x200", 100);

        on("/user/init/index", 'S', 200, this::init);
        on("/user/auth/register", 'S', 200, this::register);
        on("/user/auth/fast-register", 'S', 200, this::fastRegister);
        on("/user/auth/login", 'S', 200, this::login);
        on("/user/auth/logout", 'S', 200, q -> {
            sessions.remove(String.valueOf(q.param("phpsessid")));
            return ok("Logged out", null);
        });
        on("/user/auth/ext-login", 'X', 200, q -> extLogin(q, false));
        on("/user/auth/ext-upgrade", 'X', 200, q -> extLogin(q, true));
        on("/user/info/index", 'S', 200, this::userInfo);
        on("/user/info/upgrade-tips", 'S', 200, this::upgradeTips);
        on("/user/info/update-account", 'S', 200, this::updateAccount);
        on("/user/info/update-password", 'S', 200, this::updatePassword);
        on("/user/info/bind-email-code", 'S', 200, q -> sendCode(q, "bind", true));
        on("/user/info/bind-email", 'S', 200, q -> confirm(q, "bind", true));
        on("/user/info/bind-phone-code", 'S', 200, q -> sendCode(q, "bind", false));
        on("/user/info/bind-phone", 'S', 200, q -> confirm(q, "bind", false));
        on("/user/info/unbind-email-code", 'S', 200, q -> sendCode(q, "unbind", true));
        on("/user/info/unbind-email", 'S', 200, q -> confirm(q, "unbind", true));
        on("/user/info/unbind-phone-code", 'S', 200, q -> sendCode(q, "unbind", false));
        on("/user/info/unbind-phone", 'S', 200, q -> confirm(q, "unbind", false));
        on("/user/info/reset-email-code", 'S', 200, q -> sendCode(q, "reset", true));
        on("/user/info/reset-check-email-code", 'S', 200, q -> confirm(q, "reset", true));
        on("/user/info/reset-phone-code", 'S', 200, q -> sendCode(q, "reset", false));
        on("/user/info/reset-check-phone-code", 'S', 200, q -> confirm(q, "reset", false));
        on("/user/info/reset-password", 'S', 200, this::resetPassword);
        on("/pay/order/create", 'S', 200, this::createOrder);
        on("/pay/other/index", 'S', 200, this::payOther);
        on("/pay/notify/google", 'G', 200, q -> notifyPurchase(q, "google"));
        on("/pay/notify/huawei", 'G', 200, q -> notifyPurchase(q, "huawei"));
        on("/pay/notify/onestore", 'O', 200, q -> notifyPurchase(q, "onestore"));
        on("/pay/state/index", 'P', 200, this::payState);
        on("/client/issue/type-list", 'C', 0, q -> ok("success", issueTypes).put("unread_num", unread(issueUser(q))));
        on("/client/issue/add", 'C', 0, this::issueAdd);
        on("/client/issue/list", 'C', 0, this::issueList);
        on("/client/issue/response", 'C', 0, this::issueResponses);
        on("/client/issue/response-list", 'C', 0, this::issueResponses);
        on("/client/issue/deal", 'C', 0, this::issueDeal);
        on("/client/issue/unread", 'S', 200, q -> {
            int n = unread(issueUser(q));
            return ok("success", map("unread_num", n, "num", n));
        });
        on("/client/help/email", 'S', 200, q -> ok("success", List.of(serviceEmail)));
        on("/gift/index/type-list", 'S', 1, this::giftList);
        on("/gift/index/receive", 'S', 1, this::giftReceive);
        on("/gift/index/receive-list", 'S', 1, this::giftRecordList);
        for (String p : LOG_PATHS) on(p, 'S', 200, q -> ok("success", null));
        on("/h5/index/run", 'N', 200, this::gamePage);
        on("/pay_web/index/other", 'N', 200, this::payPage);
        on("/pay_web/index/pay", 'N', 200, this::payPage);
        on("/page/", 'N', 200, q -> page(q.path.substring(6), "This is the " + q.path.substring(6) + " page."));
    }

    /** Starts the backend on a free loopback port, signing with the manifest's TPLAY_APP_KEY. */
    public static BackendStub start() {
        try {
            BackendStub b = new BackendStub(DEFAULT_APP_KEY);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public String baseUrl() { return base; }

    // ---- test accessors ----
    public synchronized List<Request> requests() { return new ArrayList<>(requests); }

    /** Requests received on /t-sdk, /t-referrer and /log/push/appsflyer. */
    public synchronized List<Request> logs() { return new ArrayList<>(logs); }
    public synchronized Account account(String uname) { return byName(uname); }
    public synchronized List<Account> accounts() { return new ArrayList<>(accounts.values()); }
    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }
    public synchronized List<Issue> issues() { return new ArrayList<>(issues.values()); }
    public synchronized List<GiftRecord> giftRecords() { return new ArrayList<>(giftRecords); }

    /** The last verification code sent to an e-mail address or phone number. */
    public synchronized String lastCode(String target) { return codes.get(target); }

    // ---- test knobs ----
    /**
     * Live init data: is_update, update_url, android_float, p_other, p_other_float, fb_url, fb_share_url, show_af_id,
     * member_dom_arr, pay_channel ... (each init answers a copy plus a new sessionid).
     */
    public Map<String, Object> initData() { return initData; }

    /** One pay_channel entry; pay_classify_id "3" Google billing, "4" web pay page, "5" Huawei IAP, "6" (with id "8") OneStore. */
    public static Map<String, Object> payChannel(String id, String name, String classifyId, String classifyName) {
        return map("id", id, "name", name, "pay_classify_id", classifyId, "pay_classify_name", classifyName);
    }

    @SafeVarargs
    public final synchronized void setPayChannels(Map<String, Object>... channels) {
        initData.put("pay_channel", new ArrayList<>(Arrays.asList(channels)));
    }

    /** Makes init answer this code and message (0 = answer normally). */
    public synchronized void failInit(int code, String message) {
        initFailCode = code;
        initFailMessage = message;
    }

    /** The next web payment (the pay page's "Pay") goes through, once; otherwise the page declines it. */
    public synchronized void setNextWebPayPaid(boolean paid) { nextWebPayPaid = paid; }

    /** The next n purchase notifications answer 500 (to exercise the client's re-send queue). */
    public synchronized void failNextNotifies(int n) { notifyFailures = n; }

    /** The next request to this path answers an error with this message, once. */
    public synchronized void failNext(String path, String message) { failNext.put(path, message); }

    public synchronized Gift addGift(String typeId, String name, String content, int stock) {
        Gift g = new Gift();
        g.typeId = typeId; g.name = name; g.content = content; g.stock = stock;
        gifts.add(g);
        return g;
    }

    public synchronized Account addAccount(String uname, String password) { return newAccount("1", uname, md5(password)); }

    /** A customer-service reply to an issue; it counts as unread for the player. */
    public synchronized void staffReply(String issueId, String content) {
        Issue i = issues.get(issueId);
        addReply(i, "2", content, null);
        i.userRead = "0";
    }

    // ---- transport ----
    private void on(String path, char sign, int conv, H h) { routes.put(path, new Route(sign, conv, h)); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Request q = new Request();
        Res r;
        int conv = 200;
        try {
            q.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            parseForm(ex.getRequestURI().getRawQuery(), q.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/")) parseMultipart(body, ct, q);
            else parseForm(new String(body, StandardCharsets.UTF_8), q.params);
            requests.add(q);
            Route rt = routes.get(q.path.startsWith("/page/") ? "/page/" : q.path);
            if (rt != null) conv = rt.conv != 0 ? rt.conv : q.params.containsKey("sign") ? 200 : 1;
            if (rt == null) {
                r = err(404, 404, "Not found: " + q.path);
            } else if (!signOk(rt.sign, q)) {
                r = err(400, 400, SIGN_ERROR);
            } else if (failNext.containsKey(q.path)) {
                r = err(failNext.remove(q.path));
            } else {
                if (LOG_PATHS.contains(q.path)) logs.add(q);
                r = rt.h.on(q);
            }
        } catch (Exception e) {
            r = err(500, 500, "Server error: " + e);
        }
        String text;
        if (r.html != null) {
            text = r.html;
        } else {
            Map<String, Object> m = map("code", r.ok ? conv : r.code, "message", r.msg, "msg", r.msg);
            if (r.data != null) m.put("data", r.data);
            m.putAll(r.extra);
            text = GSON.toJson(m);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (r.html != null ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(r.http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private boolean signOk(char kind, Request q) {
        Map<String, String> p = q.params;
        if (kind == 'N' || (kind == 'C' && !p.containsKey("sign"))) return true;
        String sign = p.get("sign"), time = p.get("time"), order = String.valueOf(p.get("orderid"));
        try {
            if (sign == null || Math.abs(now() - Long.parseLong(time)) > maxSkewSeconds) return false;
        } catch (NumberFormatException e) {
            return false;
        }
        // MD5(appKey + time); the client's sign-error retry (replaceSignParams) sends this form on every endpoint
        if (sign.equals(md5(appKey + time))) return true;
        switch (kind) {
            case 'P': // MD5(appId + time + "3")
                return sign.equals(md5(p.get("appid") + time + "3"));
            case 'X': // md5("appid=" + appId + "channelid=" + channelid + "extension=" + extension + appKey)
                return sign.equals(md5("appid=" + p.get("appid") + "channelid=" + p.get("channelid") + "extension=" + p.get("extension") + appKey));
            case 'G': { // MD5(time + orderid + appKey + purchaseData + raw signature); the signature field arrives URL-encoded once more
                String head = time + order + appKey + p.get("inapp_purchase_data"), sig = String.valueOf(p.get("inapp_data_signature"));
                return sign.equals(md5(head + sig)) || sign.equals(md5(head + decode(sig)));
            }
            case 'O': { // MD5(time + orderid + appKey + purchaseId + URL-encoded token)
                String head = time + order + appKey + p.get("purchaseId"), tok = String.valueOf(p.get("purchaseToken"));
                return sign.equals(md5(head + tok)) || sign.equals(md5(head + URLEncoder.encode(tok, StandardCharsets.UTF_8)));
            }
            default:
                return false;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Request q) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so sizes stay exact
        for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
            int he = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || he < 0) continue;
            String head = part.substring(0, he), val = part.substring(he + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            String name = headerAttr(head, "name"), file = headerAttr(head, "filename");
            if (file != null) {
                Upload u = new Upload();
                u.filename = file; u.size = val.length();
                q.files.add(u);
            } else if (name != null) {
                q.params.put(name, new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static JsonObject json(String s) {
        try {
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- accounts ----
    private Res init(Request q) {
        if (initFailCode != 0) return err(initFailCode, 200, initFailMessage);
        Map<String, Object> d = new LinkedHashMap<>(initData);
        d.put("sessionid", token(""));
        return ok("success", d);
    }

    private Res register(Request q) {
        String u = q.param("uname"), pw = q.param("pwd"), bad = checkName(u) != null ? checkName(u) : checkPwd(pw);
        if (bad != null) return err(bad);
        if (byName(u) != null) return err("This account already exists");
        Account a = newAccount("1", u, md5(pw));
        a.uuid = q.param("uuid");
        return ok("Registration successful", loginData(a, "1"));
    }

    private Res fastRegister(Request q) {
        String uuid = q.param("uuid");
        if (!"1".equals(q.param("creat_account")) && uuid != null) {
            for (Account a : accounts.values()) {
                if ("2".equals(a.type) && uuid.equals(a.uuid)) {
                    return ok("Login successful", loginData(a, "0"));
                }
            }
        }
        Account a = newAccount("2", null, md5(Long.toHexString(rnd.nextLong())));
        a.uname = "guest" + a.uid;
        a.uuid = uuid;
        return ok("Guest account created", loginData(a, "1"));
    }

    private Res login(Request q) {
        Account a = byName(q.param("uname"));
        String pw = q.param("pwd");
        if (a == null) return err("This account does not exist");
        if (pw == null || !(a.pwd.equals(md5(pw)) || ("2".equals(q.param("type")) && a.pwd.equals(pw)))) {
            return err("Incorrect account or password");
        }
        return ok("Login successful", loginData(a, "0"));
    }

    private Res extLogin(Request q, boolean bind) {
        String ch = q.param("channelid"), openid = str(json(q.param("extension")), "openid");
        if (ch == null || openid == null || openid.isEmpty()) return err("Invalid third-party login data");
        Account owner = null;
        for (Account a : accounts.values()) if (openid.equals(a.ext.get(ch))) owner = a;
        String type = "2".equals(ch) ? "3" : "4";
        if (bind) {
            Account me = current(q);
            if (me == null) return err("Please log in first");
            if (owner != null && owner != me) return err("This third-party account is already bound to another account");
            if (me.ext.containsKey(ch) && !openid.equals(me.ext.get(ch))) return err("Another account of this kind is already bound");
            me.ext.put(ch, openid);
            if ("2".equals(me.type)) me.type = type;
            return ok("Bound successfully", loginData(me, "0"));
        }
        String reg = "0";
        if (owner == null) {
            owner = newAccount(type, null, md5(Long.toHexString(rnd.nextLong())));
            owner.uname = ("2".equals(ch) ? "fb" : "google") + owner.uid;
            owner.uuid = q.param("uuid");
            owner.ext.put(ch, openid);
            reg = "1";
        }
        return ok("Login successful", loginData(owner, reg));
    }

    private Res userInfo(Request q) {
        Account a = q.param("uname") != null ? byName(q.param("uname")) : current(q);
        if (a == null) return err("This account does not exist");
        return ok("success", map("uid", a.uid, "uname", a.uname, "type", a.type, "state", "1", "email", nz(a.email),
                "mobile", nz(a.phone), "phone", nz(a.phone), "country", nz(a.country),
                "fb_bind", a.ext.containsKey("2") ? "1" : "0", "google_bind", a.ext.containsKey("4") ? "1" : "0"));
    }

    private Res upgradeTips(Request q) {
        Account a = current(q);
        if (a == null) return err("Please log in first");
        boolean bound = a.email != null || a.phone != null || !a.ext.isEmpty();
        return ok("success", map("tips", bound ? "1" : "0"));
    }

    private Res updateAccount(Request q) {
        Account a = q.param("uid") != null ? accounts.get(q.param("uid")) : current(q);
        String u = q.param("uname"), pw = q.param("pwd"), bad = checkName(u) != null ? checkName(u) : checkPwd(pw);
        if (a == null) return err("Please log in first");
        if (!"2".equals(a.type)) return err("Only a guest account can be upgraded");
        if (bad != null) return err(bad);
        if (byName(u) != null) return err("This account already exists");
        a.uname = u; a.pwd = md5(pw); a.type = "1";
        return ok("Account upgraded successfully", loginData(a, "0"));
    }

    /** Change password (uname, pwd, newpwd). */
    private Res updatePassword(Request q) {
        Account a = q.param("uname") != null ? byName(q.param("uname")) : current(q);
        String pw = q.param("pwd"), bad = checkPwd(q.param("newpwd"));
        if (a == null) return err("This account does not exist");
        if (pw == null || !(a.pwd.equals(md5(pw)) || a.pwd.equals(pw))) return err("The old password is incorrect");
        if (bad != null) return err(bad);
        a.pwd = md5(q.param("newpwd"));
        return ok("Password changed successfully", map("uname", a.uname, "pwd", a.pwd));
    }

    /** Sends a code for purpose bind / unbind / reset of the e-mail (mail) or phone. */
    private Res sendCode(Request q, String purpose, boolean mail) {
        String given = mail ? first(q.param("mail"), q.param("email")) : first(q.param("phone"), q.param("mobile"));
        boolean reset = "reset".equals(purpose);
        Account a = reset ? (q.param("uname") != null ? byName(q.param("uname")) : byContact(given, mail)) : me(q);
        String what = mail ? "e-mail" : "phone number", target;
        if (a == null) return err(reset ? "This account does not exist" : "Please log in first");
        String bound = mail ? a.email : a.phone;
        if ("bind".equals(purpose)) {
            if (given == null || !given.matches(mail ? "[^@\\s]+@[^@\\s]+\\.[^@\\s]+" : "\\+?[0-9][0-9 -]{4,19}")) {
                return err("Please enter a valid " + what);
            }
            Account other = byContact(given, mail);
            if (other != null && other != a) return err("This " + what + " is already bound to another account");
            target = given;
        } else {
            if (bound == null) return err("No " + what + " is bound to this account");
            if (reset && given != null && !given.equalsIgnoreCase(bound)) return err("The " + what + " does not match this account");
            target = bound;
        }
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(target, code);
        pending.put(purpose + (mail ? "-mail:" : "-phone:") + a.uid, new String[]{target, code, q.param("country")});
        return ok("The verification code has been sent to " + target, map("uname", a.uname, "target", target));
    }

    private Res confirm(Request q, String purpose, boolean mail) {
        String kind = purpose + (mail ? "-mail:" : "-phone:"), code = q.param("code");
        Account a = me(q);
        if ("reset".equals(purpose)) {
            String given = mail ? first(q.param("mail"), q.param("email")) : first(q.param("phone"), q.param("mobile"));
            a = q.param("uname") != null ? byName(q.param("uname")) : byContact(given, mail);
            for (Map.Entry<String, String[]> e : pending.entrySet()) {
                if (a == null && e.getKey().startsWith(kind) && e.getValue()[1].equals(code)) a = accounts.get(e.getKey().substring(kind.length()));
            }
        }
        String[] p = a == null ? null : pending.get(kind + a.uid);
        if (p == null) return err("Please request a verification code first");
        if (!p[1].equals(code)) return err("Incorrect verification code");
        pending.remove(kind + a.uid);
        String what = mail ? "E-mail" : "Phone number";
        if ("bind".equals(purpose)) {
            if (mail) a.email = p[0];
            else {
                a.phone = p[0];
                a.country = p[2];
            }
            return ok(what + " bound successfully", map("uname", a.uname, mail ? "email" : "phone", p[0]));
        }
        if ("unbind".equals(purpose)) {
            if (mail) a.email = null;
            else a.phone = a.country = null;
            return ok(what + " unbound successfully", map("uname", a.uname));
        }
        resetVerified.add(a.uid);
        if (q.param("phpsessid") != null) resetSessions.put(q.param("phpsessid"), a.uid);
        return ok("Verification passed", map("uname", a.uname));
    }

    /** Sends only newpwd: the account is the one whose code this session (or the given uname) verified. */
    private Res resetPassword(Request q) {
        String uid = resetSessions.get(String.valueOf(q.param("phpsessid"))), bad = checkPwd(q.param("newpwd"));
        Account a = uid != null ? accounts.get(uid) : byName(q.param("uname"));
        if (a == null || !resetVerified.contains(a.uid)) return err("Please verify the code first");
        if (bad != null) return err(bad);
        a.pwd = md5(q.param("newpwd"));
        resetVerified.remove(a.uid);
        resetSessions.values().remove(a.uid);
        return ok("Password reset successfully", map("uname", a.uname, "pwd", a.pwd));
    }

    // ---- payment ----
    private Res createOrder(Request q) {
        Account a = me(q) != null ? me(q) : byName(q.param("username"));
        String ch = q.param("channelid"), product = str(json(q.param("cp_data")), "productID");
        if (a == null) return err("Please log in first");
        if (channel(ch) == null) return err("This payment channel is not available");
        if (product == null || product.isEmpty()) return err("Invalid order data: no product");
        Order o = new Order();
        o.orderId = "O" + now() + (seq++); o.username = a.uname; o.channelId = ch; o.productId = product;
        o.cpData = q.param("cp_data");
        orders.put(o.orderId, o);
        return ok("success", map("orderID", o.orderId, "pkey", md5(o.orderId + appKey), "productID", product,
                "money", o.money, "currency", o.currency));
    }

    private Res notifyPurchase(Request q, String via) {
        Order o = orders.get(q.param("orderid"));
        if (o == null) return err("This order does not exist");
        if (notifyFailures > 0) {
            notifyFailures--;
            return err(500, 200, "Payment verification failed, please retry later");
        }
        String token = q.param("purchaseToken"), product = null;
        if ("onestore".equals(via)) {
            if (token == null || q.param("purchaseId") == null) return err("Invalid purchase data");
        } else {
            JsonObject pd = json(q.param("inapp_purchase_data"));
            if (pd == null) return err("Invalid purchase data");
            String sig = q.param("inapp_data_signature"), signed = storeSignature(q.param("inapp_purchase_data"));
            if (sig == null) return err("Missing purchase signature");
            if (!signed.equals(sig) && !signed.equals(decode(sig))) return err("Invalid purchase signature");
            if (!"0".equals(first(str(pd, "purchaseState"), "0"))) return err("The purchase is not completed");
            product = str(pd, "productId");
            token = first(str(pd, "purchaseToken"), str(pd, "orderId"));
        }
        if (product != null && !product.equals(o.productId)) return err("The purchase does not match the order");
        if ("1".equals(o.state)) {
            if (Objects.equals(token, o.purchaseToken)) return ok("Payment successful", paidData(o)); // a re-sent notification
            return err("This order has already been paid");
        }
        for (Order other : orders.values()) {
            if (token != null && token.equals(other.purchaseToken)) return err("This purchase has already been used");
        }
        o.state = "1"; o.via = via; o.purchaseToken = token;
        o.purchaseData = first(q.param("inapp_purchase_data"), q.param("purchaseId"));
        return ok("Payment successful", paidData(o));
    }

    private static Map<String, Object> paidData(Order o) {
        return map("orderid", o.orderId, "productID", o.productId, "money", o.money, "currency", o.currency, "state", o.state);
    }

    private Res payState(Request q) {
        if (q.param("orderid") != null) {
            Order o = orders.get(q.param("orderid"));
            return o == null ? err("This order does not exist") : ok("success", paidData(o));
        }
        return ok("success", map("uname", nz(q.param("uname")), "platform", nz(q.param("platform")),
                "p_other", initData.get("p_other"), "pay_channel", initData.get("pay_channel")));
    }

    private Res payOther(Request q) {
        Order o = orders.get(String.valueOf(q.param("orderid")));
        if (o == null) return ok("success", map("p_other", initData.get("p_other"), "pay_channel", initData.get("pay_channel")));
        if (q.param("channelid") != null) {
            if (channel(q.param("channelid")) == null) return err("This payment channel is not available");
            o.channelId = q.param("channelid");
        }
        return ok("success", map("orderid", o.orderId, "url", base + "/pay_web/index/other?orderID=" + o.orderId));
    }

    private Map<?, ?> channel(String id) {
        Object list = initData.get("pay_channel");
        if (id != null && list instanceof List) {
            for (Object c : (List<?>) list) if (c instanceof Map && id.equals(((Map<?, ?>) c).get("id"))) return (Map<?, ?>) c;
        }
        return null;
    }

    // ---- customer service ----
    private String issueUser(Request q) {
        if (q.param("uname") != null) return q.param("uname");
        Account a = current(q);
        return a == null ? null : a.uname;
    }

    private int unread(String uname) {
        int n = 0;
        for (Issue i : issues.values()) if (i.uname.equalsIgnoreCase(String.valueOf(uname)) && "0".equals(i.userRead)) n++;
        return n;
    }

    private Res issueAdd(Request q) {
        String u = issueUser(q), d = q.param("describe");
        Map<String, Object> type = null;
        for (Map<String, Object> t : issueTypes) if (t.get("type_id").equals(q.param("type_id"))) type = t;
        if (u == null) return err("Please log in first");
        if (type == null) return err("Please choose a problem type");
        if (d == null || d.trim().isEmpty()) return err("Please describe your problem");
        Issue i = new Issue();
        i.issueId = String.valueOf(seq++); i.uname = u; i.typeId = (String) type.get("type_id"); i.typeName = (String) type.get("name");
        i.describe = d; i.addtime = i.updatetime = now();
        i.files.addAll(q.files);
        issues.put(i.issueId, i);
        return ok("Submitted successfully, we will reply soon", map("issue_id", i.issueId));
    }

    private Res issueList(Request q) {
        String u = issueUser(q);
        if (u == null) return err("Please log in first");
        List<Issue> mine = new ArrayList<>();
        for (Issue i : issues.values()) if (i.uname.equalsIgnoreCase(u)) mine.add(i);
        mine.sort((a, b) -> Long.compare(b.updatetime, a.updatetime));
        int size = toInt(q.param("pagesize"), 20), from = size <= 0 ? 0 : (Math.max(1, toInt(q.param("page"), 1)) - 1) * size;
        List<Map<String, Object>> d = new ArrayList<>();
        for (int k = from; k < mine.size() && (size <= 0 || k < from + size); k++) {
            Issue i = mine.get(k);
            d.add(map("issue_id", i.issueId, "type_id", i.typeId, "type_name", i.typeName, "describe", i.describe,
                    "addtime", String.valueOf(i.addtime), "updatetime", String.valueOf(i.updatetime), "user_read", i.userRead,
                    "state", i.state, "score", nz(i.score), "image", i.files.isEmpty() ? "" : i.files.get(0).filename));
        }
        // the client posts "total" as the unread count
        return ok("success", d).put("total", String.valueOf(unread(u))).put("count", String.valueOf(mine.size()));
    }

    /** response-list, and response: a fetch (marks the replies read) or, with content or an image, a reply. */
    private Res issueResponses(Request q) {
        String u = issueUser(q), content = q.param("content");
        Issue i = issues.get(String.valueOf(q.param("issue_id")));
        if (i == null || u == null || !i.uname.equalsIgnoreCase(u)) return err("This issue does not exist");
        boolean send = q.path.endsWith("/response") && (content != null || !q.files.isEmpty());
        if (send) {
            if ("2".equals(i.state)) return err("This issue has been closed");
            addReply(i, "1", nz(content), q.files.isEmpty() ? null : q.files.get(0));
        } else {
            i.userRead = "1";
        }
        List<Map<String, Object>> d = new ArrayList<>();
        d.add(map("issue_id", i.issueId, "content", i.describe, "from_type", "1", "addtime", String.valueOf(i.addtime),
                "image", i.files.isEmpty() ? "" : i.files.get(0).filename));
        for (Reply r : i.replies) {
            d.add(map("issue_id", i.issueId, "content", r.content, "from_type", r.fromType, "addtime", String.valueOf(r.addtime),
                    "image", r.image == null ? "" : r.image.filename));
        }
        return ok(send ? "Sent successfully" : "success", d).put("total", String.valueOf(unread(u))).put("user_head", "").put("state", i.state);
    }

    private static void addReply(Issue i, String fromType, String content, Upload image) {
        Reply r = new Reply();
        r.content = content; r.fromType = fromType; r.image = image; r.addtime = i.updatetime = now();
        i.replies.add(r);
    }

    private Res issueDeal(Request q) {
        String u = issueUser(q);
        Issue i = issues.get(String.valueOf(q.param("issue_id")));
        int score = toInt(q.param("score"), 0);
        if (i == null || u == null || !i.uname.equalsIgnoreCase(u)) return err("This issue does not exist");
        if (score < 1 || score > 5) return err("Please choose a score from 1 to 5");
        i.score = String.valueOf(score); i.state = "2"; i.updatetime = now();
        return ok("Thank you for your rating", map("issue_id", i.issueId, "score", i.score));
    }

    // ---- gifts (answered with code 1, as the client's CommService parsers expect) ----
    private boolean received(String uname, Request q, String typeId) {
        for (GiftRecord r : giftRecords) {
            boolean sameRole = r.serverId.equals(nz(q.param("serverid"))) && r.roleId.equals(nz(q.param("role_id")));
            if (r.uname.equalsIgnoreCase(uname) && r.typeId.equals(typeId) && sameRole) return true;
        }
        return false;
    }

    private Res giftList(Request q) {
        String u = issueUser(q);
        List<Map<String, Object>> d = new ArrayList<>();
        for (Gift g : gifts) {
            d.add(map("type_id", g.typeId, "name", g.name, "content", g.content, "stock", g.stock,
                    "received", u != null && received(u, q, g.typeId) ? "1" : "0"));
        }
        return ok("success", d).put("total", String.valueOf(d.size()));
    }

    private Res giftReceive(Request q) {
        String u = issueUser(q);
        Gift g = null;
        for (Gift x : gifts) if (x.typeId.equals(q.param("type_id"))) g = x;
        if (u == null) return err("Please log in first");
        if (g == null) return err("This gift does not exist");
        if (received(u, q, g.typeId)) return err("You have already received this gift");
        if (g.stock <= 0) return err("This gift is out of stock");
        g.stock--;
        GiftRecord r = new GiftRecord();
        r.typeId = g.typeId; r.name = g.name; r.uname = u; r.serverId = nz(q.param("serverid"));
        r.roleId = nz(q.param("role_id")); r.time = now();
        r.code = "G" + g.typeId + "-" + md5(u + r.roleId + g.typeId + rnd.nextLong()).substring(0, 8).toUpperCase();
        giftRecords.add(r);
        return ok("Received successfully", map("type_id", g.typeId, "name", g.name, "content", g.content, "code", r.code));
    }

    private Res giftRecordList(Request q) {
        String u = issueUser(q);
        if (u == null) return err("Please log in first");
        List<Map<String, Object>> d = new ArrayList<>();
        for (GiftRecord r : giftRecords) {
            if (r.uname.equalsIgnoreCase(u) && r.roleId.equals(nz(q.param("role_id")))) {
                d.add(map("type_id", r.typeId, "name", r.name, "code", r.code, "addtime", String.valueOf(r.time)));
            }
        }
        return ok("success", d).put("total", String.valueOf(d.size()));
    }

    // ---- pages ----
    private Res gamePage(Request q) {
        if (!signOk('S', q)) {
            return page("Error", SIGN_ERROR);
        }
        String uid = sessions.get(String.valueOf(q.param("sessionid")));
        Account a = uid == null ? null : accounts.get(uid);
        if (a == null || !a.uid.equals(q.param("uid"))) return page("Login expired", "Please log in again.");
        return page("Game", "Player " + a.uname + " (uid " + a.uid + ") is in the game.");
    }

    private Res payPage(Request q) {
        Order o = orders.get(String.valueOf(q.param("orderID")));
        if (o == null) return page("Payment", "This order does not exist.");
        String text = "Order " + o.orderId + ": " + o.productId + ", " + o.money + " " + o.currency + ". ";
        // the page tells the app its result through PayActivity's JS bridge, as the web pay page does
        if (q.path.endsWith("/pay") && "0".equals(o.state)) {
            boolean paid = nextWebPayPaid;
            nextWebPayPaid = false;
            if (!paid) {
                return page("Payment", text + "The payment was declined.",
                        "<script>window.h5And && h5And.fail('The payment was declined');</script>");
            }
            o.state = "1"; o.via = "web";
        }
        return "1".equals(o.state) ? page("Payment", text + "Paid.", "<script>window.h5And && h5And.success('Paid', '"
                + o.money + "');</script>")
                : page("Payment", text, "<a href=\"/pay_web/index/pay?orderID=" + esc(o.orderId) + "\">Pay</a>");
    }

    private static Res page(String title, String text) { return page(title, text, ""); }

    private static Res page(String title, String text, String link) {
        Res r = ok(title, null);
        r.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + esc(text) + "</p>" + link + "</body></html>";
        return r;
    }

    // ---- helpers ----
    private Account newAccount(String type, String uname, String pwdHash) {
        Account a = new Account();
        a.uid = String.valueOf(seq++); a.uname = uname; a.pwd = pwdHash; a.type = type;
        accounts.put(a.uid, a);
        return a;
    }

    private Map<String, Object> loginData(Account a, String reg) {
        String tok = token(a.uid);
        return map("uid", a.uid, "uname", a.uname, "pwd", a.pwd, "sessionid", tok, "type", a.type, "reg", reg,
                "sdkUserID", a.uid, "username", a.uname, "token", tok);
    }

    private String token(String uid) {
        String t = md5(uid + ":" + rnd.nextLong() + ":" + System.nanoTime());
        sessions.put(t, uid);
        return t;
    }

    private Account byName(String uname) {
        if (uname != null) for (Account a : accounts.values()) if (uname.equalsIgnoreCase(a.uname)) return a;
        return null;
    }

    private Account byContact(String target, boolean mail) {
        if (target != null) for (Account a : accounts.values()) if (target.equalsIgnoreCase(mail ? a.email : a.phone)) return a;
        return null;
    }

    /** The session's account, else the uid / userid the common parameters carry. */
    private Account current(Request q) {
        String uid = sessions.get(String.valueOf(q.param("phpsessid")));
        if (uid == null || uid.isEmpty()) uid = first(q.param("uid"), q.param("userid"));
        return uid == null ? null : accounts.get(uid);
    }

    private Account me(Request q) {
        Account a = current(q);
        return a != null ? a : byName(q.param("uname"));
    }

    private static String checkName(String u) {
        return u == null || !u.matches("[A-Za-z0-9_@.]{4,30}") ? "The account must be 4-30 letters, digits or _ @ ." : null;
    }

    private static String checkPwd(String p) {
        return p == null || p.length() < 6 || p.length() > 20 ? "The password must be 6-20 characters" : null;
    }

    private static Res ok(String msg, Object data) {
        Res r = new Res();
        r.ok = true; r.msg = msg; r.data = data;
        return r;
    }

    private static Res err(String msg) { return err(400, 200, msg); }

    private static Res err(int code, int http, String msg) {
        Res r = new Res();
        r.code = code; r.http = http; r.msg = msg;
        return r;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String first(String a, String b) { return a != null ? a : b; }
    private static String nz(String s) { return s == null ? "" : s; }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s; // CommService sends its values unencoded
        }
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The billing stand-ins' purchase signature: Base64 of the SHA-256 of the purchase json. */
    private static String storeSignature(String purchaseJson) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(purchaseJson).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as the client signs. */
    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
