// Stands in for the config back end the app calls at MainUi.SERVERURL
// (http://mobile.bookstore.example:8080/pandianweb/dosdk): an HTTP server on 127.0.0.1:8080 that takes POST /pandianweb/dosdk
// (first sends and SkyResend's resends alike; other paths get 404). Bodies are RC4(SkyRequest.RC4_KEY, zlib(UTF-8 JSON)).
// It serves initialize (initinfo per device, appversion, dbinfo from dbinfo.properties), clienttransdbsettings (stores.csv),
// statisticsevent and oncrash (appended to a log file).
package standin.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorravel.sdk.protocol.base.SkyRequest;
import com.lorravel.sdk.rc4.RC4;
import com.lorravel.sdk.zip.Zip;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ConfigServer {

    // versionCode offered in appversion; the app's own (manifest versionCode 1) means no update
    public static int versionCode = Integer.getInteger("confstub.versionCode", 1);
    public static String updateContent = System.getProperty("confstub.updateContent", "1.修正已知问题\n2.提升稳定性");
    public static String updateUrl = System.getProperty("confstub.updateUrl",
            "http://mobile.bookstore.example:8080/pandianweb/pandian.apk");
    // where statisticsevent and oncrash are kept
    public static String logPath = System.getProperty("confstub.log", "target/confstub-events.log");

    private static HttpServer server;
    private static final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();

    // Starts the server in this JVM; a second call does nothing (also from another class loader, e.g. a new sandbox)
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.config.started") != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        s.createContext("/pandianweb/dosdk", ConfigServer::handle);
        s.setExecutor(null);
        s.start();
        server = s;
        System.setProperty("standin.config.started", "true");
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("config stand-in on http://127.0.0.1:8080/pandianweb/dosdk");
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/pandianweb/dosdk")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        JsonObject reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(Zip.decompressData(RC4.decry_RC4(body, SkyRequest.RC4_KEY)), StandardCharsets.UTF_8);
            reply = answer(JsonParser.parseString(text).getAsJsonObject());
        } catch (Exception e) {
            reply = error(9, "请求格式错误：" + e.getMessage());
        }
        byte[] out = RC4.encry_RC4_byte(Zip.compressData(reply.toString().getBytes(StandardCharsets.UTF_8)), SkyRequest.RC4_KEY);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static JsonObject answer(JsonObject req) throws IOException {
        String command = req.has("command") ? req.get("command").getAsString() : "";
        JsonObject par = req.has("parameter") ? req.getAsJsonObject("parameter") : new JsonObject();
        JsonObject result = new JsonObject();
        if (command.equals("initialize")) {
            JsonObject device = req.has("deviceinfo") ? req.getAsJsonObject("deviceinfo") : new JsonObject();
            result.add("initinfo", initinfo(device));
            JsonObject appversion = new JsonObject();
            appversion.addProperty("versionCode", versionCode);
            appversion.addProperty("updateContent", updateContent);
            appversion.addProperty("url", updateUrl);
            result.add("appversion", appversion);
            JsonObject dbinfo = new JsonObject();
            for (Map.Entry<Object, Object> e : load("dbinfo.properties").entrySet()) {
                dbinfo.addProperty((String) e.getKey(), (String) e.getValue());
            }
            result.add("dbinfo", dbinfo);
        } else if (command.equals("clienttransdbsettings")) {
            String mobile = par.has("mobile") ? par.get("mobile").getAsString() : "";
            String[] store = findStore(mobile);
            if (store == null) {
                return error(1, "手机号 " + mobile + " 没有登记转移参数");
            }
            JsonObject dbsettings = new JsonObject();
            dbsettings.addProperty("ip", store[1]);
            dbsettings.addProperty("dbname", store[2]);
            dbsettings.addProperty("pwd", store[3]);
            result.add("dbsettings", dbsettings);
        } else if (command.equals("statisticsevent") || command.equals("oncrash")) {
            log(command + " " + par);
        } else {
            return error(2, "未知命令：" + command);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("msg", "");
        reply.add("result", result);
        return reply;
    }

    private static synchronized JsonObject initinfo(JsonObject device) {
        // the device is known by its dvid (IMEI), else its Android id, else the whole deviceinfo
        String key = device.toString();
        for (String name : new String[]{"androidid", "dvid"}) {
            if (device.has(name) && !device.get(name).getAsString().equals("")) {
                key = device.get(name).getAsString();
            }
        }
        JsonObject info = devices.get(key);
        if (info == null) {
            info = new JsonObject();
            info.addProperty("dvk", UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            info.addProperty("uid", "" + (10001 + devices.size()));
            info.addProperty("activetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            info.addProperty("gamestatus", "1");
            devices.put(key, info);
        }
        return info;
    }

    // stores.csv: mobile,ip,dbname,pwd
    private static String[] findStore(String mobile) throws IOException {
        BufferedReader r = new BufferedReader(reader("stores.csv"));
        String line;
        while ((line = r.readLine()) != null) {
            String[] f = line.split(",", -1);
            if (f.length == 4 && f[0].trim().equals(mobile)) {
                r.close();
                return f;
            }
        }
        r.close();
        return null;
    }

    private static Properties load(String name) throws IOException {
        Properties p = new Properties();
        Reader r = reader(name);
        p.load(r);
        r.close();
        return p;
    }

    private static Reader reader(String name) {
        InputStream in = ConfigServer.class.getResourceAsStream(name);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private static synchronized void log(String line) throws IOException {
        new File(logPath).getAbsoluteFile().getParentFile().mkdirs();
        PrintWriter w = new PrintWriter(new FileWriter(logPath, StandardCharsets.UTF_8, true));
        w.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
        w.close();
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "" + code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
