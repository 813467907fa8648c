// Stand-in for the app's backend web service (Endpoints' base URL, ".../v4/"), a small working
// replacement on 127.0.0.1 built on the JDK's HTTP server; not the real service. It decodes the
// packs JsonRequester sends (PackCodec's protocol encoding), checks the secret, keeps users, coins,
// orders, referrals, joined channels and credited purchase tokens in memory and answers each
// endpoint the app calls.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import billing.MarketBilling;

public class BackendServer {

    static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    static final int REF_BONUS = 20;
    // Ordered member count -> price in coins.
    static final int[][] PRICES = {{15, 30}, {20, 38}, {50, 94}, {100, 185}, {300, 550}, {500, 900}, {1000, 1800}};
    // Coin plans: coins, price, discounted price (0 = none).
    static final int[][] PLANS = {{50, 1000, 0}, {100, 2000, 0}, {250, 5000, 4800}, {500, 10000, 9200}, {1000, 20000, 18000}};
    // The offer plan, shown by its banner alone.
    static final int[] OFFER = {2000, 40000, 35000};
    static final Charset UTF8 = Charset.forName("UTF-8");

    private static BackendServer instance;

    private final HttpServer server;
    private final Map<Integer, String> accounts = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Set<String> blockedChannels = new HashSet<>();
    private final Set<String> creditedTokens = new HashSet<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextOrderId;
    private int minVersion;
    private int latestVersion;
    private String lastToken;

    static class User {
        int tgId, coins, referrer;
        boolean blocked;
        final List<Join> joins = new ArrayList<>();

        int activeJoins() {
            int n = 0;
            for (Join j : joins)
                if (!j.left) n++;
            return n;
        }
    }

    static class Join {
        int channelId;
        String username;
        boolean left;
    }

