/*
 * The stand-in server: a small HTTP server on a free 127.0.0.1 port that answers the paths the
 * app calls, from an in-memory store seeded from stubs/data.json. It replaces the app's servers,
 * which can't be reached here. Each area of the app registers its routes in a class of its own.
 * It stands in for the picture host too: the data file's picture addresses
 * (https://images.example/<kind>/...) get the server's own address as the store loads, keeping
 * their paths, and a path that no route answers gets its picture (UploadRoutes.picture).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    /** What a route gets: the query's parameters and the posted JSON body (empty for a GET). */
    public static class Request {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final JSONObject body;

        Request(String path, String rawQuery, String body) throws Exception {
            this.path = path;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            this.body = body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : body.optString(name, null);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** The store: the data file's JSON, changed by the requests. */
    public final JSONObject store;
    /** Every request served, oldest first. */
    public final java.util.List<Request> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;

    public StubServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String data = new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8");
        store = new JSONObject(data.replace("https://images.example/", url() + "/"));
        InviteRoutes.register(this);
        UserRoutes.register(this);
        GroupRoutes.register(this);
        PostRoutes.register(this);
        PointsRoutes.register(this);
        MineRoutes.register(this);
        MatchRoutes.register(this);
        ProfileSettingRoutes.register(this);
        SearchRoutes.register(this);
        BannerRoutes.register(this);
        MyGroupsRoutes.register(this);
        RelationshipRoutes.register(this);
        UploadRoutes.register(this);
        RandomPostRoutes.register(this);
        TopicRoutes.register(this);
        TagRoutes.register(this);
        ChatRoomRoutes.register(this);
        EggRoutes.register(this);
        GroupPageRoutes.register(this);
        TalkRoutes.register(this);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        server.start();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The base URL to put in the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) {
        int status = 200;
        String answer;
        byte[] picture = null;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), bytes.toString("UTF-8"));
            requests.add(request);
            Route route = routes.get(request.path);
            if (route == null) {
                // a picture's address, or nothing
                synchronized (store) {
                    picture = UploadRoutes.picture(this, request.path);
                }
                status = picture != null ? 200 : 404;
                answer = "{\"err_no\":404}";
            } else {
                Object result;
                synchronized (store) {
                    result = route.answer(request);
                }
                answer = String.valueOf(result);
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"err_no\":500,\"err_msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        try {
            byte[] out = picture != null ? picture : answer.getBytes("UTF-8");
            String type = picture != null ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(picture)) : "application/json; charset=utf-8";
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
        }
    }
}
