package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for the sign-in REST service the app's LoginRepository calls (base URL from system property
 * smartmonitor.rest.url): one POST endpoint on 127.0.0.1 taking {"act","payload"} and answering login, join,
 * get_my_robotlist, update_uid4cid and link_robot_to_me with the JSON of the app's DTOs. Users, tokens, client
 * indexes and links are kept in {@link StubStore}.
 */
public final class SignInService {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static HttpServer server;

    private SignInService() {
    }

    /** Starts the service on a free port unless it runs already; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", SignInService::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String act = req.get("act").getAsString();
        JsonObject p = req.getAsJsonObject("payload");
        JsonObject res = StubStore.update(d -> answer(act, p, d));
        res.addProperty("act", act);
        byte[] body = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject answer(String act, JsonObject p, StubStore.Data d) {
        if (act.equals("login")) {
            StubStore.User u = byUid(d, p.get("uid").getAsString());
            if (u == null || !u.upw.equals(p.get("upw").getAsString())) return error("Wrong id or password.", null);
            u.token = UUID.randomUUID().toString();
            JsonObject payload = new JsonObject();
            payload.addProperty("result", true);
            payload.addProperty("idx", u.idx);
            payload.addProperty("name", u.name);
            payload.addProperty("level", u.level);
            payload.addProperty("token", u.token);
            payload.addProperty("error", "");
            return ok(payload);
        }
        if (act.equals("join")) {
            if (byUid(d, p.get("uid").getAsString()) != null) return error("This id is already registered.", null);
            StubStore.User u = new StubStore.User();
            u.idx = d.users.stream().mapToInt(x -> x.idx).max().orElse(0) + 1;
            u.uid = p.get("uid").getAsString();
            u.upw = p.get("upw").getAsString();
            u.name = p.get("uname").getAsString();
            u.level = 1;
            d.users.add(u);
            return ok(null);
        }
        // The remaining acts need the token handed out at login.
        StubStore.User u = null;
        for (StubStore.User x : d.users) {
            if (x.idx == p.get("idx").getAsInt() && x.token != null && x.token.equals(p.get("token").getAsString())) u = x;
        }
        if (act.equals("get_my_robotlist")) {
            JsonObject payload = new JsonObject();
            JsonArray robots = new JsonArray();
            if (u != null) {
                for (StubStore.Robot r : d.robots) {
                    if (r.owner != u.idx) continue;
                    JsonObject o = GSON.toJsonTree(r).getAsJsonObject();
                    o.addProperty("tableIdx", robots.size() + 1);
                    o.addProperty("infoJson", "{}");
                    o.addProperty("extraJson", "{}");
                    o.addProperty("lastMod", "");
                    robots.add(o);
                }
            }
            payload.addProperty("result", u != null);
            payload.add("robots", robots);
            payload.addProperty("error", u != null ? "" : "Invalid token.");
            return u != null ? ok(payload) : error("Invalid token.", payload);
        }
        if (u == null) return error("Invalid token.", null);
        if (act.equals("update_uid4cid")) {
            d.clientUsers.put(p.get("cid").getAsInt(), u.idx);
            return ok(null);
        }
        if (act.equals("link_robot_to_me")) {
            int target = p.get("targetIdx").getAsInt();
            if (d.robots.stream().noneMatch(r -> r.robot_idx == target)) return error("No such robot.", null);
            StubStore.link(p.get("myIdx").getAsInt(), target);
            return ok(null);
        }
        return error("Unknown act.", null);
    }

    private static StubStore.User byUid(StubStore.Data d, String uid) {
        for (StubStore.User u : d.users) {
            if (u.uid.equals(uid)) return u;
        }
        return null;
    }

    private static JsonObject ok(JsonObject payload) {
        JsonObject o = new JsonObject();
        o.addProperty("res", true);
        o.addProperty("error", "");
        if (payload != null) o.add("payload", payload);
        return o;
    }

    private static JsonObject error(String message, JsonObject payload) {
        JsonObject o = new JsonObject();
        o.addProperty("res", false);
        o.addProperty("error", message);
        o.add("payload", payload);
        return o;
    }
}
