/*
 * Stand-in for the school's servers, which can't be had here: the API (index_api.php), the
 * portal's API (2016/api.php) and the files that they serve (pictures, the bdtj pages, the update
 * file) from stubs/www. Each act works on the data read at start from stubs/school.json and kept
 * in memory. Paths in the data that start with "/" are answered as addresses on this server.
 * Start: mvn -q compile exec:java -Dexec.mainClass=school.SchoolServer [-Dschool.port=8080]
 */
package school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class SchoolServer {
    private final JsonObject data;
    private final File www;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final HttpServer server;

    public SchoolServer(int port, File dataFile, File www) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.www = www;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer(Integer.getInteger("school.port", 8080),
                new File("stubs/school.json"), new File("stubs/www"));
        System.out.println("school server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.endsWith("api.php")) {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object answer = api(params.get("act"), params, exchange);
            if (answer instanceof JsonElement)
                answer = withAddresses((JsonElement) answer, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(www, path);
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object api(String act, Map<String, String> p, HttpExchange exchange) {
        switch (String.valueOf(act)) {
            case "login":
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject user = e.getAsJsonObject();
                    if (user.get("card").getAsString().equals(p.get("card")) && user.get("pwd").getAsString().equals(p.get("pwd"))) {
                        String session = UUID.randomUUID().toString();
                        sessions.put(session, user);
                        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
                        JsonObject answer = user.deepCopy();
                        answer.remove("pwd");
                        JsonObject student = student(user.get("user_zch").getAsString());
                        answer.addProperty("isReport", student == null ? 0 : student.get("isReport").getAsInt());
                        answer.addProperty("code", 200);
                        return answer;
                    }
                }
                return code(500);
            case "welcome":
                JsonObject welcome = new JsonObject();
                welcome.add("cartoon_id", data.get("cartoon_id"));
                return welcome;
            case "CheckUpDate":
                return data.get("version");
            case "gggl":
                return page(data.getAsJsonArray("ads"), p);
            case "bdxz":
                return page(data.getAsJsonArray("notes"), p);
            case "yxpd":
                return data.get("channels");
            case "xgmm":
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                JsonObject user = cookie == null ? null : sessions.get(cookie.replaceAll(".*PHPSESSID=([^;]*).*", "$1"));
                if (user == null) return code(401);
                if (p.get("pwd") == null || p.get("pwd").isEmpty()) return code(400);
                user.addProperty("pwd", p.get("pwd"));
                return code(200);
            case "xsxx":
                JsonObject found = data.get("apikey").getAsString().equals(p.get("pwd")) ? student(p.get("id")) : null;
                return found == null ? "error" : found;
            case "update":
                JsonObject student = data.get("apikey").getAsString().equals(p.get("pwd")) ? student(p.get("id")) : null;
                if (student == null) return -1;
                if (student.get("isReport").getAsInt() == 1) return 0;
                if (!student.get("yx").getAsString().equals(p.get("user_yx"))) return 2;
                student.addProperty("isReport", 1);
                return 1;
            default:
                return code(404);
        }
    }

    private JsonObject student(String xh) {
        for (JsonElement e : data.getAsJsonArray("students"))
            if (e.getAsJsonObject().get("xh").getAsString().equals(xh)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray page(JsonArray list, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "1")), size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
        JsonArray answer = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++) answer.add(list.get(i));
        return answer;
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static JsonElement withAddresses(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/"))
            return new JsonPrimitive(base + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(withAddresses(item, base));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
                copy.add(entry.getKey(), withAddresses(entry.getValue(), base));
            return copy;
        }
        return e;
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return params;
    }
}
