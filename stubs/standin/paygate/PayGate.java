// Stands in for the pay gateway https://www.paygate.example that ActivityCardpay and ActivityRefundpay post to (a billing
// service): an HTTPS server on 127.0.0.1:443 with the self-signed certificate of www.paygate.example in paygate.p12.
// It takes the UTF-8 forms HttpsPostThread posts (needmoney, code, payclientid, billNo, fendian, billType, securitykey) at
// /cartPayForJyPc (pay), /cardpayqueryorder (query) and /cardpayrefund (refund), and answers JSON:
// pay and query {code, allmsg} or {code:0, paychannel, payresult:{code, msg}}, refund {code, msg}.
// Nobody ever pays here: payments and queries are answered unpaid and refunds are refused. Only a test may
// start it with a gate whose paid() or refunded() says otherwise.
package standin.paygate;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayGate {

    // the merchant the store's ydpms_cardpaysettings row names
    static final String CLIENT_ID = "standin-client";
    static final String SECURITY_KEY = "standin-key";

    private static HttpsServer server;

    /** Serves the gateway as it is: nothing is ever paid. */
    public static void start() throws Exception {
        start(new PayGate());
    }

    /** Starts the server once in this JVM, or hands its requests to this gate from now on. */
    public static synchronized void start(PayGate gate) throws Exception {
        if (server == null) {
            char[] pass = "paygate".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = PayGate.class.getResourceAsStream("paygate.p12")) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.start();
            server = s;
        } else {
            server.removeContext("/");
        }
        server.createContext("/", gate::handle);
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Whether the customer has paid this bill. Nobody pays a stand-in. */
    protected boolean paid(Map<String, String> form) {
        return false;
    }

    /** Whether the gateway gives this bill's money back. The stand-in never does. */
    protected boolean refunded(Map<String, String> form) {
        return false;
    }

    private void handle(HttpExchange ex) {
        try {
            JsonObject reply = answer(ex.getRequestURI().getPath(), form(ex.getRequestBody()));
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        boolean refund = path.equals("/cardpayrefund");
        if (!refund && !path.equals("/cartPayForJyPc") && !path.equals("/cardpayqueryorder")) {
            return fail(false, "未知的请求");
        }
        if (!CLIENT_ID.equals(form.get("payclientid")) || !SECURITY_KEY.equals(form.get("securitykey"))) {
            return fail(refund, "商户号或密钥不对");
        }
        if (refund) {
            if (!refunded(form)) {
                return fail(true, "退款被拒绝");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("msg", "退款成功");
            return reply;
        }
        String code = form.getOrDefault("code", "");
        String channel = !code.matches("\\d{18}") ? null
                : code.matches("1[0-5].*") ? "weixinpay" : code.matches("(2[5-9]|30).*") ? "alipay" : null;
        if (channel == null) {
            return fail(false, "付款码无效");
        }
        if (path.equals("/cartPayForJyPc")) {
            try {
                if (Double.parseDouble(form.get("needmoney")) <= 0) {
                    return fail(false, "金额不对");
                }
            } catch (RuntimeException e) {
                return fail(false, "金额不对");
            }
        }
        boolean paid = paid(form);
        JsonObject result = new JsonObject();
        result.addProperty("code", paid ? 0 : 1);
        result.addProperty("msg", paid ? "支付成功" : "未付款");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("paychannel", channel);
        reply.add("payresult", result);
        return reply;
    }

    private static JsonObject fail(boolean refund, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty(refund ? "msg" : "allmsg", msg);
        return reply;
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
