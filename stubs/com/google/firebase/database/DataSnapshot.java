// Stand-in for the Firebase Realtime Database snapshot: an immutable copy of one node of the
// in-memory tree (Map, List, String, Long, Double, Boolean, or null when nothing is there).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Firebase throws on a path holding '.', '#', '$', '[' or ']'; any path is accepted here.
     */
    public DataSnapshot child(String path) {
        List<String> parts = split(path);
        String childKey = parts.isEmpty() ? key : parts.get(parts.size() - 1);
        return new DataSnapshot(childKey, lookup(value, parts));
    }

    /** Null when nothing is stored here; Firebase's own client marks it nullable too. */
    @android.support.annotation.Nullable
    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    static Object lookup(Object node, List<String> path) {
        for (String part : path) {
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(part);
            } else if (node instanceof List) {
                List<?> list = (List<?>) node;
                try {
                    int index = Integer.parseInt(part);
                    node = index >= 0 && index < list.size() ? list.get(index) : null;
                } catch (NumberFormatException e) {
                    node = null;
                }
            } else {
                return null;
            }
        }
        return node;
    }
}
