// Stand-in for the Firebase Realtime Database client: one process-wide in-memory tree
// (maps, lists, strings, longs, doubles, booleans) that every reference reads and writes.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final ObjectMapper MAPPER =
            new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    private static final Object LOCK = new Object();
    private static Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /** Stores a value (null removes the node) at the given path. */
    static void write(List<String> path, Object value) {
        Object stored = normalize(value);
        synchronized (LOCK) {
            if (path.isEmpty()) {
                root = stored;
                return;
            }
            if (!(root instanceof Map)) {
                if (stored == null) {
                    return;
                }
                root = new LinkedHashMap<String, Object>();
            }
            Map<String, Object> node = asMap(root);
            for (int i = 0; i < path.size() - 1; i++) {
                Object next = node.get(path.get(i));
                if (!(next instanceof Map)) {
                    if (stored == null) {
                        return;
                    }
                    next = new LinkedHashMap<String, Object>();
                    node.put(path.get(i), next);
                }
                node = asMap(next);
            }
            String last = path.get(path.size() - 1);
            if (stored == null) {
                // Parents emptied by a removal stay as empty maps here; Firebase deletes empty
                // nodes, so reading such a parent there gives null.
                node.remove(last);
            } else {
                node.put(last, stored);
            }
        }
    }

    /** Returns a deep copy of what is stored at the path, or null. */
    static Object read(List<String> path) {
        synchronized (LOCK) {
            return copy(DataSnapshot.lookup(root, path));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** Turns a written value into the stored form: beans become maps, nulls are dropped. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return normalizeNumber((Number) value);
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            // An empty map is kept as a node here; Firebase stores no empty node, so writing one
            // there deletes what was at the path.
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                out.add(normalize(item));
            }
            // Lists stay lists here; Firebase stores them as maps keyed by index, and maps with
            // index keys written here never read back as lists.
            return out;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        return normalize(MAPPER.convertValue(value, Map.class));
    }

    private static Object normalizeNumber(Number n) {
        if (n instanceof Double || n instanceof Float || n instanceof BigDecimal) {
            double d = n.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) {
                return (long) d;
            }
            return d;
        }
        return n.longValue();
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) {
                out.add(copy(item));
            }
            return out;
        }
        return value;
    }
}
