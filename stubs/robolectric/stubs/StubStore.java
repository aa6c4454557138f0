package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for the data behind the outside services: the sign-in service's user table and the relay server's
 * registry (client indexes, robot links). One JSON file (gson) in the folder named by system property
 * {@code stubs.store} (default target/stubs-store), seeded from stubs/data/world.json, read and written on each
 * call so a second start sees the users and links of the first.
 */
public final class StubStore {
    public static class Robot {
        public int robot_idx;
        public String nickName;
        public String uuid;
        public int model;
        public int owner;       // idx of the user whose robot it is
    }

    public static class User {
        public int idx;
        public String uid;
        public String upw;      // lowercase hex SHA-256 of the password, as the app sends it
        public String password; // world.json only: hashed into upw when seeding
        public String name;
        public int level;
        public String token;
    }

    public static class Data {
        public List<Robot> robots = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public Map<String, Integer> clients = new LinkedHashMap<>();      // device id -> client index
        public Map<Integer, Integer> clientUsers = new LinkedHashMap<>(); // client index -> user idx
        public Map<Integer, List<Integer>> links = new LinkedHashMap<>(); // client index -> robot_idx list
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Data current; // the data of the update under way (its thread holds the lock)

    private StubStore() {
    }

    static File file() {
        return new File(System.getProperty("stubs.store", "target/stubs-store"), "store.json");
    }

    /** Runs one change (or read) on the stored data and writes it back; nested calls share the outer one's data. */
    public static synchronized <T> T update(Function<Data, T> change) {
        if (current != null) return change.apply(current);
        try {
            File f = file();
            Data d;
            if (f.exists()) {
                d = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Data.class);
            } else {
                d = GSON.fromJson(new String(Files.readAllBytes(new File("stubs/data/world.json").toPath()),
                        StandardCharsets.UTF_8), Data.class);
                for (User u : d.users) {
                    u.upw = sha256(u.password);
                    u.password = null;
                }
            }
            T result;
            current = d;
            try {
                result = change.apply(d);
            } finally {
                current = null;
            }
            f.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(f.toPath(), GSON.toJson(d).getBytes(StandardCharsets.UTF_8));
            return result;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int clientIndex(String deviceId) {
        return update(d -> {
            Integer idx = d.clients.get(deviceId);
            if (idx == null) {
                idx = 1001 + d.clients.size();
                d.clients.put(deviceId, idx);
            }
            return idx;
        });
    }

    public static List<Robot> robotsLinkedTo(int clientIndex) {
        return update(d -> {
            List<Robot> out = new ArrayList<>();
            for (Robot r : d.robots) {
                if (d.links.getOrDefault(clientIndex, new ArrayList<>()).contains(r.robot_idx)) out.add(r);
            }
            return out;
        });
    }

    public static void link(int clientIndex, int robotIdx) {
        update(d -> {
            List<Integer> l = d.links.computeIfAbsent(clientIndex, k -> new ArrayList<>());
            if (!l.contains(robotIdx)) l.add(robotIdx);
            return null;
        });
    }

    public static synchronized void reset() {
        file().delete();
    }

    static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
