// Stand-in for Firebase Realtime Database's Query: child listeners get every existing child, then each later change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listeners are called at once on the calling thread, unlike the real Query, whose callbacks come
 * asynchronously.
 */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        listener.onDataChange(new DataSnapshot(key, FirebaseDatabase.normalize(db.get(path))));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.childListeners.add(new Object[]{new ArrayList<>(path), listener});
        for (Map.Entry<String, Object> e : db.children(path).entrySet()) {
            listener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), null);
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        for (Iterator<Object[]> it = db.childListeners.iterator(); it.hasNext(); ) {
            Object[] reg = it.next();
            if (reg[1] == listener && reg[0].equals(path)) it.remove();
        }
    }
}