    static class Order {
        int owner;
        JSONObject json; // the flat order object channels/ answers with
    }

    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("membergir.api", instance.baseUrl());
        return instance;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v4/";
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.equals("/v4/banner.png")) {
                sendBanner(ex);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/v4/"))
                throw new Fail(404, "not found");
            out = handle(path.substring(4), readAll(ex.getRequestBody())).toString();
        } catch (Fail f) {
            code = f.code;
            out = "{\"error\":" + JSONObject.quote(f.getMessage()) + "}";
        } catch (JSONException e) {
            code = 400;
            out = "{\"error\":\"bad request\"}";
        } catch (RuntimeException e) {
            code = 500;
            out = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = out.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return new String(bos.toByteArray(), UTF8);
    }

    private synchronized JSONObject handle(String path, String body) throws Fail, JSONException {
        JSONObject req = new JSONObject(body);
        lastToken = req.optString("token", null);
        String key = req.optString("key");
        if (!CLIENT_SECRET.equals(PackDecoder.decode(req.optString("secret"), key)))
            throw new Fail(401, "bad secret");
        JSONObject pack = null;
        int tgId = 0;
        for (Map.Entry<Integer, String> account : accounts.entrySet()) {
            String text = PackDecoder.decode(req.optString("pack"), account.getValue());
            if (text == null)
                continue;
            try {
                JSONObject p = new JSONObject(text);
                if (p.has("tg_id") && p.optInt("tg_id") == account.getKey()) {
                    pack = p;
                    tgId = account.getKey();
                    break;
                }
            } catch (JSONException ignore) {
            }
        }
        if (pack == null)
            throw new Fail(401, "unknown account");

        User user = user(tgId);
        int ver = pack.optInt("ver");
        if (user.blocked)
            return new JSONObject().put("error", "user blocked").put("message", "حساب کاربری شما مسدود شده است");
        if (ver < minVersion)
            return new JSONObject().put("error_message", "این نسخه دیگر پشتیبانی نمی شود\nلطفا برنامه را به روز کنید").put("pass", false);
        JSONObject res = route(path, user, pack);
        if (ver < latestVersion && !res.has("error_message"))
            res.put("error_message", "نسخه جدید برنامه منتشر شده است\nلطفا برنامه را به روز کنید").put("pass", true);
        return res;
    }

    private JSONObject route(String path, User user, JSONObject pack) throws Fail, JSONException {
        switch (path) {
            case "plans/buy":
                return plans();
            case "purchases/verify":
                return verify(user, pack.optString("package_id"), pack.optString("purchase_token"));
            case "channels/":
                JSONArray list = new JSONArray();
                for (Order o : orders)
                    if (o.owner == user.tgId) list.put(o.json);
                return new JSONObject().put("channels", list);
            case "channels/new":
                return newOrder(user, pack.optJSONObject("channel"));
            case "ratings/join":
                return ratings(user);
            case "users/ref":
                return referrer(user, pack.optString("ref_tg_id").trim());
            case "channels/joined":
                JSONArray joined = new JSONArray();
                for (Join j : user.joins)
                    if (!j.left) joined.put(new JSONObject().put("ch_id", j.channelId).put("username", j.username));
                return new JSONObject().put("channels", joined);
            case "channels/leave":
                return leave(user, pack.optJSONArray("channels"));
            default:
                throw new Fail(404, "not found");
        }
    }

    private JSONObject plans() throws JSONException {
        JSONArray arr = new JSONArray();
        for (int[] p : PLANS)
            arr.put(plan(p).put("offer", false).put("banner", ""));
        arr.put(plan(OFFER).put("offer", true).put("banner", baseUrl() + "banner.png"));
        return new JSONObject().put("plans", arr);
    }

    private static JSONObject plan(int[] p) throws JSONException {
        return new JSONObject().put("product_id", "coins_" + p[0]).put("coins", p[0]).put("price", p[1]).put("discount", p[2]);
    }

    // The offer's banner: a placeholder image, one solid shape.
    private static void sendBanner(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, 0xf4a62a);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        OutputStream os = ex.getResponseBody();
        png.writeTo(os);
        os.close();
    }

    private JSONObject verify(User user, String sku, String token) throws JSONException {
        if (!MarketBilling.isAvailable())
            return new JSONObject().put("error", "bazaar down");
        if (creditedTokens.contains(token))
            return new JSONObject().put("error", "already consumed");
        String data = token.length() == 0 ? null : MarketBilling.findPurchase(token);
        JSONObject purchase = data == null ? null : new JSONObject(data);
        int coins = 0;
        try {
            if (sku.startsWith("coins_")) coins = Integer.parseInt(sku.substring(6));
        } catch (NumberFormatException ignore) {
        }
        if (purchase == null || coins <= 0 || !sku.equals(purchase.optString("productId"))
                || purchase.optInt("purchaseState", 0) != 0)
            return new JSONObject().put("error", "invalid purchase");
        creditedTokens.add(token);
        user.coins += coins;
        return coinsAnswer(user);
    }

    private JSONObject newOrder(User user, JSONObject ch) throws Fail, JSONException {
        if (ch == null)
            throw new Fail(400, "no channel");
        int count = ch.optInt("count");
        int price = -1;
        for (int[] p : PRICES)
            if (p[0] == count) price = p[1];
        if (price < 0)
            throw new Fail(400, "bad count");
        if (blockedChannels.contains(norm(ch.optString("username"))))
            return new JSONObject().put("error", "blocked");
        if (user.coins < price)
            throw new Fail(402, "not enough coins");
        user.coins -= price;
        JSONObject o = newOrderJson(ch.optString("username"), count, 0, 0, 0);
        for (String k : new String[]{"ch_id", "access_hash", "title", "description",
                "pic_dc_id", "pic_volume_id", "pic_local_id", "pic_secret"})
            if (ch.has(k)) o.put(k, ch.get(k));
        Order order = new Order();
        order.owner = user.tgId;
        order.json = o;
        orders.add(order);
        return coinsAnswer(user).put("need_confirm", true);
    }

    private JSONObject newOrderJson(String username, int count, int joined, int left, int status) throws JSONException {
        return new JSONObject().put("id", ++nextOrderId).put("ch_id", 0).put("access_hash", "0")
                .put("username", username).put("title", username).put("description", "")
                .put("pic_dc_id", 0).put("pic_volume_id", 0).put("pic_local_id", 0).put("pic_secret", 0)
                .put("count", count).put("joined", joined).put("left", left).put("status", status);
    }

    private JSONObject ratings(User user) throws JSONException {
        List<User> ranked = new ArrayList<>();
        for (User u : users.values())
            if (u.activeJoins() > 0) ranked.add(u);
        Collections.sort(ranked, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return b.activeJoins() - a.activeJoins();
            }
        });
        JSONArray arr = new JSONArray();
        for (int i = 0; i < ranked.size() && i < 10; i++)
            arr.put(participant(ranked.get(i)));
        return new JSONObject().put("ratings", arr).put("user", participant(user));
    }

    private JSONObject participant(User u) throws JSONException {
        String phone = accounts.containsKey(u.tgId) ? accounts.get(u.tgId) : "";
        if (phone.length() >= 8)
            phone = phone.substring(0, 4) + "***" + phone.substring(phone.length() - 4);
        return new JSONObject().put("phone", phone).put("name", "کاربر " + u.tgId).put("joins", u.activeJoins());
    }

    private JSONObject referrer(User user, String refText) throws JSONException {
        int refId;
        try {
            refId = Integer.parseInt(refText);
        } catch (NumberFormatException e) {
            return refError("شناسه معرف باید عدد باشد");
        }
        if (!users.containsKey(refId) && !accounts.containsKey(refId))
            return refError("کاربری با این شناسه پیدا نشد");
        if (refId == user.tgId)
            return refError("نمی توانید خودتان را به عنوان معرف ثبت کنید");
        if (user.referrer != 0)
            return refError("شما قبلا معرف خود را ثبت کرده اید");
        user.referrer = refId;
        user.coins += REF_BONUS;
        user(refId).coins += REF_BONUS;
        return coinsAnswer(user);
    }

    private static JSONObject refError(String message) throws JSONException {
        return new JSONObject().put("error_message", message);
    }

    private JSONObject leave(User user, JSONArray ids) throws JSONException {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int id = ids.optInt(i);
            if (id == 0)
                continue;
            for (Join j : user.joins) {
                if (j.left || j.channelId != id)
                    continue;
                j.left = true;
                for (int k = orders.size() - 1; k >= 0; k--) {
                    JSONObject o = orders.get(k).json;
                    if (o.optInt("ch_id") == id || norm(o.optString("username")).equals(norm(j.username))) {
                        o.put("left", o.optInt("left") + 1);
                        break;
                    }
                }
                break;
            }
        }
        return coinsAnswer(user);
    }

    private static JSONObject coinsAnswer(User user) throws JSONException {
        return new JSONObject().put("user", new JSONObject().put("coins", user.coins));
    }

    private static String norm(String username) {
        String s = username == null ? "" : username.trim().toLowerCase();
        return s.startsWith("@") ? s.substring(1) : s;
    }

    private User user(int tgId) {
        User u = users.get(tgId);
        if (u == null) {
            u = new User();
            u.tgId = tgId;
            users.put(tgId, u);
        }
        return u;
    }

    // ---- calls a test or run uses to fill and read the backend ----

    public synchronized void reset() {
        accounts.clear();
        users.clear();
        blockedChannels.clear();
        creditedTokens.clear();
        orders.clear();
        nextOrderId = 0;
        minVersion = 0;
        latestVersion = 0;
        lastToken = null;
    }

    public synchronized void addAccount(int tgId, String phone) {
        accounts.put(tgId, phone);
    }

    public synchronized void setCoins(int tgId, int coins) {
        user(tgId).coins = coins;
    }

    public synchronized int getCoins(int tgId) {
        return user(tgId).coins;
    }

    public synchronized void blockUser(int tgId) {
        user(tgId).blocked = true;
    }

    public synchronized void blockChannel(String username) {
        blockedChannels.add(norm(username));
    }

    public synchronized void addJoin(int tgId, int channelId, String username) {
        Join j = new Join();
        j.channelId = channelId;
        j.username = username;
        user(tgId).joins.add(j);
    }

    public synchronized void addOrder(int tgId, String username, int count, int joined, int left, int status) {
        Order o = new Order();
        o.owner = tgId;
        try {
            o.json = newOrderJson(username, count, joined, left, status);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        user(tgId);
        orders.add(o);
    }

    public synchronized void setVersions(int minVersion, int latestVersion) {
        this.minVersion = minVersion;
        this.latestVersion = latestVersion;
    }

    /** Channel ids the user has left (channels/leave), in join order. */
    public synchronized List<Integer> getLeftChannels(int tgId) {
        List<Integer> ids = new ArrayList<>();
        for (Join j : user(tgId).joins)
            if (j.left) ids.add(j.channelId);
        return ids;
    }

    /** The "token" of the last request, null when it had none. */
    public synchronized String getLastToken() {
        return lastToken;
    }

    /** The referrer's tg id, 0 when none. */
    public synchronized int getReferrer(int tgId) {
        return user(tgId).referrer;
    }

    /** Member counts of the user's orders, oldest first. */
    public synchronized List<Integer> getOrders(int tgId) {
        List<Integer> counts = new ArrayList<>();
        for (Order o : orders)
            if (o.owner == tgId) counts.add(o.json.optInt("count"));
        return counts;
    }
}
