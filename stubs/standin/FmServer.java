// Stand-in for the app's server (the code's http://203.0.113.10:8080/fmserver/...), reached through the
// http.proxyHost and http.proxyPort settings. It keeps what it is sent in memory for the run; its tracks
// come from stubs/tracks.txt (name,mm:ss a line).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FmServer {
    public static final List<Map<String, String>> FEEDBACKS = new CopyOnWriteArrayList<>();
    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Set<Integer> VIPS = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    public static class User {
        public int id;
        public String username, handImg, name, remark;
        transient String password;
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
            server.createContext("/fmserver/", FmServer::handle);
            server.start();
        }
    }

    /** Finds the user by name, or makes it with this password. */
    public static synchronized User user(String username, String password) {
        return USERS.computeIfAbsent(username, n -> {
            User u = new User();
            u.id = USERS.size() + 1;
            u.username = n;
            u.password = password;
            return u;
        });
    }

    /** Membership is given only by this call: the server has no route that grants it. */
    public static void makeVip(int id) {
        VIPS.add(id);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        switch (ex.getRequestURI().getPath().substring("/fmserver/".length())) {
            case "feedback/commit":
                if (empty(p.get("problem")) || empty(p.get("relation"))) {
                    out.put("code", 400);
                } else {
                    FEEDBACKS.add(p);
                }
                break;
            case "user/wechatlogin":
                if (empty(p.get("username"))) {
                    out.put("code", 400);
                    break;
                }
                User u = user(p.get("username"), p.get("password"));
                if (u.name == null) {
                    u.name = p.get("name");
                    u.handImg = p.get("handImg");
                    u.remark = p.get("remark");
                }
                out.put("data", u);
                break;
            case "user/login":
                User found = USERS.get(String.valueOf(p.get("phone")));
                if (found == null || !found.password.equals(p.get("password"))) {
                    out.put("code", 401);
                } else {
                    out.put("data", found);
                }
                break;
            case "user/isvip":
                out.put("data", VIPS.contains(Integer.valueOf(p.get("uid"))));
                break;
            case "sleep/query":
                List<String> lines = tracks();
                int size = Integer.parseInt(p.get("pageSize"));
                int from = Math.min((Integer.parseInt(p.get("pageNum")) - 1) * size, lines.size());
                List<Map<String, String>> page = new ArrayList<>();
                for (int i = from; i < Math.min(from + size, lines.size()); i++) {
                    Map<String, String> track = new HashMap<>();
                    track.put("name", lines.get(i).split(",")[0]);
                    track.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/fmserver/sleep/page?id=" + i);
                    page.add(track);
                }
                out.put("data", page);
                break;
            case "sleep/page":
                String[] track = tracks().get(Integer.parseInt(p.get("id"))).split(",");
                send(ex, "text/html", "<html><head><title>" + track[0] + "</title></head><body><audio></audio>"
                        + "<div class=\"jp-duration\">" + track[1] + "</div></body></html>");
                return;
            default:
                out.put("code", 404);
        }
        send(ex, "application/json", new Gson().toJson(out));
    }

    private static List<String> tracks() throws IOException {
        return Files.readAllLines(Paths.get("stubs/tracks.txt"));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The query's and the url-encoded body's parameters. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = s.split("=", 2);
            if (kv.length == 2) {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return p;
    }

    static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
