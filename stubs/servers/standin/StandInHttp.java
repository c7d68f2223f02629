// Stand-in for the Zinny platform's HTTP side (infodesk, OpenAPI, support pages, promotion images),
// written for the tests and the start command. Listens on 127.0.0.1:18480 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

class StandInHttp {
    static final int PORT = 18480;

    private final Platform platform;
    private HttpServer server;

    StandInHttp(Platform platform) {
        this.platform = platform;
    }

    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it: never keep the JVM alive.
        Thread starter = new Thread(server::start, "standin-http-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/support/") && "GET".equals(method)) {
                String page = "<html><head><title>Zinny support</title></head><body><h1>Support</h1><p>"
                        + path.substring("/support/".length()).replace("<", "&lt;") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/promotion/") && path.endsWith(".png") && "GET".equals(method)) {
                try (InputStream image = StandInHttp.class.getResourceAsStream("promotion.png")) {
                    send(ex, 200, "image/png", image.readAllBytes());
                }
            } else if (path.equals("/infodesk/v2/app") && "GET".equals(method)) {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                JSONObject answer = platform.appId.equals(query.get("appId"))
                        ? platform.infodesk()
                        : Platform.answer(3000, "unknown appId: " + query.get("appId"));
                sendJson(ex, 200, answer);
            } else if (path.startsWith("/openapi/service/") && "POST".equals(method)) {
                openApi(ex, path.substring("/openapi/service/".length()));
            } else {
                sendJson(ex, 404, Platform.answer(3001, "not defined: " + method + " " + path));
            }
        } catch (Exception e) {
            sendJson(ex, 500, Platform.answer(4001, e.toString()));
        } finally {
            ex.close();
        }
    }

    private void openApi(HttpExchange ex, String service) throws IOException {
        if (!platform.appId.equals(ex.getRequestHeaders().getFirst("appId"))
                || !platform.appSecret.equals(ex.getRequestHeaders().getFirst("appSecret"))) {
            sendJson(ex, 401, Platform.answer(3002, "wrong appId or appSecret"));
            return;
        }
        Object parsed = JSONValue.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!(parsed instanceof JSONObject)) {
            sendJson(ex, 400, Platform.answer(3001, "body is not a JSON object"));
            return;
        }
        JSONObject body = (JSONObject) parsed;
        String deviceId = (String) body.get("deviceId");
        switch (service) {
            case "createZinnyDevice3Token":
            case "createZinnyDevice2Token":
            case "refreshZinnyDevice3Token":
            case "refreshZinnyDevice2Token": {
                String idpCode = service.endsWith("3Token") ? "zd3" : "zd2";
                if (deviceId == null || deviceId.isEmpty()) {
                    sendJson(ex, 400, Platform.answer(4000, "deviceId is missing"));
                    return;
                }
                String key = idpCode + ":" + deviceId;
                if (service.startsWith("refresh")
                        && !platform.deviceTokens.remove(String.valueOf(body.get("accessToken")), key)) {
                    sendJson(ex, 401, Platform.answer(3002, "unknown accessToken for " + key));
                    return;
                }
                String token = Platform.newToken(idpCode);
                platform.deviceTokens.put(token, key);
                sendJson(ex, 200, Platform.obj("errorCode", 0, "errorMessage", "", "accessToken", token,
                        "expiryTime", System.currentTimeMillis() + 3600_000L));
                return;
            }
            case "writeBasicLog":
                platform.basicLogs.add(body);
                sendJson(ex, 200, Platform.answer(0, ""));
                return;
            default:
                sendJson(ex, 404, Platform.answer(3001, "not defined: " + service));
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
