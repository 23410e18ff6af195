/*
 * Stand-in for Firebase Auth, a sign-in service that cannot be had here: what a successful
 * sign-in or account creation answers.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
