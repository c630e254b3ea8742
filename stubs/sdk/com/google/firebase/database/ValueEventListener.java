// Stand-in for the Firebase Realtime Database (a Google service, not rebuilt): the read listener.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
