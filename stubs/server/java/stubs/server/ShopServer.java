/*
 * Stand-in for the shop's API server behind StoreApi: an HTTP server on 127.0.0.1:18080 that keeps
 * one user, orders, cart, coupons and cash-back records in memory, seeded from shop-data.json.
 * Each call is POST /<StoreApi method name>; answers are {"error", "message", "data"}.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {
    public static final int PORT = 18080;
    private static final String[] STATUS = {"", "Awaiting payment", "Paid", "Shipped", "Received", "Cancelled"};
    private static final String[] REBATE = {"all", "ongoing", "active", "failure"};
    private static final String[] REBATE_TEXT = {"", "Not yet credited", "Credited", "Expired"};
    private static ShopServer instance;
    private static volatile boolean down;

    private final JsonObject seed;
    private JsonObject db;
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Random random = new Random();

    private ShopServer() throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed();
        GatewayServer.secureCode(s(seed, "secureCode"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void reset() {
        ShopServer s = start();
        synchronized (s) {
            s.seed();
        }
        down = false;
        GatewayServer.forget();
    }

    public static String lastCode(String mobileOrEmail) {
        ShopServer s = start();
        synchronized (s) {
            return s.lastCodes.get(mobileOrEmail);
        }
    }

    /** Test hook: while down, every call fails with HTTP 503 (reset() brings it back). */
    public static void setDown(boolean value) {
        down = value;
    }

    /** Test hook: marks the user as barred from ordering (reset() clears it). */
    public static void setForbidden(boolean forbidden) {
        ShopServer s = start();
        synchronized (s) {
            s.user().addProperty("forbidden", forbidden);
        }
    }

    public static JsonObject order(String tradeId) {
        ShopServer s = start();
        synchronized (s) {
            JsonObject o = s.find(tradeId);
            return o == null ? null : o.deepCopy();
        }
    }

    /** Test hook: one field of the user as stored. */
    public static String account(String key) {
        ShopServer s = start();
        synchronized (s) {
            return s(s.user(), key);
        }
    }

    /** Test hook: sets one field of the user (e.g. an empty password for an account without one). */
    public static void setAccount(String key, String value) {
        ShopServer s = start();
        synchronized (s) {
            s.user().addProperty(key, value);
        }
    }

    public static JsonArray cart() {
        ShopServer s = start();
        synchronized (s) {
            return s.db.getAsJsonArray("cart").deepCopy();
        }
    }

    /** Test hook: getChatTypes answers the seeded chat types of these types, in this order. */
    public static void chatTypes(int... types) {
        ShopServer s = start();
        synchronized (s) {
            JsonArray list = new JsonArray();
            for (int t : types) {
                for (JsonElement e : s.seed.getAsJsonArray("chatTypes")) {
                    if (i(e.getAsJsonObject(), "type") == t) {
                        list.add(e.deepCopy());
                    }
                }
            }
            s.db.add("chatTypes", list);
        }
    }

    /** Test hook: drops these fields from an order's group buy (reset() restores them). */
    public static void dropGroupBuy(String tradeId, String... keys) {
        ShopServer s = start();
        synchronized (s) {
            for (String k : keys) {
                obj(s.find(tradeId), "groupBuy").remove(k);
            }
        }
    }

    private void seed() {
        // Each seed starts over from a fresh copy of the file's data, so every order, cart change
        // or password set since then is lost, where a real shop would keep them.
        db = seed.deepCopy();
        lastCodes.clear();
        pendingCodes.clear();
        long now = System.currentTimeMillis();
        for (JsonElement e : db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            o.add("product", items(o.getAsJsonArray("items")));
            for (Map.Entry<String, JsonElement> f : user().getAsJsonObject("shipping").entrySet()) {
                o.add(f.getKey(), f.getValue());
            }
            if (o.has("autoClosedSecond")) {
                // Countdowns are taken from the moment of seeding, so an order seeded with
                // autoClosedSecond 600 closes ten minutes after start or reset() unless it is
                // paid.
                o.addProperty("deadline", now + 1000 * o.get("autoClosedSecond").getAsLong());
            }
            JsonObject g = obj(o, "groupBuy");
            if (g != null && g.has("endTime")) {
                g.addProperty("endAt", now + 1000 * Long.parseLong(s(g, "endTime")));
            }
            setStatus(o, i(o, "status"));
            recalc(o);
        }
        db.add("cart", items(db.getAsJsonArray("cart")));
    }

    private JsonArray items(JsonArray refs) {
        JsonArray list = new JsonArray();
        for (JsonElement r : refs) {
            String id = r.getAsJsonArray().get(0).getAsString();
            JsonObject p = db.getAsJsonObject("catalog").getAsJsonObject(id).deepCopy();
            p.addProperty("id", id);
            p.addProperty("quantity", r.getAsJsonArray().get(1).getAsInt());
            list.add(p);
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.startsWith("multipart/")) {
            file = multipart(type, buf.toByteArray(), p);
        } else {
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        }
        byte[] out;
        if (down) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        if (name.startsWith("img/")) {
            out = image(name);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JsonObject answer;
            synchronized (this) {
                try {
                    answer = call(name, p, file);
                } catch (RuntimeException e) {
                    answer = resp(1, e instanceof Refused ? e.getMessage() : "Server error: " + e, null);
                }
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Puts the text parts into p and returns the file's bytes. */
    private static byte[] multipart(String type, byte[] body, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] file = null;
        Pattern named = Pattern.compile("[; ](file)?name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher m = named.matcher(part.substring(0, head));
            String field = null;
            String fileName = null;
            while (m.find()) {
                if (m.group(1) == null) {
                    field = m.group(2);
                } else {
                    fileName = m.group(2);
                }
            }
            if (fileName != null) {
                file = value;
            } else if (field != null) {
                p.put(field, new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] image(String name) throws IOException {
        // Every picture is a plain 160 by 160 square whose colour comes from the path's hash, not
        // a real product image.
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                img.setRGB(x, y, name.hashCode() & 0x7f7f7f | 0x404040);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject call(String name, Map<String, String> p, byte[] file) {
        JsonObject user = user();
        JsonObject o;
        switch (name) {
            case "userInfo":
                JsonObject u = new JsonObject();
                for (String k : new String[]{"id", "avatar", "username", "qq", "mobile", "email"}) {
                    u.add(k, user.get(k));
                }
                u.addProperty("hasPassword", !s(user, "password").isEmpty());
                for (JsonElement e : db.getAsJsonArray("countries")) {
                    if (s(e.getAsJsonObject(), "id").equals(s(user, "countryId"))) {
                        u.add("country", e);
                    }
                }
                return resp(0, "", u);
            case "countryList":
                return resp(0, "", db.get("countries"));
            case "messageNum":
                JsonObject r = resp(0, "", null);
                r.add("num", user.get("unread"));
                return r;
            case "cartList":
                return resp(0, "", db.get("cart"));
            case "tradeList":
                List<JsonObject> orders = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("orders")) {
                    orders.add(tick(e.getAsJsonObject()));
                }
                orders.sort((a, b) -> s(b, "createTime").compareTo(s(a, "createTime")));
                JsonArray list = new JsonArray();
                for (JsonObject each : orders) {
                    list.add(view(each));
                }
                return resp(0, "", list);
            case "tradeDetail":
                JsonObject v = view(order(p));
                JsonObject d = new JsonObject();
                d.add("trade", v);
                for (String k : new String[]{"webTrade", "isCancel", "groupBuy", "uploadStatus", "product", "springFestivalTips"}) {
                    if (v.has(k)) {
                        d.add(k, v.get(k));
                    }
                }
                d.add("illustration", db.get("illustration"));
                d.add("cancelReasons", v.has("cancelReasons") ? v.get("cancelReasons") : db.get("cancelReasons"));
                return resp(0, "", d);
            case "tradeLogistics":
                o = order(p);
                return resp(0, "", o.has("logistics") ? o.get("logistics") : new JsonArray());
            case "tradeCancel":
                return cancel(order(p), p.get("cancelId"));
            case "confirmTrade":
                o = order(p);
                if (i(o, "confirm") == 1) {
                    throw new Refused("This order has already been confirmed");
                }
                if (i(o, "confirm") != 2) {
                    throw new Refused("This order can't be confirmed yet");
                }
                o.addProperty("confirm", 1);
                return resp(0, "Order confirmed", null);
            case "reOrder":
                return reOrder(order(p));
            case "commentTrade":
                o = order(p);
                if (!b(o, "isReview")) {
                    throw new Refused("This order can't be reviewed");
                }
                o.addProperty("comment", need(p, "content"));
                o.addProperty("isReview", false);
                return resp(0, "Thank you for your review", null);
            case "uploadReceipt":
                o = order(p);
                if (i(o, "uploadStatus") != 1 && i(o, "uploadStatus") != 2) {
                    throw new Refused("A receipt can't be uploaded for this order now");
                }
                if (file == null || file.length == 0) {
                    throw new Refused("Please choose a picture of the receipt");
                }
                o.addProperty("uploadStatus", 3);
                o.addProperty("receiptSize", file.length);
                o.addProperty("transId", p.containsKey("trans_id") ? p.get("trans_id") : "");
                return resp(0, "Receipt uploaded. We will review it soon.", null);
            case "getBankUrgent":
                o = order(p);
                if (i(o, "uploadStatus") != 3) {
                    throw new Refused("There is no receipt waiting for review");
                }
                o.addProperty("uploadStatus", 4);
                return resp(0, "We have asked our team to review your receipt", null);
            case "tradePayInfo":
                return payInfo(unpaid(p));
            case "paymentMethods":
                unpaid(p);
                return resp(0, "", db.get("paymentMethods"));
            case "switchMerge":
                o = unpaid(p);
                if (obj(o, "merge") == null) {
                    throw new Refused("This order can't be shipped together with another order");
                }
                obj(o, "merge").addProperty("selected", "1".equals(p.get("merge")));
                recalc(o);
                return resp(0, "", null);
            case "selectCoupon":
                return selectCoupon(unpaid(p), p.get("coupon_id"));
            case "payParams":
                return payParams(unpaid(p), p.get("method"), p.get("channel"));
            case "payBack":
                p.put("trade_id", p.get("order_number"));
            case "payResult":
                return payResult(order(p));
            case "getChatTypes":
                JsonArray types = db.getAsJsonArray("chatTypes").deepCopy();
                for (JsonElement e : types) {
                    if (i(e.getAsJsonObject(), "type") == 3 && b(user, "whatsApp")) {
                        e.getAsJsonObject().addProperty("showTips", false);
                    }
                }
                return resp(0, "", types);
            case "whatsAppOff":
                boolean on = "true".equals(p.get("is_whats_app"));
                user.addProperty("whatsApp", on);
                JsonObject w = new JsonObject();
                w.addProperty("is_whats_app", on);
                return resp(0, "", w);
            case "userVerifyCode":
                String mobile = need(p, "mobile");
                if ("reset".equals(p.get("type")) && !mobile.equals(s(user, "mobile"))) {
                    throw new Refused("No account uses this phone number");
                }
                if ("mobile".equals(p.get("type")) && mobile.equals(s(user, "mobile"))) {
                    throw new Refused("This phone number is already bound to your account");
                }
                return sendCode(mobile);
            case "userEmailVerifyCode":
                String email = need(p, "email");
                if (!email.equalsIgnoreCase(s(user, "email"))) {
                    throw new Refused("No account uses this email address");
                }
                return sendCode(email);
            case "userResetPassword":
                boolean byEmail = "email".equals(p.get("type"));
                String target = byEmail ? need(p, "email") : need(p, "mobile");
                if (!(byEmail ? target.equalsIgnoreCase(s(user, "email")) : target.equals(s(user, "mobile")))) {
                    throw new Refused("No account found for " + target);
                }
                checkCode(target, p.get("code"));
                user.addProperty("password", password(p.get("password")));
                return login("Your password has been reset");
            case "updateUserPassword":
                String np = password(p.get("newPassword"));
                if (!np.equals(p.get("rePassword"))) {
                    throw new Refused("The two new passwords don't match");
                }
                if ("setPassword".equals(p.get("type"))) {
                    if (!s(user, "password").isEmpty()) {
                        throw new Refused("A password is already set. Please enter your old password.");
                    }
                } else if (!s(user, "password").equals(p.get("password"))) {
                    throw new Refused("The old password is wrong");
                }
                user.addProperty("password", np);
                return login("Your password has been changed");
            case "updateUserNickname":
                String nick = need(p, "nickname").trim();
                if (nick.length() < 2 || nick.length() > 15) {
                    throw new Refused("A nickname has 2 to 15 characters");
                }
                user.addProperty("username", nick);
                return resp(0, "Nickname saved", null);
            case "updateUserQQ":
                String qq = need(p, "qq");
                if (!qq.matches("[1-9][0-9]{4,14}")) {
                    throw new Refused("Please enter a valid QQ number");
                }
                user.addProperty("qq", qq);
                return resp(0, "QQ number saved", null);
            case "updateUserMobile":
                String m = need(p, "mobile");
                checkCode(m, p.get("code"));
                user.addProperty("mobile", m);
                return resp(0, "Your phone number has been bound", null);
            case "rebackOrders":
                return rebackOrders("team".equals(p.get("title_type")), p.containsKey("status") ? p.get("status") : "all");
            default:
                throw new Refused("Unknown call: " + name);
        }
    }

    private JsonObject cancel(JsonObject o, String cancelId) {
        JsonObject d = new JsonObject();
        if (i(o, "status") != 1) {
            d.addProperty("errorType", 1);
            return resp(1, o.has("cancelRefuse") ? s(o, "cancelRefuse")
                    : "This order can no longer be cancelled. Please contact us.", d);
        }
        if (cancelId != null && !cancelId.isEmpty() && !db.get("cancelReasons").toString().contains("\"id\":\"" + cancelId + "\"")) {
            throw new Refused("Unknown cancel reason");
        }
        setStatus(o, 5);
        o.addProperty("cancelId", cancelId == null ? "" : cancelId);
        o.addProperty("isCancel", false);
        o.addProperty("isReOrder", true);
        if (o.has("rebate")) {
            o.addProperty("rebateStatus", "failure");
        }
        d.addProperty("errorType", 0);
        return resp(0, "Your order has been cancelled", d);
    }

    private JsonObject reOrder(JsonObject o) {
        JsonObject d = new JsonObject();
        d.addProperty("isForbidden", b(user(), "forbidden"));
        if (b(user(), "forbidden")) {
            return resp(1, "Your account can't place orders. Please contact us.", d);
        }
        int added = 0;
        JsonArray cart = db.getAsJsonArray("cart");
        for (JsonElement e : o.getAsJsonArray("product")) {
            JsonObject p = e.getAsJsonObject();
            if (i(p, "del") == 1 || i(p, "is_gift") == 1) {
                continue;
            }
            added++;
            JsonObject same = null;
            for (JsonElement c : cart) {
                if (s(c.getAsJsonObject(), "id").equals(s(p, "id"))) {
                    same = c.getAsJsonObject();
                }
            }
            if (same == null) {
                same = p.deepCopy();
                same.addProperty("quantity", 0);
                cart.add(same);
            }
            same.addProperty("quantity", i(same, "quantity") + i(p, "quantity"));
        }
        if (added == 0) {
            return resp(1, "None of these items can be bought again", d);
        }
        return resp(0, "The items have been added to your cart", d);
    }

    private JsonObject payInfo(JsonObject o) {
        Map<String, JsonArray> shops = new LinkedHashMap<>();
        int count = 0;
        for (JsonElement e : o.getAsJsonArray("product")) {
            shops.computeIfAbsent(s(e.getAsJsonObject(), "shop"), k -> new JsonArray()).add(e);
            count += i(e.getAsJsonObject(), "quantity");
        }
        JsonArray shopList = new JsonArray();
        for (Map.Entry<String, JsonArray> e : shops.entrySet()) {
            JsonObject shop = new JsonObject();
            shop.addProperty("shop_name", e.getKey());
            shop.add("products", e.getValue());
            shopList.add(shop);
        }
        JsonObject total = new JsonObject();
        total.addProperty("balance", s(o, "balance"));
        total.addProperty("discount", s(o, "discount"));
        total.addProperty("event", "");
        total.addProperty("couponFee", s(o, "couponFee"));
        total.addProperty("shippingCost", s(o, "expressFee"));
        total.addProperty("originalShipping", s(o, "originalShipping"));
        total.addProperty("total", s(o, "totalFee"));
        JsonObject balance = new JsonObject();
        balance.addProperty("balanceAble", num(s(user(), "balance")).signum() > 0);
        balance.addProperty("balance", s(user(), "balance"));
        JsonArray usable = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("coupons")) {
            if (num(s(o, "productTotal")).compareTo(num(s(e.getAsJsonObject(), "min"))) >= 0) {
                usable.add(e);
            }
        }
        JsonObject coupons = new JsonObject();
        coupons.add("coupon", usable);
        coupons.addProperty("selected", s(o, "couponId"));
        JsonObject ls = new JsonObject();
        ls.add("shops", shopList);
        ls.add("total", total);
        ls.add("balanceInfo", balance);
        JsonObject merge = obj(o, "merge");
        if (merge != null) {
            merge = merge.deepCopy();
            merge.addProperty("saveTipsShow", !b(merge, "selected"));
            ls.add("merge", merge);
        }
        ls.add("getBestCoupon", coupons);
        ls.addProperty("warehouse_type", "1");
        ls.addProperty("cartNum", count);
        return resp(0, "", ls);
    }

    private JsonObject selectCoupon(JsonObject o, String id) {
        if (id == null || id.isEmpty() || "0".equals(id)) {
            o.addProperty("couponId", "");
            recalc(o);
            return resp(0, "Coupon removed", null);
        }
        JsonObject c = coupon(id);
        if (c == null) {
            throw new Refused("Unknown coupon");
        }
        if (num(s(o, "productTotal")).compareTo(num(s(c, "min"))) < 0) {
            throw new Refused("This coupon needs a minimum spend of " + s(c, "min"));
        }
        o.addProperty("couponId", id);
        recalc(o);
        return resp(0, "Coupon applied", null);
    }

    private JsonObject payParams(JsonObject o, String method, String channel) {
        JsonObject chosen = null;
        for (JsonElement e : db.getAsJsonArray("paymentMethods")) {
            if (s(e.getAsJsonObject(), "method").equals(method)) {
                chosen = e.getAsJsonObject();
            }
        }
        if (chosen == null) {
            throw new Refused("Unknown payment method");
        }
        if (channel != null && !chosen.getAsJsonArray("payments").toString().contains("\"name\":\"" + channel + "\"")) {
            throw new Refused("Unknown payment channel");
        }
        o.addProperty("payMethod", s(chosen, "title") + (channel == null ? "" : " (" + channel + ")"));
        JsonObject d = new JsonObject();
        d.addProperty("account", "995149");
        d.addProperty("terminal", "99514901");
        d.add("secureCode", db.get("secureCode"));
        d.add("order_number", o.get("tradeId"));
        d.addProperty("order_currency", "USD");
        d.add("order_amount", o.get("totalUSD"));
        d.addProperty("order_notes", "");
        d.addProperty("methods", method);
        d.addProperty("productName", s(o.getAsJsonArray("product").get(0).getAsJsonObject(), "title"));
        d.addProperty("backUrl", "http://127.0.0.1:" + PORT + "/payBack");
        for (Map.Entry<String, JsonElement> f : user().getAsJsonObject("billing").entrySet()) {
            d.add("billing_" + f.getKey(), f.getValue());
        }
        return resp(0, "", d);
    }

    private JsonObject payResult(JsonObject o) {
        if (i(o, "status") == 5) {
            throw new Refused("This order has been cancelled");
        }
        if (i(o, "status") != 1) {
            return resp(0, "This order is already paid", null);
        }
        if (!GatewayServer.isApproved(s(o, "tradeId"))) {
            throw new Refused("The payment was not approved");
        }
        setStatus(o, 2);
        o.addProperty("payTimeFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.addProperty("payType", s(o, "payMethod"));
        o.addProperty("isCancel", false);
        if (o.has("rebate")) {
            o.addProperty("rebateStatus", "ongoing");
        }
        return resp(0, "Payment successful", null);
    }

    private JsonObject rebackOrders(boolean team, String status) {
        int wanted = java.util.Arrays.asList(REBATE).indexOf(status);
        if (wanted < 0) {
            throw new Refused("Unknown status: " + status);
        }
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(team ? "team" : "orders")) {
            JsonObject o = tick(e.getAsJsonObject());
            if (!o.has("rebate")) {
                continue;
            }
            int st = java.util.Arrays.asList(REBATE).indexOf(s(o, "rebateStatus"));
            BigDecimal rebate = num(s(o, "rebate"));
            sums[0] = sums[0].add(rebate);
            sums[st] = sums[st].add(rebate);
            if (wanted == 0 || wanted == st) {
                JsonObject item = new JsonObject();
                item.add("tradeId", o.get("tradeId"));
                item.addProperty("amount", team ? s(o, "amount") : s(o, "totalFee"));
                item.addProperty("rebate", money(rebate));
                item.addProperty("statusText", REBATE_TEXT[st]);
                list.add(item);
            }
        }
        JsonArray titles = new JsonArray();
        for (BigDecimal sum : sums) {
            titles.add(money(sum));
        }
        JsonObject d = new JsonObject();
        d.add("titles", titles);
        d.add("list", list);
        return resp(0, "", d);
    }

    private JsonObject sendCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastCodes.put(target, code);
        pendingCodes.put(target, code);
        // The code is only printed and kept for lastCode(); nothing goes out by SMS or email,
        // unlike a real shop.
        System.out.println("ShopServer: verification code for " + target + " is " + code);
        return resp(0, "A verification code has been sent to " + target, null);
    }

    private void checkCode(String target, String code) {
        if (code == null || !code.equals(pendingCodes.get(target))) {
            throw new Refused("The verification code is wrong");
        }
        pendingCodes.remove(target);
    }

    private static String password(String pw) {
        if (pw == null || pw.length() < 6 || pw.length() > 20) {
            throw new Refused("A password has 6 to 20 characters");
        }
        return pw;
    }

    private JsonObject login(String message) {
        JsonObject d = new JsonObject();
        d.add("id", user().get("id"));
        d.add("accessToken", user().get("accessToken"));
        return resp(0, message, d);
    }

    /**
     * Recomputes the order's totals from its products, shipping, cash-on-delivery fee, merge switch,
     * coupon, discount and the seller, stock-out, points and balance deductions.
     */
    private void recalc(JsonObject o) {
        BigDecimal products = BigDecimal.ZERO;
        for (JsonElement e : o.getAsJsonArray("product")) {
            products = products.add(num(s(e.getAsJsonObject(), "price")).multiply(new BigDecimal(i(e.getAsJsonObject(), "quantity"))));
        }
        BigDecimal shipping = num(s(o, "shipping"));
        JsonObject merge = obj(o, "merge");
        boolean merged = merge != null && b(merge, "selected");
        JsonObject c = coupon(s(o, "couponId"));
        BigDecimal coupon = c == null ? BigDecimal.ZERO : num(s(c, "amount"));
        BigDecimal saved = coupon.add(num(s(o, "discount")));
        BigDecimal deducted = saved;
        for (String k : new String[]{"sellerDiscount", "stockoutFee", "integralDeductionFee", "balance"}) {
            deducted = deducted.add(num(s(o, k)));
        }
        BigDecimal total = products.add(merged ? BigDecimal.ZERO : shipping).add(num(s(o, "serviceFee")))
                .subtract(deducted).max(BigDecimal.ZERO);
        o.addProperty("productTotal", money(products));
        o.addProperty("expressFee", money(merged ? BigDecimal.ZERO : shipping));
        o.addProperty("originalShipping", merged ? money(shipping) : "");
        o.addProperty("couponFee", c == null ? "" : money(coupon));
        o.addProperty("savedTotal", saved.signum() > 0 ? money(saved) : "");
        o.addProperty("totalFee", money(total));
        o.addProperty("totalUSD", total.setScale(2).toPlainString());
        o.addProperty("mergeTip", merged ? s(merge, "tips") : "");
        o.addProperty("mergeTradeId", merged ? s(merge, "tradeId") : "");
    }

    /** Closes unpaid orders whose time ran out and group buys whose time ran out. */
    private JsonObject tick(JsonObject o) {
        long now = System.currentTimeMillis();
        if (i(o, "status") == 1 && o.has("deadline") && o.get("deadline").getAsLong() <= now) {
            setStatus(o, 5);
            o.addProperty("isCancel", false);
        }
        JsonObject g = obj(o, "groupBuy");
        if (g != null && i(g, "status") == 22 && g.has("endAt") && g.get("endAt").getAsLong() <= now) {
            g.addProperty("status", 24);
            g.addProperty("resultTip", "Not enough people joined in time");
        }
        return o;
    }

    /** The order as the app sees it, with the countdowns and the item count of this moment. */
    private JsonObject view(JsonObject o) {
        long now = System.currentTimeMillis();
        JsonObject v = o.deepCopy();
        v.addProperty("autoClosedSecond", i(o, "status") == 1 && o.has("deadline")
                ? Math.max(0, (o.get("deadline").getAsLong() - now) / 1000) : 0);
        JsonObject g = obj(v, "groupBuy");
        if (g != null && g.has("endAt")) {
            g.addProperty("endTime", String.valueOf(Math.max(0, (g.get("endAt").getAsLong() - now) / 1000)));
        }
        int count = 0;
        for (JsonElement e : o.getAsJsonArray("product")) {
            count += i(e.getAsJsonObject(), "quantity");
        }
        v.addProperty("quantity", count);
        return v;
    }

    private static void setStatus(JsonObject o, int status) {
        o.addProperty("status", status);
        o.addProperty("statusText", STATUS[status]);
    }

    private JsonObject order(Map<String, String> p) {
        JsonObject o = find(p.get("trade_id"));
        if (o == null) {
            throw new Refused("Order not found");
        }
        return tick(o);
    }

    private JsonObject unpaid(Map<String, String> p) {
        JsonObject o = order(p);
        if (i(o, "status") != 1) {
            throw new Refused("This order is not awaiting payment");
        }
        return o;
    }

    private JsonObject find(String tradeId) {
        for (JsonElement e : db.getAsJsonArray("orders")) {
            if (s(e.getAsJsonObject(), "tradeId").equals(tradeId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject coupon(String id) {
        for (JsonElement e : db.getAsJsonArray("coupons")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user() {
        return db.getAsJsonObject("user");
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Refused("Please enter the " + key);
        }
        return v;
    }

    private static JsonObject resp(int error, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("message", message);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static boolean b(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static BigDecimal num(String money) {
        String n = money.replace("$", "").replace("-", "").trim();
        return n.isEmpty() ? BigDecimal.ZERO : new BigDecimal(n);
    }

    private static String money(BigDecimal amount) {
        return "$" + amount.setScale(2).toPlainString();
    }

    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }
}
