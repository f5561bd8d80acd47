/*
 * Stand-in for the app's server, which can't be had here: an in-process HTTP server for the tests and
 * the start, with its data in memory from stubs/data.json and the splash images beside it. It prints
 * each request. Errors come back as an HTTP status with a JSON body holding "message".
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServerStub {
    public static HttpServer server;
    public static JsonObject data;
    /** The requests received: route, a blank, body. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** (Re)starts on 127.0.0.1:port with the data file loaded afresh. */
    public static synchronized void start(int port) throws IOException {
        stop();
        data = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
        requests.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AppServerStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        requests.add(route + " " + body);
        int status = 200;
        byte[] out;
        try {
            if (route.equals("file")) {
                Path file = Path.of("stubs", exchange.getRequestURI().getQuery().replaceFirst(".*filename=", ""));
                out = Files.isRegularFile(file) ? Files.readAllBytes(file) : refuse(404, "No such file");
            } else {
                synchronized (AppServerStub.class) {
                    out = answer(route, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject())
                            .toString().getBytes(UTF_8);
                }
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            JsonObject error = new JsonObject();
            error.addProperty("message", refusal.getMessage());
            out = error.toString().getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Connection", "close"); // a restarted server is reached afresh
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static JsonElement answer(String route, JsonObject in) throws Refusal {
        switch (route) {
            case "launch":
            case "version":
                return data.get(route);
            case "stats":
                return new JsonObject();
            case "login":
                JsonObject user = find("users", "loginid", in);
                return user != null && user.get("password").equals(in.get("password"))
                        ? new JsonObject() : refuse(403, "Wrong login ID or password");
            case "checkloginid":
                JsonObject account = find("users", "loginid", in);
                return account != null ? account : refuse(404, "Unknown login ID");
            case "contacts":
                JsonObject list = new JsonObject();
                list.add("list", data.get("contacts"));
                return list;
            case "contact":
            case "contact/delete":
                JsonObject contact = find("contacts", "userguid", in);
                if (contact == null) {
                    return refuse(404, "No such contact");
                }
                if (route.equals("contact/delete")) {
                    data.getAsJsonArray("contacts").remove(contact);
                }
                return contact;
            default:
                return refuse(404, "No such route: " + route);
        }
    }

    static JsonObject find(String list, String key, JsonObject in) {
        for (JsonElement entry : data.getAsJsonArray(list)) {
            if (entry.getAsJsonObject().get(key).equals(in.get(key))) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    static <T> T refuse(int status, String message) throws Refusal {
        throw new Refusal(status, message);
    }

    static class Refusal extends IOException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
