/*
 * Test-only stand-in for three servers the app talks to, which can't be had here:
 *  - the app's own web server (Tool.SeverAddres, http://news-server.example:88): the services of
 *    /serv/index.php (multipart POST with text parts "service" and "param", file part "image") and
 *    the pictures under /public/news/ (s_<pic>, m_<pic>) and /public/face/ (f_<face>);
 *  - the quotes API (WelcomeActivity, http://api.quotes.example/?param=...: port 80, any path but
 *    the one below), answering {"result": "{\"content\":\"...\"}"};
 *  - the site host (http://site.example/serv/img/iconn.png, the share thumbnail: port 80).
 * The services: published post lists by kind or author (dataList, mydataList), a post and its
 * replies (get_content, get_reply, addreply), users (login, get_userinfo, getHotUser,
 * ChangeUserInfo, ChangeUserFace), advice (addAdvise), new posts and their audit (AddPost,
 * getauditlist, userAuditPost) and the latest version (version); a list page with no rows answers
 * "result": null, on which the callers stop paging. Data live in memory, seeded from
 * stubs/server-data.json and the pictures in stubs/server-data/. Listens on 127.0.0.1:88 and :80
 * (the hosts file stubs/hosts points every named host there). Tests call start() once (idempotent,
 * also across Robolectric sandbox class loaders: a later copy of this class finds the running
 * server and drives it over /stub/...), then reset() to reseed. JDK httpserver + fastjson only.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer {
    public static final int APP_PORT = 88, SITE_PORT = 80;
    private static final String[] USER_FIELDS = {"uid", "uname", "nick_name", "face", "signature",
            "weixin", "qq", "hprim", "money", "yes"};
    private static final List<String> EDITABLE = Arrays.asList("nick_name", "signature", "weixin", "qq", "password");

    private static final Object LOCK = new Object();
    private static boolean started, owner; // owner: this copy of the class bound the ports
    private static HttpServer app, site;

    // In-memory data (guarded by LOCK).
    private static List<JSONObject> users = new ArrayList<>(), posts = new ArrayList<>(),
            replies = new ArrayList<>(), advices = new ArrayList<>();
    private static List<String> quotes = new ArrayList<>();
    private static Map<String, byte[]> images = new HashMap<>();
    private static int version = 1, nextPost, nextReply, nextUpload, quoteIndex;
    private static String versionUrl = "";
    private static boolean quotesDown; // the quotes API closes each connection without an answer

    private StubServer() {
    }

    /** Starts both servers once per JVM, seeded from the data file; later calls do nothing. */
    public static synchronized void start() {
        if (started)
            return;
        try {
            reseed();
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            HttpServer a = HttpServer.create(new InetSocketAddress(lo, APP_PORT), 50);
            HttpServer s;
            try {
                s = HttpServer.create(new InetSocketAddress(lo, SITE_PORT), 50);
            } catch (IOException e) {
                a.stop(0);
                throw e;
            }
            a.createContext("/serv/index.php", ex -> handle(ex, StubServer::services));
            a.createContext("/public/", ex -> handle(ex, StubServer::publicFile));
            a.createContext("/stub/", ex -> handle(ex, StubServer::control));
            a.createContext("/", ex -> handle(ex, x -> send(x, 404, "text/plain", "not found")));
            s.createContext("/", ex -> handle(ex, StubServer::siteOrQuote));
            a.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.setExecutor(a.getExecutor());
            Thread t = new Thread(() -> { // the dispatcher threads inherit daemon, so the JVM can exit
                a.start();
                s.start();
            });
            t.setDaemon(true);
            t.start();
            t.join();
            app = a;
            site = s;
            started = owner = true;
        } catch (BindException e) {
            if (!"stubs.server".equals(call("/stub/ping")))
                throw new IllegalStateException("stub server: ports " + APP_PORT + "/" + SITE_PORT
                        + " are taken by something else", e);
            started = true; // another copy of this class (another class loader) runs it
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server cannot start", e);
        }
    }

    /** Reseeds all data from the data file (starts the servers first if needed). */
    public static void reset() {
        start();
        if (owner)
            reseed();
        else
            call("/stub/reset");
    }

    /** Changes the versionCode the "version" service offers (the seed offers 1, the app's own). */
    public static void setVersion(int v) {
        start();
        if (owner)
            synchronized (LOCK) {
                version = v;
            }
        else
            call("/stub/version?v=" + v);
    }

    /** Makes the quotes API close each connection without an answer (true), or answer again. */
    public static void setQuotesDown(boolean down) {
        start();
        if (owner)
            synchronized (LOCK) {
                quotesDown = down;
            }
        else
            call("/stub/quotes?down=" + down);
    }

    /** Runs the server alone: java -cp target/test-classes:fastjson.jar stubs.server.StubServer */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on 127.0.0.1:" + APP_PORT + " (app) and :" + SITE_PORT
                + " (quotes API, site); data " + dataFile());
        new CountDownLatch(1).await();
    }

    // ---- data ------------------------------------------------------------------------------

    static File dataFile() {
        String p = System.getProperty("stubs.server.data");
        if (p != null)
            return new File(p);
        File f = new File("stubs/server-data.json");
        if (f.isFile())
            return f;
        try {
            File d = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParentFile())
                if (new File(d, "stubs/server-data.json").isFile())
                    return new File(d, "stubs/server-data.json");
        } catch (Exception ignored) {
        }
        throw new IllegalStateException("stubs/server-data.json not found");
    }

    private static void reseed() {
        try {
            File file = dataFile();
            JSONObject d = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis() / 1000;
            Map<String, byte[]> imgs = new HashMap<>();
            File[] pics = new File(file.getAbsoluteFile().getParentFile(), "server-data").listFiles();
            for (File pic : pics == null ? new File[0] : pics)
                if (pic.isFile())
                    imgs.put(pic.getName(), Files.readAllBytes(pic.toPath()));
            synchronized (LOCK) {
                users = list(d.getJSONArray("users"));
                posts = list(d.getJSONArray("posts"));
                replies = list(d.getJSONArray("replies"));
                advices = new ArrayList<>();
                quotes = new ArrayList<>(d.getJSONArray("quotes").toJavaList(String.class));
                images = imgs;
                JSONObject v = d.getJSONObject("version");
                version = v.getIntValue("version");
                versionUrl = v.getString("url");
                nextPost = nextReply = nextUpload = quoteIndex = 0;
                quotesDown = false;
                for (JSONObject p : posts) {
                    if (!p.containsKey("time"))
                        p.put("time", String.valueOf(now - p.getLongValue("hoursAgo") * 3600));
                    p.remove("hoursAgo");
                    nextPost = Math.max(nextPost, id(p));
                }
                for (JSONObject r : replies)
                    nextReply = Math.max(nextReply, id(r));
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read its data", e);
        }
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) {
            JSONObject o = new JSONObject(true);
            for (Map.Entry<String, Object> e : a.getJSONObject(i).entrySet()) // values kept as strings
                o.put(e.getKey(), e.getKey().equals("hoursAgo") ? e.getValue() : String.valueOf(e.getValue()));
            out.add(o);
        }
        return out;
    }

    // ---- services ----------------------------------------------------------------------------

    private static void services(HttpExchange ex) throws IOException {
        Map<String, String> text = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), text);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] image = null;
        String imageName = null;
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            for (Multipart.Part part : Multipart.parse(ct, body)) {
                if (part.filename == null)
                    text.put(part.name, part.text());
                else if (part.name.equals("image") && part.data.length > 0) {
                    image = part.data;
                    imageName = part.filename;
                }
            }
        } else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.ISO_8859_1), text);
        }
        JSONObject param = null;
        try {
            param = JSON.parseObject(text.get("param"));
        } catch (Exception ignored) {
        }
        if (param == null)
            param = new JSONObject();
        Object result;
        synchronized (LOCK) {
            result = service(text.getOrDefault("service", ""), param, image, imageName);
        }
        JSONObject out = new JSONObject(true);
        out.put("result", result);
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(out, SerializerFeature.WriteMapNullValue));
    }

    private static Object service(String name, JSONObject p, byte[] image, String imageName) {
        switch (name) {
            case "dataList":
                return page(sorted(posts(x -> (blank(p, "type") || s(x, "type").equals(s(p, "type")))
                        && (blank(p, "uid") || s(x, "uid").equals(s(p, "uid")))),
                        "2".equals(s(p, "get_type"))), p, StubServer::row);
            case "mydataList":
                return blank(p, "uid") ? null
                        : page(sorted(posts(x -> s(x, "uid").equals(s(p, "uid"))), false), p, StubServer::row);
            case "get_content": {
                JSONObject x = post(s(p, "id"));
                return x == null ? null : pick(x, "id", "pid=type", "uid", "content", "pic", "time");
            }
            case "get_reply": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject r : replies)
                    if (s(r, "postid").equals(s(p, "id")))
                        rows.add(r);
                rows.sort(Comparator.comparingInt(StubServer::id).reversed());
                return page(rows, p, r -> pick(r, "id", "arid", "arname", "arcontent"));
            }
            case "addreply": {
                JSONObject x = post(s(p, "postid"));
                if (x == null || blank(p, "content"))
                    return "error";
                JSONObject u = user(s(p, "uid"));
                JSONObject r = new JSONObject(true);
                r.put("id", String.valueOf(++nextReply));
                r.put("postid", s(x, "id"));
                r.put("arid", s(p, "uid"));
                r.put("arname", !blank(p, "uname") ? s(p, "uname") : u == null ? "" : s(u, "uname"));
                r.put("arcontent", s(p, "content"));
                replies.add(r);
                return "ok";
            }
            case "get_userinfo":
            case "get_user_info": {
                JSONObject u = user(s(p, "uid"));
                return u == null ? null : pick(u, USER_FIELDS);
            }
            case "login": {
                for (JSONObject u : users)
                    if (s(u, "uname").equals(s(p, "uname")) && s(u, "password").equals(String.valueOf(p.get("password"))))
                        return pick(u, USER_FIELDS);
                return null;
            }
            case "getHotUser": {
                List<JSONObject> rows = new ArrayList<>(users);
                rows.sort(Comparator.comparingLong((JSONObject u) -> -num(u, "money", 0)).thenComparingInt(u -> num(u, "uid", 0)));
                return page(rows, p, u -> pick(u, USER_FIELDS));
            }
            case "addAdvise": {
                if (blank(p, "content"))
                    return "error";
                JSONObject a = new JSONObject(true);
                a.put("uid", s(p, "uid"));
                a.put("content", s(p, "content"));
                a.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                advices.add(a);
                return "ok";
            }
            case "ChangeUserInfo": {
                JSONObject u = user(s(p, "uid"));
                String field = s(p, "field");
                if (u == null || !EDITABLE.contains(field) || (field.equals("password") && blank(p, "val")))
                    return "error";
                u.put(field, p.get("val") == null ? "" : String.valueOf(p.get("val")));
                return "ok";
            }
            case "ChangeUserFace": {
                JSONObject u = user(s(p, "uid"));
                if (u == null || image == null)
                    return "error";
                String face = "face_u" + s(u, "uid") + "_" + (++nextUpload) + ext(image, imageName);
                images.put(face, image);
                u.put("face", face);
                return "ok";
            }
            case "AddPost": {
                if (blank(p, "content"))
                    return "error";
                String content = s(p, "content");
                JSONObject x = new JSONObject(true);
                x.put("id", String.valueOf(++nextPost));
                x.put("uid", blank(p, "uid") ? "0" : s(p, "uid"));
                x.put("type", blank(p, "type") ? "2" : s(p, "type"));
                x.put("title", content.length() > 100 ? content.substring(0, 100) + "..." : content);
                x.put("content", content);
                x.put("pic", "");
                if (image != null) {
                    x.put("pic", "up" + nextPost + "_" + (++nextUpload) + ext(image, imageName));
                    images.put(s(x, "pic"), image);
                }
                x.put("yes", "0");
                x.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                x.put("status", "audit");
                posts.add(x);
                return "success"; // the app reads a reply without "success" as a failed post
            }
            case "getauditlist": {
                // Waiting posts from "id" on, oldest first: the id marks where the page starts, so
                // "start" is not applied.
                int from = num(p, "id", 0);
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject x : posts)
                    if (s(x, "status").equals("audit") && id(x) >= from)
                        rows.add(x);
                rows.sort(Comparator.comparingInt(StubServer::id));
                p.remove("start");
                return page(rows, p, StubServer::row);
            }
            case "userAuditPost": {
                JSONObject x = post(s(p, "postid"));
                if (x == null || !s(x, "status").equals("audit"))
                    return "error";
                if (s(p, "type").equals("1")) {
                    x.put("status", "published");
                    if (Arrays.asList("2", "3", "4").contains(s(p, "kind")))
                        x.put("type", s(p, "kind"));
                } else if (s(p, "type").equals("2")) {
                    posts.remove(x);
                    replies.removeIf(r -> s(r, "postid").equals(s(x, "id")));
                } else {
                    return "error";
                }
                return "ok";
            }
            case "version": {
                JSONObject v = new JSONObject(true);
                v.put("version", version);
                v.put("url", versionUrl);
                return v;
            }
            default:
                return null;
        }
    }

    private static List<JSONObject> posts(Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : posts)
            if (s(x, "status").equals("published") && filter.test(x))
                out.add(x);
        return out;
    }

    /** Newest first, or (byYes) most "yes" first and then newest. */
    private static List<JSONObject> sorted(List<JSONObject> rows, boolean byYes) {
        Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject x) -> -num(x, "time", 0))
                .thenComparingInt(x -> -id(x));
        rows.sort(byYes ? Comparator.comparingLong((JSONObject x) -> -num(x, "yes", 0)).thenComparing(newest) : newest);
        return rows;
    }

    private static JSONArray page(List<JSONObject> rows, JSONObject p, java.util.function.Function<JSONObject, JSONObject> f) {
        int start = Math.max(0, num(p, "start", 0)), count = num(p, "count", 10);
        if (count <= 0)
            count = 10;
        JSONArray out = new JSONArray();
        for (int i = start; i < rows.size() && i < (long) start + count; i++)
            out.add(f.apply(rows.get(i)));
        return out.isEmpty() ? null : out;
    }

    private static JSONObject row(JSONObject x) {
        JSONObject r = pick(x, "id", "uid", "title");
        int n = 0;
        for (JSONObject reply : replies)
            if (s(reply, "postid").equals(s(x, "id")))
                n++;
        r.put("reply", String.valueOf(n));
        r.putAll(pick(x, "yes", "time", "pic"));
        return r;
    }

    /** Copies the named fields as strings; "out=in" renames. */
    private static JSONObject pick(JSONObject from, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) {
            String[] kv = f.split("=");
            o.put(kv[0], s(from, kv[kv.length - 1]));
        }
        return o;
    }

    private static JSONObject post(String id) {
        for (JSONObject x : posts)
            if (s(x, "id").equals(id))
                return x;
        return null;
    }

    private static JSONObject user(String uid) {
        for (JSONObject u : users)
            if (s(u, "uid").equals(uid))
                return u;
        return null;
    }

    private static String s(JSONObject o, String k) {
        Object v = o.get(k);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static boolean blank(JSONObject o, String k) {
        return s(o, k).isEmpty();
    }

    private static int num(JSONObject o, String k, int def) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int id(JSONObject o) {
        return num(o, "id", 0);
    }

    // ---- pictures, quotes, control -------------------------------------------------------------

    private static void publicFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/public/news/s_") || path.startsWith("/public/news/m_")
                ? path.substring("/public/news/s_".length())
                : path.startsWith("/public/face/f_") ? path.substring("/public/face/f_".length()) : null;
        sendImage(ex, name);
    }

    private static void siteOrQuote(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        if (ex.getRequestURI().getPath().equals("/serv/img/iconn.png")) {
            sendImage(ex, "iconn.png");
            return;
        }
        String q;
        synchronized (LOCK) {
            if (quotesDown)
                return;
            q = quotes.isEmpty() ? "" : quotes.get(quoteIndex++ % quotes.size());
        }
        JSONObject content = new JSONObject();
        content.put("content", q);
        JSONObject out = new JSONObject();
        out.put("result", content.toJSONString());
        send(ex, 200, "application/json; charset=utf-8", out.toJSONString());
    }

    private static void sendImage(HttpExchange ex, String name) throws IOException {
        byte[] img;
        synchronized (LOCK) {
            img = name == null ? null : images.get(name);
        }
        if (img == null)
            send(ex, 404, "text/plain", "not found");
        else
            send(ex, 200, ext(img, name).equals(".png") ? "image/png"
                    : ext(img, name).equals(".gif") ? "image/gif" : "image/jpeg", img);
    }

    /** /stub/ping, /stub/reset, /stub/version?v=N, /stub/quotes?down=B: used by copies of this class in other class loaders. */
    private static void control(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), q);
        if (path.equals("/stub/reset"))
            reseed();
        else if (path.equals("/stub/version"))
            synchronized (LOCK) {
                version = Integer.parseInt(q.getOrDefault("v", "1"));
            }
        else if (path.equals("/stub/quotes"))
            synchronized (LOCK) {
                quotesDown = Boolean.parseBoolean(q.get("down"));
            }
        else if (!path.equals("/stub/ping")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "text/plain", "stubs.server");
    }

    private static String call(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + APP_PORT + path).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private interface Handler {
        void run(HttpExchange ex) throws IOException;
    }

    private static void handle(HttpExchange ex, Handler h) {
        try {
            h.run(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type.startsWith("text/") ? type + "; charset=utf-8" : type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null)
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** ".png", ".jpg" or ".gif" from the bytes, else from the file name, else ".jpg". */
    private static String ext(byte[] data, String filename) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P')
            return ".png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
            return ".jpg";
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
            return ".gif";
        String f = filename == null ? "" : filename.toLowerCase();
        return f.endsWith(".png") ? ".png" : f.endsWith(".gif") ? ".gif" : ".jpg";
    }
}
