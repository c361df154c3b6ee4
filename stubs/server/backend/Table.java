package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Backend replacement: one kind of record (users, posts, follows ...), kept in insertion order.
 * Every record is a JsonObject with a numeric "id" (given on insert when the record has none).
 * Field matches compare the text of the values, so 7 matches "7".
 * Callers hold the store's lock (every route runs under it), so no locking here.
 */
public final class Table {
    public final String name;
    private final List<JsonObject> rows = new ArrayList<>();
    private long nextId = 1;

    Table(String name) {
        this.name = name;
    }

    /** Stores the record (the same object, not a copy) and returns it; gives it the next id if it has none. */
    public JsonObject insert(JsonObject row) {
        if (!J.has(row, "id")) {
            row.addProperty("id", nextId);
        }
        long id = J.num(row, "id", 0);
        if (id >= nextId) nextId = id + 1;
        rows.add(row);
        return row;
    }

    public long nextId() {
        return nextId;
    }

    public JsonObject get(Object id) {
        if (id == null) return null;
        String key = String.valueOf(id);
        for (JsonObject row : rows) {
            if (J.str(row, "id").equals(key)) return row;
        }
        return null;
    }

    /** The first record whose field has the value (compared as text), or null. */
    public JsonObject find(String field, Object value) {
        String key = String.valueOf(value);
        for (JsonObject row : rows) {
            if (J.has(row, field) && J.str(row, field).equals(key)) return row;
        }
        return null;
    }

    /** The first record matching all the field/value pairs, or null. */
    public JsonObject find(Object... fieldValues) {
        for (JsonObject row : rows) {
            if (matches(row, fieldValues)) return row;
        }
        return null;
    }

    public List<JsonObject> where(Object... fieldValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (matches(row, fieldValues)) out.add(row);
        }
        return out;
    }

    public List<JsonObject> filter(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (p.test(row)) out.add(row);
        }
        return out;
    }

    public int count(Object... fieldValues) {
        int n = 0;
        for (JsonObject row : rows) {
            if (matches(row, fieldValues)) n++;
        }
        return n;
    }

    /** A copy of the list of all records (the records themselves are the stored ones). */
    public List<JsonObject> all() {
        return new ArrayList<>(rows);
    }

    public boolean remove(JsonObject row) {
        return rows.remove(row);
    }

    /** Removes every record matching all the field/value pairs; returns how many went. */
    public int delete(Object... fieldValues) {
        int n = 0;
        for (Iterator<JsonObject> it = rows.iterator(); it.hasNext(); ) {
            if (matches(it.next(), fieldValues)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public int removeIf(Predicate<JsonObject> p) {
        int before = rows.size();
        rows.removeIf(p);
        return before - rows.size();
    }

    public int size() {
        return rows.size();
    }

    private static boolean matches(JsonObject row, Object[] fieldValues) {
        for (int i = 0; i + 1 < fieldValues.length; i += 2) {
            String field = String.valueOf(fieldValues[i]);
            Object value = fieldValues[i + 1];
            if (value == null) {
                if (J.has(row, field)) return false;
            } else if (!J.has(row, field) || !J.str(row, field).equals(String.valueOf(value))) {
                return false;
            }
        }
        return true;
    }
}
