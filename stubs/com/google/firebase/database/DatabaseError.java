/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry reachable
 * here). The in-process database has no rules or network to fail on, so it never cancels a
 * listener and makes no DatabaseError; the type stays for the listeners' signature.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
