// Stand-in for the cinema app's backend (for local runs and tests). Not the real server.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the app's server on 127.0.0.1. Every API call is a form POST
 * routed by path; every answer is HTTP 200 with {"code":0,"message":"","data":...}. Answers are
 * computed from the request and the data file (stubs/server/data.json, or the path in the system
 * property apistub.data); orders, refunds, recharges and card purchases are kept in memory.
 * GET /img/NAME.png serves a generated placeholder picture.
 */
public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One endpoint: returns the "data" payload, or throws ApiError for a non-zero code. */
    interface Endpoint {
        JsonElement handle(Request r);
    }

    /** An error answer: HTTP 200 with a non-zero code and a message. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The form parameters of one call. */
    static class Request {
        final String path;
        final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** A page number (1 when absent or not a number). */
        int page() {
            try {
                return Math.max(1, Integer.parseInt(param("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    final Data data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    private ApiServer(int port, Data data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        new HomeApi(this).register();
        new CardApi(this).register();
        new OrderApi(this).register();
        new ShopApi(this).register();
    }

    /** Starts a server on the port (0 = any free port) with the data file. */
    public static ApiServer start(int port) {
        String setting = System.getProperty("apistub.data");
        Path file = Paths.get(setting != null && !setting.isEmpty() ? setting : "stubs/server/data.json");
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            ApiServer server = new ApiServer(port, new Data(file));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stand-in server (data " + file.toAbsolutePath() + ")", e);
        }
    }

    /** For example "http://127.0.0.1:43123". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port);
        System.out.println(server.baseUrl());
    }

    void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** The absolute URL of a placeholder picture ("" for no name). */
    String img(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl() + "/img/" + name + ".png";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/") && !"POST".equals(exchange.getRequestMethod())) {
            serveImage(exchange, path.substring(5));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        JsonObject answer;
        Endpoint endpoint = routes.get(path);
        try {
            if (endpoint == null) throw new ApiError(404, "接口不存在：" + path);
            JsonElement payload;
            synchronized (data) {
                payload = endpoint.handle(new Request(path, params));
            }
            answer = Js.obj("code", 0, "message", "", "data", payload);
        } catch (ApiError e) {
            answer = Js.obj("code", e.code, "message", e.getMessage(), "data", null);
        } catch (RuntimeException e) {
            answer = Js.obj("code", 500, "message", "服务器繁忙，请稍后重试（" + e + "）", "data", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (IllegalArgumentException | IOException e) {
                // a malformed pair is skipped
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private void serveImage(HttpExchange exchange, String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : "";
        if (!name.matches("[A-Za-z0-9_.-]+")) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] png = images.get(name);
        if (png == null) {
            png = placeholder(name);
            images.put(name, png);
        }
        send(exchange, 200, "image/png", png);
    }

    /** A solid picture whose colour comes from the name; the size from its prefix (posters 240x320). */
    static byte[] placeholder(String name) {
        int w = 200, h = 200;
        if (name.startsWith("poster")) {
            w = 240;
            h = 320;
        } else if (name.startsWith("advert") || name.startsWith("pop") || name.startsWith("cinema")) {
            w = 640;
            h = 300;
        } else if (name.startsWith("splash")) {
            w = 360;
            h = 640;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A share block {contents,title,url,image_url} from a data entry {title,contents,url,image}. */
    JsonObject share(JsonObject s) {
        if (s == null) return null;
        return Js.obj("contents", Js.s(s, "contents"), "title", Js.s(s, "title"), "url", Js.s(s, "url"),
                "image_url", img(Js.s(s, "image")));
    }
}
