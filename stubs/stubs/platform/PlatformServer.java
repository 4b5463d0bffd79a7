/*
 * A stand-in for the SDK's platform server, for local runs and tests.
 *
 * It is not the real service. It is a small HTTPS server on 127.0.0.1 that answers the paths of
 * ../shared/PROTOCOL.md from state kept in memory (accounts, guests, sessions, verify codes,
 * Google/Facebook bindings, role data, orders). It decodes the SDK's request bodies, checks their
 * sig with the app key it was given, and serves the pages, picture and script whose URLs it hands
 * out. Its certificate is self-signed, made at start with the JDK's keytool (SAN=ip:127.0.0.1).
 *
 * Use: new PlatformServer(0, appId, appKey).start(), then point the SDK at "127.0.0.1:" + getPort().
 * Standalone: java stubs.platform.PlatformServer <port> [appId appKey]
 */
package stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformServer {

    /** Each POST path with its keys (PROTOCOL.md §2). The sig is always there besides these. */
    private static final Map<String, Set<String>> ENDPOINTS = new HashMap<>();
    static {
        String[][] table = {
            {"member/login", "devInfo shapw sys username"},
            {"member/trial", "devInfo sys uuid"},
            {"member/fblogin", "devInfo fbAppId openId sys"},
            {"member/commonadd", "devInfo pw sys username"},
            {"member/ismobileadd", "mobileNumber sys"},
            {"member/ismailadd", "mail sys"},
            {"seccode/send", "mobileNumber sys"},
            {"seccode/mailsend", "mail sys"},
            {"seccode/check", "mobileNumber seccode sys"},
            {"seccode/mailcheck", "mail seccode sys"},
            {"member/mobileadd", "devInfo mobileNumber pw seccode sys"},
            {"member/mailadd", "devInfo mail pw seccode sys"},
            {"member/getmobile", "sys username"},
            {"member/getmail", "sys username"},
            {"member/findpw", "mobileNumber pw seccode sys username"},
            {"member/findpwbymail", "mail pw seccode sys username"},
            {"member/findusername", "sys"},
            {"member/commonup", "pw session sys username"},
            {"member/mobileup", "mobileNumber pw seccode session sys"},
            {"member/mailup", "mail pw seccode session sys"},
            {"member/isbindmobile", "mobileNumber session sys"},
            {"member/isbindmail", "mail session sys"},
            {"member/bindmobile", "mobileNumber seccode session sys"},
            {"member/bindmail", "mail seccode session sys"},
            {"member/bindgoogle", "clientId session sys token"},
            {"member/switchgoogle", "clientId session sys token"},
            {"member/unbindgoogle", "session sys"},
            {"member/bindfacebook", "accessToken appid nickName session sys userId"},
            {"member/switchfacebook", "accessToken appid nickName session sys userId"},
            {"member/unbindfacebook", "session sys"},
            {"member/appinfo", "roleId roleLevel roleName roleVip session sys zoneId zoneName"},
            {"member/suspensionballs", "sys"},
            {"member/logoutentry", "sys"},
            {"member/reddottip", "session sys"},
            {"other/service", "sys"},
            {"workorder/entry", "appUid channel session source sys"},
            {"pay/googlepayinitiate", "appCallback appGoodsCurrency appGoodsId appGoodsName appGoodsPrice appOrderId chooseKey session sys"},
            {"pay/googlepaycallback", "chooseKey dataSignature orderId purchaseData session sys"},
            {"pay/entry", "appCallback appGoodsCurrency appGoodsId appGoodsName appGoodsPrice appOrderId session sys"},
            {"pay/wftinitiate", "appCallback appGoodsId appGoodsName appGoodsPrice appOrderId mchId session sys"},
            {"pay/aliinitiate", "appCallback appGoodsId appGoodsName appGoodsPrice appOrderId session sys"},
            // In URL.java but never posted by the SDK. Keys come from the SDK's unused encoders where
            // there is one (unbindmobile, myOrderList, szfinitiate), otherwise they are a guess.
            {"member/getbindmobile", "session sys"},
            {"member/unbindmobile", "seccode session sys"},
            {"seccode/sessionsend", "session sys"},
            {"member/switchnew", "session sys"},
            {"pay/myOrderList", "session start sys"},
            {"pay/szfinitiate", "appCallback appGoodsId appGoodsName appGoodsPrice appOrderId cardInfo session sys"},
            {"pay/wftcallback", "orderId session sys"},
        };
        for (String[] row : table) ENDPOINTS.put(row[0], new HashSet<>(Arrays.asList(row[1].split(" "))));
    }

    private static final class Account {
        String uid, username = "", pwHash = "", mobile = "", mail = "", google = "", facebook = "", fbName = "", device = "";
        boolean guest;
    }

    private record Session(String uid, String authkey) {}

    private record Code(String value, boolean used) {}

    private static final class Order {
        String id, uid, kind, status = "0", token = "", purchase = "";
        Map<String, String> fields = new TreeMap<>();
    }

    /** The parsed request of one POST. */
    private static final class Req {
        String path, device = "", session = "", authkey = "";
        Map<String, String> p;
        Account user;
        String get(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    private static SSLContext sharedSsl;

    private final int requestedPort;
    private final String appId, appKey;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair playKeys;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> guestByUuid = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Map<String, Map<String, String>>> roles = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedPurchases = new HashSet<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private int nextUid = 100001, nextOrder = 1;
    private volatile boolean checkSig = true;
    private HttpsServer server;
    private ExecutorService executor;

    public PlatformServer(int port, String appId, String appKey) {
        this.requestedPort = port;
        this.appId = appId;
        this.appKey = appKey;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            playKeys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- public API

    /** Starts listening on 127.0.0.1 (port 0 = any free port). */
    public synchronized PlatformServer start() throws IOException {
        if (server != null) return this;
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server = HttpsServer.create(new InetSocketAddress(loopback, requestedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Turns the sig check on or off (on by default). The appId check always runs. */
    public void setCheckSignature(boolean on) {
        checkSig = on;
    }

    /** Creates a named account and returns its uId. */
    public synchronized String createAccount(String username, String plainPassword) {
        if (findUser(username) != null) throw new IllegalArgumentException("exists: " + username);
        Account a = newAccount("");
        a.username = username;
        a.pwHash = sha1(plainPassword);
        return a.uid;
    }

    /** The last verify code sent to this mobile or mail (used or not), or null. */
    public synchronized String getLastCode(String mobileOrMail) {
        Code c = codes.get(mobileOrMail);
        return c == null ? null : c.value;
    }

    /** The roles member/appinfo reported for a uId, each a map of roleId roleLevel roleName roleVip zoneId zoneName. */
    public synchronized List<Map<String, String>> getRoles(String uid) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : roles.getOrDefault(uid, Map.of()).values()) out.add(new TreeMap<>(r));
        return out;
    }

    /** The parameters of the last accepted POST to a path (token URL-decoded), or null. */
    public synchronized Map<String, String> getLastRequest(String path) {
        Map<String, String> p = lastRequests.get(path);
        return p == null ? null : new TreeMap<>(p);
    }

    /** The private half of the Google Play key pair; sign purchaseData with SHA1withRSA. */
    public PrivateKey getPlayPrivateKey() {
        return playKeys.getPrivate();
    }

    /** Whether an order (Google Play, WAP, ...) has been paid/verified. */
    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && "1".equals(o.status);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String id = args.length > 2 ? args[1] : "10001", key = args.length > 2 ? args[2] : "test-app-key";
        PlatformServer s = new PlatformServer(port, id, key).start();
        System.out.println("[platform] stand-in on https://127.0.0.1:" + s.getPort() + "/  appId=" + id + " appKey=" + key);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex; InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if ("POST".equals(ex.getRequestMethod()) && ENDPOINTS.containsKey(path)) {
                String json = post(path, new String(body, StandardCharsets.ISO_8859_1));
                System.out.println("[platform] POST " + path + " -> " + json);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path, query(ex.getRequestURI().getRawQuery()));
            } else {
                send(ex, 404, "application/json; charset=utf-8", reply(40400, "unknown path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }

    private String base() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    // ---------------------------------------------------------------- POST: decode and check

    private synchronized String post(String path, String rawBody) {
        Req r = new Req();
        r.path = path;
        try {
            byte[] bytes = Base64.getDecoder().decode(rawBody.replaceAll("\\s", ""));
            r.p = parse(new String(bytes, StandardCharsets.UTF_8), ENDPOINTS.get(path));
        } catch (IllegalArgumentException e) {
            r.p = null;
        }
        if (r.p == null || !r.p.containsKey("sys")) return reply(10001, "Bad request body");
        String[] sys = r.get("sys").split("\\|", -1);
        if (sys.length < 7 || !appId.equals(sys[sys.length - 2])) return reply(10002, "Unknown appId");
        r.device = sys[1];
        if (ENDPOINTS.get(path).contains("session")) {
            r.session = r.get("session");
            Session s = sessions.get(r.session);
            if (s == null) return reply(20004, "Your login has expired, please log in again");
            r.authkey = s.authkey();
            r.user = accounts.get(s.uid());
        }
        if (checkSig) {
            StringBuilder v = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<>(r.p).entrySet()) if (!e.getKey().equals("sig")) v.append(e.getValue());
            String t = sys[0];
            String want = sha1(sha1(v + t + sha1(appKey) + r.authkey) + t);
            if (!want.equalsIgnoreCase(r.get("sig"))) return reply(10003, "Signature check failed");
        }
        if (r.p.containsKey("token")) r.p.put("token", URLDecoder.decode(r.get("token"), StandardCharsets.UTF_8));
        lastRequests.put(path, r.p);
        try {
            return dispatch(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply(10000, "Server error: " + e);
        }
    }

    /** Splits "sig=..&k=v.." where a pair starts only at "&name=" with name one of the keys. */
    static Map<String, String> parse(String plain, Set<String> keys) {
        if (!plain.startsWith("sig=")) return null;
        Map<String, String> m = new HashMap<>();
        String name = "sig";
        int start = 4;
        for (int i = 4; i < plain.length(); i++) {
            if (plain.charAt(i) != '&') continue;
            int eq = plain.indexOf('=', i + 1);
            if (eq < 0) break;
            String n = plain.substring(i + 1, eq);
            if (!keys.contains(n)) continue;
            m.put(name, plain.substring(start, i));
            name = n;
            start = eq + 1;
            i = eq;
        }
        m.put(name, plain.substring(start));
        return m;
    }

    // ---------------------------------------------------------------- POST: endpoints

    private String dispatch(Req r) {
        switch (r.path) {
            case "member/login": {
                Account a = findUser(r.get("username"));
                if (a == null || !a.pwHash.equalsIgnoreCase(r.get("shapw"))) return reply(20001, "Wrong username or password");
                return login(a);
            }
            case "member/trial": {
                String uuid = r.get("uuid");
                Account a = accounts.get(guestByUuid.get(uuid));
                if (a == null) {
                    a = newAccount(r.device);
                    a.guest = true;
                    if (!uuid.isEmpty() && !uuid.equals("null")) guestByUuid.put(uuid, a.uid);
                }
                return login(a);
            }
            case "member/switchnew": {
                Account a = newAccount(r.device);
                a.guest = true;
                if (!r.device.isEmpty()) guestByUuid.put(r.device, a.uid);
                return login(a);
            }
            case "member/fblogin": {
                String openId = r.get("openId");
                if (openId.isEmpty() || openId.equals("null")) return reply(10001, "Missing Facebook user id");
                Account a = accounts.values().stream().filter(x -> x.facebook.equals(openId)).findFirst().orElse(null);
                if (a == null) {
                    a = newAccount(r.device);
                    a.facebook = openId;
                }
                return login(a);
            }
            case "member/commonadd": {
                String name = r.get("username"), pw = r.get("pw");
                if (name.isEmpty() || pw.isEmpty()) return reply(10001, "Username and password are required");
                if (findUser(name) != null) return reply(20002, "This username is already registered");
                Account a = newAccount(r.device);
                a.username = name;
                a.pwHash = sha1(pw);
                return login(a);
            }
            case "member/ismobileadd": case "member/ismailadd":
                return reply(0, "", "isAdd", findUser(target(r)) != null ? "1" : "0");
            case "seccode/send": case "seccode/mailsend":
                return sendCode(target(r));
            case "seccode/sessionsend":
                return r.user.mobile.isEmpty() ? reply(30004, "No mobile number is bound") : sendCode(r.user.mobile);
            case "seccode/check": case "seccode/mailcheck":
                return codeOk(target(r), r.get("seccode")) ? reply(0, "") : reply(30001, "Wrong or expired verify code");
            case "member/mobileadd": case "member/mailadd": {
                String t = target(r);
                if (findUser(t) != null) return reply(30002, t + " is already registered");
                if (!codeOk(t, r.get("seccode"))) return reply(30001, "Wrong or expired verify code");
                useCode(t);
                Account a = newAccount(r.device);
                a.username = t;
                a.pwHash = sha1(r.get("pw"));
                setContact(r, a, t);
                return login(a);
            }
            case "member/getmobile": case "member/getmail": {
                Account a = findUser(r.get("username"));
                if (a == null) return reply(20001, "No such account");
                boolean mobile = r.path.equals("member/getmobile");
                return reply(0, "", mobile ? "mobileNumber" : "mail", mobile ? a.mobile : a.mail);
            }
            case "member/getbindmobile":
                return reply(0, "", "mobileNumber", r.user.mobile, "flag", r.user.mobile.isEmpty() ? "0" : "1", "note", "");
            case "member/findpw": case "member/findpwbymail": {
                Account a = findUser(r.get("username"));
                String t = target(r);
                if (a == null) return reply(20001, "No such account");
                if (t.isEmpty() || !t.equals(contact(r, a))) return reply(30004, "This account is not bound to " + t);
                if (!codeOk(t, r.get("seccode"))) return reply(30001, "Wrong or expired verify code");
                useCode(t);
                a.pwHash = sha1(r.get("pw"));
                return login(a);
            }
            case "member/findusername":
                return reply(0, "", "url", base() + "page/findusername?device=" + enc(r.device),
                        "note", "Notice:If your account has no mobile or mail bound, the page lists the accounts made on this device.");
            case "member/commonup": {
                if (!r.user.guest) return reply(30003, "Only a guest account can be upgraded");
                String name = r.get("username");
                if (name.isEmpty() || r.get("pw").isEmpty()) return reply(10001, "Username and password are required");
                if (findUser(name) != null) return reply(20002, "This username is already registered");
                upgrade(r.user, name, r.get("pw"));
                return loginData(r.user, r.session, r.authkey);
            }
            case "member/mobileup": case "member/mailup": {
                String t = target(r);
                if (!r.user.guest) return reply(30003, "Only a guest account can be upgraded");
                if (findUser(t) != null) return reply(30002, t + " is already registered");
                if (!codeOk(t, r.get("seccode"))) return reply(30001, "Wrong or expired verify code");
                useCode(t);
                upgrade(r.user, t, r.get("pw"));
                setContact(r, r.user, t);
                return loginData(r.user, r.session, r.authkey);
            }
            case "member/isbindmobile": case "member/isbindmail": {
                String t = target(r);
                boolean bound = accounts.values().stream().anyMatch(a -> t.equals(contact(r, a)));
                return reply(0, "", "isBind", bound ? "1" : "0");
            }
            case "member/bindmobile": case "member/bindmail": {
                String t = target(r);
                if (t.isEmpty()) return reply(10001, "Missing mobile or mail");
                if (accounts.values().stream().anyMatch(a -> a != r.user && t.equals(contact(r, a))))
                    return reply(30002, t + " is already bound to another account");
                if (!codeOk(t, r.get("seccode"))) return reply(30001, "Wrong or expired verify code");
                useCode(t);
                setContact(r, r.user, t);
                return reply(0, "");
            }
            case "member/unbindmobile": {
                if (r.user.mobile.isEmpty()) return reply(30004, "No mobile number is bound");
                if (!codeOk(r.user.mobile, r.get("seccode"))) return reply(30001, "Wrong or expired verify code");
                useCode(r.user.mobile);
                r.user.mobile = "";
                return reply(0, "");
            }
            case "member/bindgoogle": case "member/switchgoogle":
                return bindSocial(r, true, r.get("token"), "");
            case "member/bindfacebook": case "member/switchfacebook":
                return bindSocial(r, false, r.get("userId"), r.get("nickName"));
            case "member/unbindgoogle":
                if (r.user.google.isEmpty()) return reply(40002, "No Google account is bound");
                r.user.google = "";
                return reply(0, "");
            case "member/unbindfacebook":
                if (r.user.facebook.isEmpty()) return reply(40002, "No Facebook account is bound");
                r.user.facebook = "";
                r.user.fbName = "";
                return reply(0, "");
            case "member/appinfo": {
                Map<String, String> role = new TreeMap<>();
                for (String k : List.of("roleId", "roleLevel", "roleName", "roleVip", "zoneId", "zoneName")) role.put(k, r.get(k));
                roles.computeIfAbsent(r.user.uid, k -> new LinkedHashMap<>()).put(r.get("zoneId") + "\u0000" + r.get("roleId"), role);
                return reply(0, "");
            }
            case "member/suspensionballs":
                return reply(0, "", "isShow", "1", "msg", "Customer service", "jumpUrl", base() + "page/recommend",
                        "imagesUrl", base() + "img/ball.png", "workOrderJs", List.of(base() + "js/workorder.js"));
            case "member/logoutentry":
                return reply(0, "", "isShow", "1", "msg", "More games", "imageUrl", base() + "img/exit.png",
                        "jumpUrl", base() + "page/exit");
            case "member/reddottip":
                return reply(0, "", "kefu", "0");
            case "other/service":
                return reply(0, "", "url", base() + "page/protocol");
            case "workorder/entry":
                return reply(0, "", "url", base() + "page/service?uid=" + enc(r.user.uid) + "&device=" + enc(r.get("appUid"))
                        + "&channel=" + enc(r.get("channel")));
            case "pay/googlepayinitiate": {
                Order o = newOrder(r, "googleplay");
                return reply(0, "", "orderId", o.id, "publicKey", aesEncrypt(publicKeyBase64(), "zcpay" + o.id));
            }
            case "pay/googlepaycallback":
                return playCallback(r);
            case "pay/entry": case "pay/szfinitiate": {
                Order o = newOrder(r, r.path.equals("pay/entry") ? "wap" : "szf");
                return reply(0, "", "orderId", o.id, "requestWapUrl", base() + "pay/wap?orderId=" + enc(o.id),
                        "myOrderUrl", base() + "pay/orders?uid=" + enc(o.uid));
            }
            case "pay/wftinitiate": {
                Order o = newOrder(r, "wechat");
                o.token = hex(16);
                return reply(0, "", "orderId", o.id, "tokenId", o.token);
            }
            case "pay/aliinitiate": {
                Order o = newOrder(r, "alipay");
                o.token = "out_trade_no=" + o.id + "&subject=" + r.get("appGoodsName") + "&total_amount=" + r.get("appGoodsPrice");
                return reply(0, "", "orderId", o.id, "requestParam", o.token);
            }
            case "pay/wftcallback": {
                Order o = orders.get(r.get("orderId"));
                if (o == null) return reply(50001, "No such order");
                return reply(0, "", "orderId", o.id, "status", o.status);
            }
            case "pay/myOrderList":
                return reply(0, "", "url", base() + "pay/orders?uid=" + enc(r.user.uid));
            default:
                return reply(40400, "unknown path " + r.path);
        }
    }

    private String playCallback(Req r) {
        Order o = orders.get(r.get("orderId"));
        if (o == null || !o.kind.equals("googleplay")) return reply(50001, "No such Google Play order");
        String data = r.get("purchaseData");
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(playKeys.getPublic());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            if (!s.verify(Base64.getDecoder().decode(r.get("dataSignature").replaceAll("\\s", ""))))
                return reply(50002, "Purchase signature is not valid");
        } catch (Exception e) {
            return reply(50002, "Purchase signature is not valid");
        }
        String payload = jsonField(data, "developerPayload"), product = jsonField(data, "productId");
        if (payload != null && !payload.equals(o.id)) return reply(50004, "The purchase belongs to another order");
        if (product != null && !product.equals(o.fields.get("appGoodsId"))) return reply(50004, "The purchase is for another product");
        String token = jsonField(data, "purchaseToken"), key = token != null ? token : data;
        if (data.equals(o.purchase)) return reply(0, "", "orderId", o.id); // the same purchase again: already paid
        if (o.status.equals("1") || usedPurchases.contains(key)) return reply(50003, "This purchase was already verified");
        usedPurchases.add(key);
        o.status = "1";
        o.purchase = data;
        return reply(0, "", "orderId", o.id);
    }

    private String bindSocial(Req r, boolean google, String id, String nick) {
        boolean sw = r.path.contains("switch");
        String what = google ? "Google" : "Facebook";
        if (id.isEmpty() || id.equals("null")) return reply(10001, "Missing " + what + " account");
        String current = google ? r.user.google : r.user.facebook;
        if (accounts.values().stream().anyMatch(a -> a != r.user && id.equals(google ? a.google : a.facebook)))
            return reply(40001, "This " + what + " account is bound to another game account");
        if (id.equals(current)) return sw ? reply(google ? 60041 : 60051, "Same " + what + " account") : reply(0, "");
        if (!sw && !current.isEmpty()) return reply(40004, "A " + what + " account is already bound; unbind it first");
        if (google) r.user.google = id;
        else { r.user.facebook = id; r.user.fbName = nick; }
        return reply(0, "");
    }

    // ---------------------------------------------------------------- state helpers

    private Account newAccount(String device) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.device = device;
        accounts.put(a.uid, a);
        return a;
    }

    /** An account by username, else by bound mobile, else by bound mail. */
    private Account findUser(String name) {
        if (name == null || name.isEmpty() || name.equals("null")) return null;
        for (Account a : accounts.values()) if (name.equals(a.username)) return a;
        for (Account a : accounts.values()) if (name.equals(a.mobile) || name.equals(a.mail)) return a;
        return null;
    }

    private void upgrade(Account a, String username, String pw) {
        a.guest = false;
        a.username = username;
        a.pwHash = sha1(pw);
        guestByUuid.values().remove(a.uid);
    }

    private static boolean isMail(Req r) {
        return r.p.containsKey("mail");
    }

    private static String target(Req r) {
        return r.get(isMail(r) ? "mail" : "mobileNumber");
    }

    private static String contact(Req r, Account a) {
        return isMail(r) ? a.mail : a.mobile;
    }

    private static void setContact(Req r, Account a, String value) {
        if (isMail(r)) a.mail = value; else a.mobile = value;
    }

    private String sendCode(String target) {
        if (target.isEmpty() || target.equals("null")) return reply(10001, "Missing mobile or mail");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(target, new Code(code, false));
        System.out.println("[platform] verify code for " + target + ": " + code);
        return reply(0, "");
    }

    private boolean codeOk(String target, String code) {
        Code c = codes.get(target);
        return c != null && !c.used() && c.value().equals(code);
    }

    private void useCode(String target) {
        codes.put(target, new Code(codes.get(target).value(), true));
    }

    private String login(Account a) {
        String session = hex(16), authkey = hex(16);
        sessions.put(session, new Session(a.uid, authkey));
        return loginData(a, session, authkey);
    }

    private String loginData(Account a, String session, String authkey) {
        return reply(0, "", "uId", a.uid, "session", session, "authkey", authkey,
                "isBind", a.mobile.isEmpty() ? "0" : "1", "isBindMail", a.mail.isEmpty() ? "0" : "1",
                "isGoogle", a.google.isEmpty() ? "" : "1", "isFacebook", a.facebook.isEmpty() ? "" : "1");
    }

    private Order newOrder(Req r, String kind) {
        Order o = new Order();
        o.id = "ZC" + System.currentTimeMillis() / 1000 + String.format("%05d", nextOrder++);
        o.uid = r.user.uid;
        o.kind = kind;
        for (String k : ENDPOINTS.get(r.path)) if (k.startsWith("app") || k.equals("chooseKey") || k.equals("mchId")) o.fields.put(k, r.get(k));
        orders.put(o.id, o);
        return o;
    }

    private String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(playKeys.getPublic().getEncoded());
    }

    // ---------------------------------------------------------------- GET: pages, picture, script

    private void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String html = "text/html; charset=utf-8";
        switch (path) {
            case "img/ball.png": case "img/exit.png":
                send(ex, 200, "image/png", png(path.contains("ball") ? new Color(0x2E7D32) : new Color(0x1565C0)));
                return;
            case "js/workorder.js":
                send(ex, 200, "application/javascript; charset=utf-8", (
                        "// Work-order script of the platform stand-in.\n"
                        + "function getCurUserGameInfo(data) {\n"
                        + "  var el = document.getElementById('game-info');\n"
                        + "  if (el) el.textContent = typeof data === 'string' ? data : JSON.stringify(data);\n"
                        + "}\n"
                        + "function askGameInfo() { window.location.href = 'http://zcpub/getCurUserGameInfo'; }\n")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            case "ipselect/DR_IP":
                send(ex, 200, "text/plain; charset=utf-8", ("127.0.0.1:" + getPort() + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            default:
        }
        String body = page(path, q);
        if (body == null) send(ex, 404, html, page("Not found", "<p>Nothing at /" + esc(path) + "</p>").getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, html, body.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String page(String path, Map<String, String> q) {
        String back = "<p><a href=\"http://zcpub/backGame/" + enc("{}") + "\">Back to the game</a></p>";
        switch (path) {
            case "page/protocol":
                return page("User agreement", "<p>This is the user agreement of the local platform stand-in. "
                        + "Accounts, orders and role data live in memory only.</p>" + back);
            case "page/recommend":
                return page("Recommended game", "<p>Recommended game of the platform stand-in.</p>"
                        + "<p><img src=\"/img/ball.png\" alt=\"\"></p>" + back);
            case "page/exit":
                return page("More games", "<p>See you soon.</p><p><img src=\"/img/exit.png\" alt=\"\"></p>" + back);
            case "page/findusername": {
                StringBuilder sb = new StringBuilder("<p>Accounts made on this device:</p><ul>");
                String device = q.getOrDefault("device", "");
                for (Account a : accounts.values())
                    if (!a.username.isEmpty() && a.device.equals(device)) sb.append("<li>").append(esc(a.username)).append("</li>");
                return page("Find your account", sb.append("</ul>").append(back).toString());
            }
            case "page/service": {
                String uid = q.getOrDefault("uid", "");
                StringBuilder sb = new StringBuilder("<script src=\"/js/workorder.js\"></script><p>User ")
                        .append(esc(uid)).append(", device ").append(esc(q.getOrDefault("device", "")))
                        .append(", channel ").append(esc(q.getOrDefault("channel", ""))).append("</p><p>Roles reported:</p><ul>");
                for (Map<String, String> role : getRoles(uid)) sb.append("<li>").append(esc(role.toString())).append("</li>");
                sb.append("</ul><p><a href=\"javascript:askGameInfo()\">Show my game info</a></p><pre id=\"game-info\"></pre>");
                return page("Customer service", sb.append(back).toString());
            }
            case "pay/wap": {
                Order o = orders.get(q.getOrDefault("orderId", ""));
                if (o == null) return null;
                String done = base() + "pay/syncreturn?orderId=" + enc(o.id);
                return page("Pay", "<p>Order " + esc(o.id) + ": " + esc(o.fields.toString()) + "</p>"
                        + (o.status.equals("1") ? "<p>Already paid.</p>"
                           : "<p><a href=\"http://zcpub/clickPayBtn/" + enc("{\"url\":" + q(done) + "}") + "\">Pay now</a></p>")
                        + back);
            }
            case "pay/syncreturn": {
                Order o = orders.get(q.getOrDefault("orderId", ""));
                if (o == null) return null;
                if (o.kind.equals("wap") || o.kind.equals("szf")) o.status = "1";
                String status = o.status.equals("1") ? "0" : "1";
                return page("Payment result", "<p>Order " + esc(o.id) + (status.equals("0") ? " is paid." : " is not paid.") + "</p>"
                        + "<p><a href=\"http://zcpub/paySyncBack/" + enc("{\"status\":" + q(status) + "}") + "\">Back to the game</a></p>");
            }
            case "pay/orders": {
                StringBuilder sb = new StringBuilder("<table><tr><th>order</th><th>kind</th><th>goods</th><th>price</th><th>paid</th></tr>");
                for (Order o : orders.values())
                    if (o.uid.equals(q.getOrDefault("uid", "")))
                        sb.append("<tr><td>").append(esc(o.id)).append("</td><td>").append(esc(o.kind)).append("</td><td>")
                          .append(esc(o.fields.getOrDefault("appGoodsName", ""))).append("</td><td>")
                          .append(esc(o.fields.getOrDefault("appGoodsPrice", ""))).append("</td><td>")
                          .append(o.status.equals("1") ? "yes" : "no").append("</td></tr>");
                return page("My orders", sb.append("</table>").append(back).toString());
            }
            default:
                return null;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    /** {"code":c,"msg":m,"data":{k:v,...}}; values are strings, or a List of strings for an array. */
    static String reply(int code, String msg, Object... kv) {
        StringBuilder sb = new StringBuilder("{\"code\":").append(code).append(",\"msg\":").append(q(msg)).append(",\"data\":{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(q((String) kv[i])).append(':');
            if (kv[i + 1] instanceof List<?> list) {
                sb.append('[');
                for (int j = 0; j < list.size(); j++) sb.append(j > 0 ? "," : "").append(q(String.valueOf(list.get(j))));
                sb.append(']');
            } else {
                sb.append(q(String.valueOf(kv[i + 1])));
            }
        }
        return sb.append("}}").toString();
    }

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A string field of a flat JSON object, or null when absent (enough for Play purchase JSON). */
    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\") : null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Lower-case hex SHA-1 of the UTF-8 bytes. */
    static String sha1(String s) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5Padding, key = MD5(UTF-8 of keyText) (16 bytes), result in standard Base64 without line breaks. */
    static String aesEncrypt(String plain, String keyText) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One self-signed certificate per JVM, made with the JDK's keytool (SAN=ip:127.0.0.1). */
    private static synchronized SSLContext sslContext() throws IOException {
        if (sharedSsl != null) return sharedSsl;
        Path dir = Files.createTempDirectory("platform-stand-in");
        Path store = dir.resolve("server.p12");
        byte[] seed = new byte[12];
        new SecureRandom().nextBytes(seed);
        String pass = toHex(seed);
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "platform", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", pass, "-keypass", pass, "-noprompt")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                ks.load(in, pass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return sharedSsl = ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot make the server certificate", e);
        } finally {
            Files.deleteIfExists(store);
            Files.deleteIfExists(dir);
        }
    }
}
