/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry reachable
 * here): a location, optionally narrowed to the children whose property equals a value.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    /**
     * Gives the current data now and again after every write that changes it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, false);
    }

    DatabaseReference getRefForSnapshot() {
        return new DatabaseReference(database, path);
    }

    /**
     * A copy of the data this query selects, or null when it selects nothing.
     */
    Object read() {
        Object node = database.root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        Object data = copy(node);
        if (orderBy != null && equalTo != null && data instanceof Map) {
            Map<String, Object> children = (Map<String, Object>) data;
            for (String key : children.keySet().toArray(new String[0])) {
                Object child = children.get(key);
                if (!(child instanceof Map) || !equalTo.equals(((Map<String, Object>) child).get(orderBy))) {
                    children.remove(key);
                }
            }
        }
        return data instanceof Map && ((Map) data).isEmpty() ? null : data;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
