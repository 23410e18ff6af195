/*
 * Lets a user sign in or create an account on one screen that holds two forms, showing one form at
 * a time. Each submit button checks its fields for emptiness and marks each empty one with an
 * error. Only when all fields are filled does it show the progress view and pass the values to the
 * application's auth object. The onEvent handlers continue the flow: a login or register event
 * asks the application for the admin list, and the admin list event opens FestSelectionActivity
 * and hides the progress view. Those handlers are tied to the EventManager registration made in
 * onStart and removed in onStop.
 */
package com.devs.party.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.AdminListEvent;
import com.devs.party.event.customevents.LoginEvent;
import com.devs.party.event.customevents.RegisterEvent;

public class LoginRegisterActivity extends AppCompatActivity implements Subscriber {

    private RelativeLayout loginForm;
    private RelativeLayout registerForm;

    private EditText email;
    private EditText password;
    private EditText name;
    private EditText emailRegister;
    private EditText passwordRegister;

    private TextView toRegister;
    private TextView toLogin;

    private Button login;
    private Button register;

    protected View mLoginStatusView;

    /**
     * Each instance has its own EventManager, which onStart registers this activity with and
     * onStop unregisters it from.
     */
    protected EventManager eventManager = new EventManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // setControls must run before setActions, because the listeners created there dereference
        // the view fields that setControls assigns.
        setControls();
        setActions();
    }

    /**
     * Registered while started, so returning to this screen from a stopped state, such as Back
     * from the fest list, receives events again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        eventManager.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.unregister(this);
    }

    private void setControls() {
        loginForm = (RelativeLayout) findViewById(R.id.login_form);
        registerForm = (RelativeLayout) findViewById(R.id.register_form);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        name = (EditText) findViewById(R.id.name_reg);
        emailRegister = (EditText) findViewById(R.id.email_reg);
        passwordRegister = (EditText) findViewById(R.id.password_reg);
        toRegister = (TextView) findViewById(R.id.to_register_form);
        toLogin = (TextView) findViewById(R.id.to_login_form);
        login = (Button) findViewById(R.id.do_login);
        register = (Button) findViewById(R.id.do_register);
        mLoginStatusView = findViewById(R.id.login_status);
    }

    private void setActions() {
        toRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching forms only toggles visibility, so text typed into either form stays,
                // and onEvent(LoginEvent) relies on that for the name field.
                loginForm.setVisibility(View.GONE);
                registerForm.setVisibility(View.VISIBLE);
            }
        });
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginForm.setVisibility(View.VISIBLE);
                registerForm.setVisibility(View.GONE);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before deciding, so an empty email and an empty password
                // each get their own error at once; a field holding only spaces does not count as
                // empty here.
                boolean doLogin = true;
                if(email.getText().toString().equals("")) {
                    email.setError(getResources().getString(R.string.empty_error));
                    doLogin = false;
                }
                if(password.getText().toString().equals("")) {
                    password.setError(getResources().getString(R.string.empty_error));
                    doLogin = false;
                }

                if(doLogin) {
                    // The progress view stays shown until onEvent(AdminListEvent) hides it.
                    showProgress(true);
                    MyFestApplication.getInstance().getAuth().login(
                            email.getText().toString(),
                            password.getText().toString()
                    );
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are checked independently, so each empty one gets its own error
                // message in the same click.
                boolean doRegister = true;
                if(name.getText().toString().equals("")) {
                    emailRegister.setSelected(true);
                    name.setError(getResources().getString(R.string.empty_error));
                    doRegister = false;
                }
                if(passwordRegister.getText().toString().equals("")) {
                    emailRegister.setSelected(true);
                    passwordRegister.setError(getResources().getString(R.string.empty_error));
                    doRegister = false;
                }
                if(emailRegister.getText().toString().equals("")) {
                    emailRegister.setSelected(true);
                    emailRegister.setError(getResources().getString(R.string.empty_error));
                    doRegister = false;
                }

                if(doRegister) {
                    showProgress(true);
                    MyFestApplication.getInstance().getAuth().register(
                            name.getText().toString(),
                            emailRegister.getText().toString(),
                            passwordRegister.getText().toString()
                    );
                }
            }
        });
    }

    /**
     * After login, the username is set from the register form's name field when the user typed
     * into it before switching forms; an empty field keeps the stored username.
     */
    public void onEvent(LoginEvent event) {
        if (!name.getText().toString().equals("")) {
            MyFestApplication.getInstance().getAuth().updateUserUsername(name.getText().toString());
        }
        // Called after the optional username update; its result comes back as an AdminListEvent.
        MyFestApplication.getInstance().getAdminList();
    }

    public void onEvent(RegisterEvent event) {
        // A registration leads straight to loading the admin list, the same next step that follows
        // a login.
        MyFestApplication.getInstance().getAdminList();
    }

    public void onEvent(AdminListEvent event) {
        // The activity is not finished, so it stays on the back stack, and the progress view is
        // hidden only after the next screen has been started.
        Intent intent = new Intent(this, FestSelectionActivity.class);
        startActivity(intent);
        showProgress(false);
    }

    private void showProgress(final boolean show) {
        // The fade lasts the platform's short animation time, and visibility changes only when it
        // ends, so on hide the view turns GONE only after reaching alpha 0.
        int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginStatusView.animate().setDuration(mShortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
