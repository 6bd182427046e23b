// Stand-in for the unavailable Firebase Realtime Database library: hears a node's data or an error.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
