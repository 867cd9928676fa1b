package events;

import com.google.firebase.database.DataSnapshot;

/**
 * Listener for the children of a database path (Firebase's ChildEventListener shape).
 */
public interface ChildListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildKey);

    void onChildChanged(DataSnapshot snapshot, String previousChildKey);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildKey);

    void onCancelled(DbError error);
}
