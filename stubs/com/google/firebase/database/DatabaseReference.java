// Stand-in for Firebase Realtime Database's DatabaseReference: updateChildren writes each relative path and tells the child listeners.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public Object updateChildren(Map<String, Object> update) {
        db.update(path, update);
        return null;
    }
}
