// Stands in for the account server (a sign-in service) HttpConnection calls at http://www.server.example:8000/route.aspx:
// an HTTP server on 127.0.0.1:8000 that takes POST /route.aspx with the form body data=<Base64 of the request JSON, URL-encoded>
// ({username, userpassword, command, data}) and answers plain JSON {code, msg, data}. It serves changepassword against the
// accounts in accounts.properties, copied to a file in target/ on start, where the new passwords are kept.
package standin.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Properties;

public class AccountServer {
    // the accounts while the server runs (user id=password)
    public static String accountsPath = System.getProperty("accountstub.accounts", "target/account-server.properties");

    // Starts the server in this JVM with the accounts of accounts.properties; a second call does nothing
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.account.started") != null) {
            return;
        }
        File accounts = new File(accountsPath).getAbsoluteFile();
        accounts.getParentFile().mkdirs();
        InputStream seed = AccountServer.class.getResourceAsStream("accounts.properties");
        Files.copy(seed, accounts.toPath(), StandardCopyOption.REPLACE_EXISTING);
        seed.close();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        s.createContext("/route.aspx", AccountServer::handle);
        s.start();
        System.setProperty("standin.account.started", "true");
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("account server stand-in on http://127.0.0.1:8000/route.aspx");
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            // a form body: data=<Base64>, URL-encoded, so + and / come as %2B and %2F
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = URLDecoder.decode(body.substring(body.indexOf("data=") + 5), StandardCharsets.UTF_8);
            String text = new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
            reply = answer(JsonParser.parseString(text).getAsJsonObject());
        } catch (Exception e) {
            reply = reply(9, "请求格式错误：" + e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static synchronized JsonObject answer(JsonObject req) throws IOException {
        String command = req.has("command") ? req.get("command").getAsString() : "";
        if (!command.equals("changepassword")) {
            return reply(2, "未知命令：" + command);
        }
        String user = req.has("username") ? req.get("username").getAsString() : "";
        String pwd = req.has("userpassword") ? req.get("userpassword").getAsString() : "";
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(accountsPath)) {
            accounts.load(in);
        }
        if (user.equals("") || !pwd.equals(accounts.getProperty(user))) {
            return reply(1, "用户名或原密码错误");
        }
        accounts.setProperty(user, req.getAsJsonObject("data").get("newpassword").getAsString());
        try (OutputStream out = new FileOutputStream(accountsPath)) {
            accounts.store(out, "account server stand-in: user id=password");
        }
        return reply(0, "密码修改成功");
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", new JsonObject());
        return reply;
    }
}
