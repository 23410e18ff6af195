/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry reachable
 * here): a small working database kept in this process. The data is one tree of maps; what a
 * screen writes, every screen reads. Live listeners get the data of their location or query at
 * once and again after each write that changes it, always on the main thread, as the real
 * client gives them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> liveListeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * The data lives in this process only, so there is no disk cache to turn on or off.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Push keys are time based and strictly increasing, so they sort in creation order.
     */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return String.format("-%019d", lastPushTime);
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean live) {
        Object value = query.read();
        if (live) {
            liveListeners.add(new Registration(query, listener, value));
        }
        deliver(query, listener, value);
    }

    synchronized void write(List<String> path, Object value) {
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new TreeMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
            // Like the real database, a node left without children stops existing.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
        for (Registration registration : liveListeners) {
            Object current = registration.query.read();
            if (current == null ? registration.lastValue != null : !current.equals(registration.lastValue)) {
                registration.lastValue = current;
                deliver(registration.query, registration.listener, current);
            }
        }
    }

    void onMainThread(Runnable runnable) {
        mainThread.post(runnable);
    }

    private void deliver(final Query query, final ValueEventListener listener, final Object value) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(query.getRefForSnapshot(), value));
            }
        });
    }

    /**
     * A live listener and the data it was last given, so it hears only of changes to that data.
     */
    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, Object lastValue) {
            this.query = query;
            this.listener = listener;
            this.lastValue = lastValue;
        }
    }
}
