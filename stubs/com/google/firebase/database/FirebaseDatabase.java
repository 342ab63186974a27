// Stand-in for the Firebase Realtime Database (not served by any registry here): an in-memory tree
// of values keyed by path, with no server behind it.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> values = new HashMap<>();
    final Map<String, java.util.List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
