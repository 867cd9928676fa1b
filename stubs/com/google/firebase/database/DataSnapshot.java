// Stand-in for Firebase Realtime Database's DataSnapshot: getValue(Class) maps numbers and public fields.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * getValue(Class) fills only public non-static fields, ignoring setters, and fails with
 * IllegalArgumentException, unlike Firebase's DatabaseException.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null && !(value instanceof Map && ((Map<?, ?>) value).isEmpty());
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String s : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        // The key is the whole path, not its last segment as in Firebase.
        return new DataSnapshot(path, node);
    }

    public <T> T getValue(Class<T> type) {
        return convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object v, Class<T> type) {
        if (v == null) return null;
        if (type == Integer.class || type == int.class) return (T) Integer.valueOf(((Number) v).intValue());
        if (type == Long.class || type == long.class) return (T) Long.valueOf(((Number) v).longValue());
        if (type == Float.class || type == float.class) return (T) Float.valueOf(((Number) v).floatValue());
        if (type == Double.class || type == double.class) return (T) Double.valueOf(((Number) v).doubleValue());
        if (type == Boolean.class || type == boolean.class || type == String.class || type.isInstance(v)) return (T) v;
        if (!(v instanceof Map)) throw new IllegalArgumentException("Can't convert " + v + " to " + type.getName());
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Object fieldValue = ((Map<String, Object>) v).get(f.getName());
                if (fieldValue != null) f.set(bean, convert(fieldValue, f.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
