package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (RMIServlet, PictureServlet) and the SMS gateway; not the real server.
 * Serves http://127.0.0.1:PORT/QK (contract: shared/SERVER.md) from a fresh H2 in-memory database
 * seeded from /backend-seed.sql, and /maap/sms/code, keeping the messages it delivered.
 */
public class BackendServer {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private final HttpServer http;
    private final Connection conn;
    private final Db db;
    private final Map<String, Object> services = new HashMap<String, Object>();
    private final List<String[]> sms = Collections.synchronizedList(new ArrayList<String[]>());

    private BackendServer() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:backend" + COUNT.incrementAndGet()
                + ";DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
        db = new Db(conn);
        runSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/QK/RMIServlet", this::rmi);
        http.createContext("/QK/PictureServlet", this::picture);
        http.createContext("/maap/sms/code", this::smsCode);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        db.host = "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a stand-in with its own fresh, seeded database on a free port of 127.0.0.1. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public String baseUrl() {
        return "http://" + db.host + "/QK";
    }

    public String smsUrl() {
        return "http://" + db.host + "/maap/sms/code";
    }

    /** The store, for checks. */
    public Connection db() {
        return conn;
    }

    Db dbh() {
        return db;
    }

    /** Messages the SMS gateway delivered, as (to, code). */
    public List<String[]> smsDelivered() {
        synchronized (sms) {
            return new ArrayList<String[]>(sms);
        }
    }

    public void stop() {
        http.stop(0);
        try {
            conn.close();
        } catch (SQLException e) {
            // nothing left to do
        }
    }

    /** Runs the seed file statement by statement, then draws the pictures the ads name. */
    private void runSeed() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.sql");
        if (in == null)
            throw new IOException("resource /backend-seed.sql not on the class path");
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        StringBuilder sql = new StringBuilder();
        try (Statement st = conn.createStatement()) {
            for (String line : text.split("\r?\n")) {
                if (line.trim().startsWith("--"))
                    continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    String s = sql.toString().trim();
                    st.execute(s.substring(0, s.length() - 1));
                    sql.setLength(0);
                }
            }
        }
        JSONArray ads = db.query("select picurl from ad");
        for (int i = 0; i < ads.length(); i++) {
            String url = ads.getJSONObject(i).getString("picurl");
            String id = url.substring(url.indexOf("pictureId=") + 10);
            if (db.row("select id from picture where id=?", id) == null)
                db.update("insert into picture(id, data) values(?,?)", id, square(id));
        }
    }

    /** A small solid square as JPEG, its colour taken from the id. */
    private static byte[] square(String id) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3366cc ^ id.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void rmi(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null)
            form.putAll(parse(ex.getRequestURI().getRawQuery()));
        Map<String, Object> reply = new HashMap<String, Object>();
        try {
            Object result = invoke(form.get("className"), form.get("methodName"), form.get("params"));
            reply.put("retCode", 0);
            reply.put("result", result == null ? JSONObject.NULL : result);
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            reply.put("retCode", 1);
            reply.put("message", t.getMessage() != null ? t.getMessage() : t.toString());
        }
        send(ex, 200, "application/json;charset=UTF-8", new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One call at a time: finds stubs.backend.<className> and calls <methodName>(JSONArray). */
    private synchronized Object invoke(String className, String methodName, String params) throws Exception {
        if (className == null || !className.matches("[A-Za-z]+Service") || methodName == null)
            throw new IllegalArgumentException("unknown service " + className);
        Object service = services.get(className);
        if (service == null) {
            Class<?> c;
            try {
                c = Class.forName("stubs.backend." + className);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("unknown service " + className);
            }
            service = c.getConstructor(BackendServer.class).newInstance(this);
            services.put(className, service);
        }
        Method m;
        try {
            m = service.getClass().getMethod(methodName, JSONArray.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("unknown method " + className + "." + methodName);
        }
        return m.invoke(service, new JSONArray(params == null || params.isEmpty() ? "[]" : params));
    }

    private void picture(HttpExchange ex) throws IOException {
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if ("upload".equals(q.get("type")) && body.length > 0) {
                String id = UUID.randomUUID().toString().replace("-", "");
                synchronized (this) {
                    db.update("insert into picture(id, data) values(?,?)", id, body);
                }
                send(ex, 200, "text/plain", id.getBytes(StandardCharsets.US_ASCII));
            } else if ("download".equals(q.get("type"))) {
                byte[] data = null;
                synchronized (this) {
                    data = db.picture(q.get("pictureId"));
                }
                if (data == null)
                    send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.US_ASCII));
                else
                    send(ex, 200, "image/jpeg", data);
            } else {
                send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void smsCode(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        String to = q.get("to") == null ? "" : q.get("to");
        String param = q.get("param") == null ? "" : q.get("param");
        String code = "000000";
        // Unlike a real SMS gateway, nothing reaches a phone here: a "to" of 1 followed by ten
        // digits only has its (to, param) pair recorded in sms and printed, and it gets respCode
        // 000000. Any other "to", including a missing one, gets 100006 and is not recorded.
        if (to.matches("1\\d{10}")) {
            sms.add(new String[] { to, param });
            System.out.println("SMS to " + to + ": " + param);
        } else {
            code = "100006";
        }
        send(ex, 200, "application/json;charset=UTF-8",
                ("{\"resp\":{\"respCode\":\"" + code + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null)
            return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty())
                continue;
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("backend stand-in: " + s.baseUrl() + "  sms: " + s.smsUrl());
        Thread.currentThread().join();
    }
}
