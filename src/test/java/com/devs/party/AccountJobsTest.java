/*
 * Drives the start, login/register and sign-out screens under Robolectric. Each test types into
 * EditTexts, clicks buttons, runs idle() so queued work finishes, then checks field errors, the
 * FirebaseAuth current user and the next activity the app started. A refused action is shown by
 * two checks together: no user is signed in and no activity was started. loginScreenWithAnAccount
 * gives a login screen for an email that already has an account while no one is signed in.
 */
package com.devs.party;

import android.content.Intent;
import android.widget.EditText;

import com.devs.party.activity.FestSelectionActivity;
import com.devs.party.activity.LoginRegisterActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 2, 3 and 12: the start, register, log in and sign out.
 */
public class AccountJobsTest extends AppTestCase {

    private void type(ActivityController<?> screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /**
     * getError is null when the field shows no error, so a null result means the field passed
     * validation.
     */
    private String error(ActivityController<?> screen, int id) {
        CharSequence error = ((EditText) view(screen, id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The login screen, reached by starting the app after Ann's account was signed out.
     */
    private ActivityController<?> loginScreenWithAnAccount() throws Exception {
        signedIn("ann@example.com");
        // signedIn leaves a current user, so signing out is needed for launch to reach the login
        // screen while the account stays registered.
        FirebaseAuth.getInstance().signOut();
        return launch();
    }

    @Test
    public void startSignedOutOpensTheLoginScreen() throws Exception {
        assertTrue(launch().get() instanceof LoginRegisterActivity);
    }

    @Test
    public void startSignedInLoadsTheAdminListAndOpensTheFestList() throws Exception {
        signedIn("ann@example.com");
        assertTrue(launch().get() instanceof FestSelectionActivity);
    }

    @Test
    public void registerOpensTheFestList() throws Exception {
        ActivityController<?> login = launch();
        view(login, R.id.to_register_form).performClick();
        type(login, R.id.name_reg, "Ann");
        type(login, R.id.email_reg, "ann@example.com");
        type(login, R.id.password_reg, "secret");
        view(login, R.id.do_register).performClick();
        idle();

        // The next screen must be the fest list, and the name typed at register must already be
        // the display name after idle().
        assertTrue(follow(login).get() instanceof FestSelectionActivity);
        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void registerWithEmptyFieldsMarksEachAndSendsNothing() throws Exception {
        ActivityController<?> login = launch();
        view(login, R.id.to_register_form).performClick();
        // Register is clicked with all three fields blank: each field must show the empty_error
        // text, and no account or next activity may appear.
        view(login, R.id.do_register).performClick();
        idle();

        String required = app.getString(R.string.empty_error);
        assertEquals(required, error(login, R.id.name_reg));
        assertEquals(required, error(login, R.id.email_reg));
        assertEquals(required, error(login, R.id.password_reg));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registeringAnEmailAlreadyUsedOpensNothing() throws Exception {
        // The email already has an account, so this register must be refused and leave no one
        // signed in.
        ActivityController<?> login = loginScreenWithAnAccount();
        type(login, R.id.name_reg, "Other Ann");
        type(login, R.id.email_reg, "ann@example.com");
        type(login, R.id.password_reg, "other");
        view(login, R.id.do_register).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginSetsTheUsernameAndOpensTheFestList() throws Exception {
        ActivityController<?> login = loginScreenWithAnAccount();
        // The name goes into the register form's field, yet login is expected to set it as the
        // display name.
        type(login, R.id.name_reg, "Ann B.");
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "secret");
        view(login, R.id.do_login).performClick();
        idle();

        assertTrue(follow(login).get() instanceof FestSelectionActivity);
        assertEquals("Ann B.", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void loggingInAgainAfterBackOpensTheFestListAndKeepsTheUsername() throws Exception {
        signedIn("ann@example.com");
        // A display name is set before signing out, so the final assert can tell whether either
        // login overwrote it.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName("Ann").build());
        FirebaseAuth.getInstance().signOut();
        ActivityController<?> login = launch();
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "secret");
        view(login, R.id.do_login).performClick();
        idle();
        ActivityController<?> fests = follow(login);
        fests.get().finish();
        // Back on the same login screen, the email and password fields still hold their text, so
        // the second click logs in without typing again.
        back(fests, login);

        view(login, R.id.do_login).performClick();
        idle();

        assertTrue(follow(login).get() instanceof FestSelectionActivity);
        // The register name field was never filled in this test, so the name set before signing
        // out must survive both logins.
        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void loginIsRefusedForEmptyFieldsAndAWrongPassword() throws Exception {
        ActivityController<?> login = loginScreenWithAnAccount();
        // Blank fields are caught before anything is sent, so these errors are checked without
        // running idle().
        view(login, R.id.do_login).performClick();
        assertEquals(app.getString(R.string.empty_error), error(login, R.id.email));
        assertEquals(app.getString(R.string.empty_error), error(login, R.id.password));

        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "wrong");
        // With a wrong password Firebase refuses the login and the view model posts nothing, so no
        // one is signed in and no screen starts.
        view(login, R.id.do_login).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signOutReturnsToTheLoginScreen() throws Exception {
        signedIn("ann@example.com");
        ActivityController<?> fests = launch();
        shadowOf(fests.get()).clickMenuItem(R.id.logout);
        idle();

        Intent next = shadowOf(app).peekNextStartedActivity();
        // The mask checks only the CLEAR_TOP bit, so the intent may carry other flags too, e.g.
        // CLEAR_TOP together with NEW_TASK still passes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(follow(fests).get() instanceof LoginRegisterActivity);
        // The application-wide login state must also read as signed out.
        assertFalse(MyFestApplication.getInstance().isLoggedIn());
    }
}
