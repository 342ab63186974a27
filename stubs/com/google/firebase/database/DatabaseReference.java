// Stand-in for a Firebase Realtime Database reference (not served by any registry here): a path in
// FirebaseDatabase's in-memory tree. Listeners hear the value at their path, or null, on the main
// thread, as the real client delivers them, and again whenever setValue changes it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            if (!database.listeners.containsKey(path)) {
                database.listeners.put(path, new ArrayList<ValueEventListener>());
            }
            database.listeners.get(path).add(listener);
            deliver(listener, database.values.get(path));
        }
        return listener;
    }

    public void setValue(Object value) {
        synchronized (database) {
            database.values.put(path, value);
            // Only listeners on this exact path hear the change, unlike Firebase, where listeners
            // on a parent path hear a child's change too.
            List<ValueEventListener> listening = database.listeners.get(path);
            if (listening != null) {
                for (ValueEventListener listener : listening) {
                    deliver(listener, value);
                }
            }
        }
    }

    private static void deliver(final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
