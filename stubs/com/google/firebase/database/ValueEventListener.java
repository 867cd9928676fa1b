// Stand-in for Firebase Realtime Database's ValueEventListener: one read of a database path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
