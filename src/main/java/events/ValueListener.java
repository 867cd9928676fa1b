package events;

import com.google.firebase.database.DataSnapshot;

/**
 * Listener for one read of a database path (Firebase's ValueEventListener shape).
 */
public interface ValueListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DbError error);
}
