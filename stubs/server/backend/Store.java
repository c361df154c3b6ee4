package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend replacement: the server's data, kept in memory for the life of the process. It starts
 * from the data file stubs/server/seed.json: {"settings": {...}, "<table>": [records], ...}.
 * Every "{base}" in that file is replaced by the server's base URL (so seeded image URLs point at
 * this server). A table that the file does not name starts empty on first use.
 * All routes run holding this object's monitor, one at a time.
 */
public final class Store {
    public final JsonObject settings;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    public final String baseUrl;
    /** The chat WebSocket, to send to users from a route (chat.send(userId, text)). */
    public Chat chat;

    Store(String seedText, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = J.parse(seedText.replace("{base}", baseUrl)).getAsJsonObject();
        JsonObject s = J.objOf(seed, "settings");
        settings = s != null ? s : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("settings") || !e.getValue().isJsonArray()) continue;
            Table t = table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                if (row.isJsonObject()) t.insert(row.getAsJsonObject());
            }
        }
    }

    /** The table of that name, made empty on first use. */
    public synchronized Table table(String name) {
        return tables.computeIfAbsent(name, Table::new);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public long setting(String key, long def) {
        return J.num(settings, key, def);
    }

    public boolean setting(String key, boolean def) {
        return J.bool(settings, key, def);
    }

    /** The data file: -Dsemiknow.server.seed, else stubs/server/seed.json under the working dir or a parent of it. */
    static String readSeed() {
        String prop = System.getProperty("semiknow.server.seed");
        Path p = null;
        if (prop != null && !prop.isEmpty()) {
            p = Paths.get(prop);
        } else {
            Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
            while (dir != null) {
                Path candidate = dir.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(candidate)) {
                    p = candidate;
                    break;
                }
                dir = dir.getParent();
            }
        }
        if (p == null) throw new IllegalStateException("stubs/server/seed.json not found from " + System.getProperty("user.dir"));
        try {
            return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + p, e);
        }
    }
}
