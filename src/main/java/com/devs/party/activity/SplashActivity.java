/*
 * Decides the first screen after launch. Each resume asks the application to load the user state
 * and registers for events. The LoginStateEvent handler then opens LoginRegisterActivity when
 * nobody is logged in and requests the admin list otherwise. The AdminListEvent handler opens
 * FestSelectionActivity.
 */
package com.devs.party.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.AdminListEvent;
import com.devs.party.event.customevents.LoginStateEvent;

public class SplashActivity extends AppCompatActivity implements Subscriber {

    protected EventManager eventManager = new EventManager();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyFestApplication.getInstance().loadUserState();
        eventManager.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.unregister(this);
    }

    public void onEvent(LoginStateEvent event) {
        if(MyFestApplication.getInstance().isLoggedIn()) {
            // Leads to an AdminListEvent, handled below.
            MyFestApplication.getInstance().getAdminList();
        } else {
            Intent intent = new Intent(this, LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    public void onEvent(AdminListEvent event) {
        // The splash is never finished, so it stays on the back stack beneath whichever screen it
        // opens.
        Intent intent = new Intent(this, FestSelectionActivity.class);
        startActivity(intent);
    }
}
