package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

/**
 * Backend replacement (the app's server can't be had): small JSON helpers over Gson, so a route
 * can build the shapes the app parses in a line: J.obj("id", 3, "name", "x"), J.arr(a, b).
 * The readers (str, num, bool ...) accept a number sent as a string and a string sent as a number,
 * as the app sends ids both ways.
 */
public final class J {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private J() {
    }

    /** An object from alternating keys and values; values go through {@link #el}. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add(String.valueOf(kv[i]), el(kv[i + 1]));
        }
        return o;
    }

    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(el(item));
        return a;
    }

    public static JsonArray arrOf(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(el(item));
        return a;
    }

    /** Any Java value as a JsonElement: null, JsonElement, String, Number, Boolean, Map, Collection, arrays. */
    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Character) return new JsonPrimitive(String.valueOf(v));
        if (v instanceof Collection) return arrOf((Collection<?>) v);
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        if (v instanceof Object[]) return arr((Object[]) v);
        if (v instanceof long[]) {
            JsonArray a = new JsonArray();
            for (long l : (long[]) v) a.add(l);
            return a;
        }
        if (v instanceof int[]) {
            JsonArray a = new JsonArray();
            for (int l : (int[]) v) a.add(l);
            return a;
        }
        return GSON.toJsonTree(v);
    }

    public static JsonElement parse(String text) {
        if (text == null || text.isBlank()) return new JsonObject();
        return JsonParser.parseString(text);
    }

    public static String text(JsonElement e) {
        return GSON.toJson(e);
    }

    /** A deep copy, so a reply never shares objects with the stored records. */
    public static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    // ---- readers (null-safe; a missing key gives the default) ----

    public static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    public static String str(JsonObject o, String k) {
        return str(o, k, "");
    }

    public static String str(JsonObject o, String k, String def) {
        if (!has(o, k)) return def;
        JsonElement e = o.get(k);
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
            }
            return p.getAsString();
        }
        return text(e);
    }

    public static long num(JsonObject o, String k) {
        return num(o, k, 0);
    }

    public static long num(JsonObject o, String k, long def) {
        if (!has(o, k)) return def;
        JsonElement e = o.get(k);
        if (!e.isJsonPrimitive()) return def;
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            if (p.isNumber()) return (long) p.getAsDouble();
            if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
            String s = p.getAsString().trim();
            if (s.isEmpty()) return def;
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static double dbl(JsonObject o, String k, double def) {
        if (!has(o, k) || !o.get(k).isJsonPrimitive()) return def;
        try {
            return o.get(k).getAsDouble();
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static boolean bool(JsonObject o, String k) {
        return bool(o, k, false);
    }

    public static boolean bool(JsonObject o, String k, boolean def) {
        if (!has(o, k) || !o.get(k).isJsonPrimitive()) return def;
        JsonPrimitive p = o.get(k).getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble() != 0;
        String s = p.getAsString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    public static JsonObject objOf(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    /** The array under k; a string "a;b" or "a,b" or a JSON text of an array is split into one. */
    public static JsonArray arrOf(JsonObject o, String k) {
        if (!has(o, k)) return new JsonArray();
        JsonElement e = o.get(k);
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) {
                try {
                    JsonElement p = JsonParser.parseString(s);
                    if (p.isJsonArray()) return p.getAsJsonArray();
                } catch (RuntimeException ignored) {
                    // not JSON: split below
                }
            }
            JsonArray a = new JsonArray();
            for (String part : s.split("[;,]")) {
                if (!part.isBlank()) a.add(part.trim());
            }
            return a;
        }
        return new JsonArray();
    }

    public static boolean sameId(JsonElement a, Object b) {
        if (a == null || a.isJsonNull() || b == null) return false;
        String as = a.isJsonPrimitive() ? str(J.obj("v", a), "v") : text(a);
        return as.equals(b instanceof JsonElement ? str(J.obj("v", b), "v") : String.valueOf(b));
    }
}
