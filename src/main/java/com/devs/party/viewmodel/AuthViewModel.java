/*
 * Wraps FirebaseAuth in calls that report back only through EventManager posts, never through
 * return values, so screens learn the outcome by subscribing. Only isLoggedIn and getUserId answer
 * directly, by reading the current user. register sets the display name once the account exists.
 * login and register attach success listeners only.
 */
package com.devs.party.viewmodel;

import android.support.annotation.NonNull;

import com.devs.party.event.EventManager;
import com.devs.party.event.customevents.LoginEvent;
import com.devs.party.event.customevents.LoginStateEvent;
import com.devs.party.event.customevents.RegisterEvent;
import com.devs.party.event.customevents.SignoutEvent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

/**
 * Signs the user in and out through Firebase Auth. Results arrive only as events: LoginStateEvent
 * once the saved sign-in state is known (after the constructor returns), LoginEvent and
 * RegisterEvent on success, SignoutEvent once signed out. A refused login or register posts
 * nothing.
 */
public class AuthViewModel {

    /**
     * Although each view model creates its own EventManager, the subscriber list is static, so
     * subscribers registered through any instance receive these events.
     */
    protected EventManager eventManager = new EventManager();
    private FirebaseAuth auth = FirebaseAuth.getInstance();

    public AuthViewModel() {
        auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Removes itself inside its first call, so later sign-ins and sign-outs post no
                // LoginStateEvent; those changes are reported through LoginEvent, RegisterEvent or
                // SignoutEvent instead.
                firebaseAuth.removeAuthStateListener(this);
                eventManager.post(new LoginStateEvent());
            }
        });
    }

    public boolean isLoggedIn() {
        return auth.getCurrentUser() != null;
    }

    public String getUserId() {
        FirebaseUser user = auth.getCurrentUser();
        // Null while signed out, so callers must handle null or check isLoggedIn first.
        return user == null ? null : user.getUid();
    }

    public void login(String email, String password) {
        auth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                eventManager.post(new LoginEvent());
            }
        });
    }

    public void register(final String name, String email, String password) {
        auth.createUserWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                // Runs before the event is posted, but the task returned by updateProfile is not
                // waited on.
                updateUserUsername(name);
                eventManager.post(new RegisterEvent());
            }
        });
    }

    public void updateUserUsername(String name) {
        FirebaseUser user = auth.getCurrentUser();
        // With no current user there is nothing to update, so the call does nothing.
        if (user != null) {
            user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        }
    }

    public void logout() {
        auth.signOut();
        // signOut clears the current user at once, so subscribers of SignoutEvent already see
        // isLoggedIn return false.
        eventManager.post(new SignoutEvent());
    }
}
