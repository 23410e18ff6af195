/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry reachable
 * here): the data of a location or query at one moment, read back into beans through their
 * public no-argument constructor and setters.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds a copy of the in-process data at one path. getValue fills a bean only through its public
 * setters, while the real client also sets public fields, and data of the wrong shape throws
 * IllegalArgumentException.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) fromData(value, valueType);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    private static Object fromData(Object data, Class<?> type) {
        if (data == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) data).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) data).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) data).doubleValue();
        }
        if (type == boolean.class || type.isInstance(data)) {
            return data;
        }
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Cannot read " + data + " as " + type.getName());
        }
        try {
            Object bean = type.getConstructor().newInstance();
            Map<String, Object> properties = (Map<String, Object>) data;
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (properties.containsKey(property)) {
                        method.invoke(bean, fromData(properties.get(property), method.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read a " + type.getName(), e);
        }
    }
}
