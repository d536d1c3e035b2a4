// Stand-in for the card-payment gateway (a billing service) that com.garnodex talks to.
// It serves the payment-methods XML, the direct pay, test and create endpoints and the web pay
// page on 127.0.0.1:18081. Every payment is declined (unpaid) unless a test calls setApprove(true).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayServer {
    public static final int PORT = 18081;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

    private static final String[] METHODS_SIGN = {"account", "terminal", "order_number"};
    private static final String[] DIRECT_SIGN = {"account", "terminal", "order_number", "order_currency",
            "order_amount", "card_number", "card_year", "card_month", "card_secureCode", "card_issuer",
            "billing_id", "billing_firstName", "billing_lastName", "billing_email"};
    private static final String[] WEB_SIGN = {"account", "terminal", "backUrl", "order_number",
            "order_currency", "order_amount", "billing_firstName", "billing_lastName", "billing_email"};
    private static final String[] CREATE_SIGN = {"account", "terminal", "customer_id", "card_number",
            "card_year", "card_month", "card_secureCode", "card_issuer", "billing_firstName",
            "billing_lastName", "billing_email"};

    private static HttpServer server;
    private static volatile boolean approve = false;
    private static volatile String secureCode;
    private static final AtomicInteger counter = new AtomicInteger(1000);
    /** order_number -> whether its last payment was approved */
    private static final Map<String, Boolean> payments = new ConcurrentHashMap<>();
    /** web pay token -> the signed request waiting for the payer's confirmation */
    private static final Map<String, Map<String, String>> pending = new ConcurrentHashMap<>();

    public static synchronized void start() throws IOException {
        if (server != null) return;
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.createContext("/gateway/service/getMethods", GatewayServer::methods);
        s.createContext("/gateway/directservice/pay", GatewayServer::directPay);
        s.createContext("/gateway/directservice/test", GatewayServer::directPay);
        s.createContext("/gateway/directservice/create", GatewayServer::create);
        s.createContext("/gateway/service/pay", GatewayServer::webPage);
        s.createContext("/gateway/service/test", GatewayServer::webPage);
        s.createContext("/gateway/service/confirm", GatewayServer::webConfirm);
        s.start();
        server = s;
    }

    /** Test hook: later payments are approved (true) or declined (false, the default). */
    public static void setApprove(boolean value) {
        approve = value;
    }

    /** The merchant secure code signatures are checked against; set by the test or start code. */
    public static void secureCode(String code) {
        secureCode = code;
    }

    /** Forgets every payment and waiting web payment; the shop's reseed calls it. */
    static void forget() {
        payments.clear();
        pending.clear();
    }

    public static boolean isApproved(String orderNumber) {
        return orderNumber != null && Boolean.TRUE.equals(payments.get(orderNumber));
    }

    private static void methods(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methods>");
        if (signed(p, METHODS_SIGN, false)) {
            String logo = "http://127.0.0.1:" + ShopServer.PORT + "/img/"; // the shop stand-in draws the logos
            sb.append("<method><name>Credit Card</name><showName>Credit Card</showName><logoUrl>").append(logo)
                    .append("card.png</logoUrl><cardType>Visa,MasterCard,JCB</cardType></method>")
                    .append("<method><name>Online Banking</name><showName>Online Banking</showName><logoUrl>")
                    .append(logo).append("bank.png</logoUrl></method>");
        }
        send(ex, 200, "text/xml", sb.append("</methods>").toString());
    }

    private static void directPay(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : new String[]{"account", "terminal", "order_number", "order_currency", "order_amount"}) {
            r.put(k, value(p, k));
        }
        if (!signed(p, DIRECT_SIGN, true)) {
            r.put("payment_id", "");
            r.put("payment_status", "0");
            r.put("payment_details", "signValue error");
        } else if (value(p, "card_number").isEmpty()) {
            r.put("payment_id", "");
            r.put("payment_status", "0");
            r.put("payment_details", "card_number missing");
        } else {
            r.putAll(pay(value(p, "order_number")));
        }
        send(ex, 200, "text/xml", xml(r));
    }

    private static void create(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("customer_id", value(p, "customer_id"));
        if (signed(p, CREATE_SIGN, true) && !r.get("customer_id").isEmpty()) {
            r.put("card_token", "C" + counter.incrementAndGet());
            r.put("status", "1");
        } else {
            r.put("card_token", "");
            r.put("status", "0");
        }
        send(ex, 200, "text/xml", xml(r));
    }

    private static void webPage(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        if (!signed(p, WEB_SIGN, true)) {
            send(ex, 200, "text/html", "<html><body><p id=\"error\">signValue error</p></body></html>");
            return;
        }
        String token = "W" + counter.incrementAndGet();
        pending.put(token, p);
        // The pay page is a bare form with one Pay button and asks for no card details, unlike a
        // real payment page; pressing it always goes through pay().
        send(ex, 200, "text/html", "<html><body><h3>" + esc(value(p, "order_number")) + "</h3><p>"
                + esc(value(p, "order_amount")) + " " + esc(value(p, "order_currency")) + "</p>"
                + "<form method=\"post\" action=\"/gateway/service/confirm\"><input type=\"hidden\" name=\"token\" value=\""
                + token + "\"><input type=\"submit\" id=\"pay\" value=\"Pay\"></form></body></html>");
    }

    private static void webConfirm(HttpExchange ex) throws IOException {
        Map<String, String> p = pending.remove(value(form(ex), "token"));
        if (p == null) {
            send(ex, 404, "text/plain", "unknown payment");
            return;
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("order_number", value(p, "order_number"));
        r.putAll(pay(value(p, "order_number")));
        String back = value(p, "backUrl");
        StringBuilder sb = new StringBuilder(back).append(back.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> e : r.entrySet()) {
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        sb.setLength(sb.length() - 1);
        ex.getResponseHeaders().set("Location", sb.toString());
        send(ex, 302, "text/plain", "");
    }

    /** Records one payment of the order, approved only when a test has asked for it. */
    private static Map<String, String> pay(String orderNumber) {
        // Approval comes from the test flag alone: no card is checked or charged, and the amount,
        // card and currency play no part.
        boolean ok = approve;
        payments.put(orderNumber, ok);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("payment_id", "P" + counter.incrementAndGet());
        r.put("payment_status", ok ? "1" : "0");
        r.put("payment_details", ok ? "Approved" : "Declined");
        return r;
    }

    /**
     * The SDK's signature: SHA-256 (lower-case hex) over the fields in order, then the secure code.
     * The methods request appends raw values; the others trim and use "" for a missing field.
     */
    private static boolean signed(Map<String, String> p, String[] fields, boolean trim) {
        String code = secureCode;
        if (code == null) return false;
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(trim ? value(p, f) : p.get(f));
        }
        return sha256(sb.append(code).toString()).equals(p.get("signValue"));
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        Map<String, String> map = new LinkedHashMap<>();
        ShopServer.form(new String(out.toByteArray(), StandardCharsets.UTF_8), map);
        return map;
    }

    private static String xml(Map<String, String> r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        for (Map.Entry<String, String> e : r.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        return sb.append("</response>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
