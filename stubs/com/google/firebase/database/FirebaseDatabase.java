// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory tree of nested maps that keeps what is written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One in-memory tree is shared by the whole process, and child listeners are called synchronously
 * inside updateChildren by comparing children before and after the write, whereas the real
 * database delivers events asynchronously on the main thread.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> root = new HashMap<>();
    final List<Object[]> childListeners = new ArrayList<>(); // {List<String> path, ChildEventListener}
    public boolean persistenceEnabled;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /**
     * This only stores the flag, whereas the real database throws if this is called after the
     * instance is first used.
     */
    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    /** Empties the tree and drops every listener (for tests). */
    public void clear() {
        root.clear();
        childListeners.clear();
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : Arrays.asList(path.split("/"))) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    Object get(List<String> path) {
        Object node = root;
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last);
        else node.put(last, normalize(value));
    }

    /** Numbers are kept as Long or Double and maps are copied, as the real database returns them. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            HashMap<String, Object> copy = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (e.getValue() != null) copy.put(e.getKey(), normalize(e.getValue()));
            }
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    void update(List<String> path, Map<String, Object> updates) {
        List<Map<String, Object>> before = new ArrayList<>();
        for (Object[] reg : childListeners) before.add(children((List<String>) reg[0]));
        for (Map.Entry<String, Object> e : updates.entrySet()) {
            List<String> target = new ArrayList<>(path);
            target.addAll(split(e.getKey()));
            set(target, e.getValue());
        }
        List<Object[]> registrations = new ArrayList<>(childListeners);
        for (int i = 0; i < registrations.size(); i++) {
            List<String> regPath = (List<String>) registrations.get(i)[0];
            ChildEventListener listener = (ChildEventListener) registrations.get(i)[1];
            Map<String, Object> old = before.get(i), now = children(regPath);
            for (Map.Entry<String, Object> e : now.entrySet()) {
                // The previous-child key is always null here, unlike the real ordered child
                // callbacks.
                if (!old.containsKey(e.getKey())) listener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), null);
                else if (!old.get(e.getKey()).equals(e.getValue())) listener.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), null);
            }
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) listener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> children(List<String> path) {
        Object node = get(path);
        if (node instanceof Map) return (Map<String, Object>) normalize(node);
        return new HashMap<>();
    }
}
