/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry reachable
 * here): the listener that receives a location's data, on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
