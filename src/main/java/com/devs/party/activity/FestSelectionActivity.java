/*
 * Home screen listing the user's fests and routing to the other screens. onCreate binds the
 * billing service through the Application's shared ServiceConnection and sets up an empty list
 * behind a placeholder; each onResume registers for events, installs a fresh adapter and asks
 * FestViewModel for the user's fests, and the resulting FetchFestCompleteEvent swaps the
 * placeholder for the list. Menu items open the connect, create and administration screens or sign
 * out, with the return to login handled on SignoutEvent. A FestDetailEvent opens that fest's photo
 * feed.
 */
package com.devs.party.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.adapter.MyFestAdapter;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.ConnectToFestEvent;
import com.devs.party.event.customevents.FestDetailEvent;
import com.devs.party.event.customevents.FetchFestCompleteEvent;
import com.devs.party.event.customevents.SignoutEvent;
import com.devs.party.viewmodel.FestViewModel;

import java.util.ArrayList;

public class FestSelectionActivity extends BaseActivity implements Subscriber {

    private LinearLayoutManager layoutManager;
    RecyclerView festList;
    RelativeLayout emptyScreen;
    TextView reasonEmpty;

    private MyFestAdapter adapter;

    protected EventManager eventManager = new EventManager();
    FestViewModel viewModel = new FestViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.your_fest));

        // setPackage makes the intent explicit, which Android 5.0 and later require for
        // bindService; BIND_AUTO_CREATE starts the service if it is not already running.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The connection object belongs to the Application, so the bound service is stored there
        // and readable through getService from any screen.
        this.bindService(serviceIntent, MyFestApplication.getInstance().getServiceConnection(), Context.BIND_AUTO_CREATE);

        festList = (RecyclerView) findViewById(R.id.recycler_fest);
        emptyScreen = (RelativeLayout) findViewById(R.id.empty);
        reasonEmpty = (TextView) findViewById(R.id.reason_empty);
        layoutManager = new LinearLayoutManager(this);
        festList.setLayoutManager(layoutManager);
        festList.setHasFixedSize(true);
        festList.setVisibility(View.GONE);
        emptyScreen.setVisibility(View.VISIBLE);

        // Top-level screen, so the action bar shows no Up arrow or home icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        eventManager.register(this);
        setAnimation();
        // A new empty adapter on each resume discards rows from the previous visit before fresh
        // data arrives.
        adapter = new MyFestAdapter(new ArrayList<>());
        festList.setAdapter(adapter);
        // The placeholder reads as loading until the fetch result replaces the text.
        reasonEmpty.setText(getResources().getString(R.string.loading_content));
        viewModel.getMyFests();
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whether or not the service has connected yet, so the binding made in onCreate
        // is released even when the activity goes before the connection completes.
        unbindService(MyFestApplication.getInstance().getServiceConnection());
    }

    @Override
    public int makeView() {
        return R.layout.activity_fest_selection;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_connect) {
            // The connect item does nothing when the user is not logged in.
            if (MyFestApplication.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this, FestConnectorActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.be_fest) {
            startFest();
        } else if (id == R.id.my_fests) {
            myFests();
        } else if (id == R.id.logout) {

            // Navigation to the login screen is not done here but in onEvent(SignoutEvent).
            MyFestApplication.getInstance().getAuth().logout();
        }

        // Every item still goes to the superclass, after any screen it opened.
        return super.onOptionsItemSelected(item);
    }

    public void onEvent(SignoutEvent event) {
        Intent intent = new Intent(this, LoginRegisterActivity.class);
        // CLEAR_TOP closes the activities above LoginRegisterActivity if it is already in the
        // task, instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void startFest() {
        Intent intent = new Intent(this, FestConfigurationAcitivity.class);
        startActivity(intent);
    }

    private void myFests() {
        Intent intent = new Intent(this, MyFestsAdminActivity.class);
        startActivity(intent);
    }

    public void onEvent(FetchFestCompleteEvent event) {
        // With more than one fest the adapter is cleared before reloadList, while a single fest
        // goes to reloadList without clearing: 3 fests gives clearList then reloadList, 1 fest
        // gives reloadList only. An empty result stops the blinking and shows the empty-fest text
        // in place of the list, which a fetch on an earlier resume may have shown.
        if (event.getFestList().size() > 0) {
            if (event.getFestList().size() > 1) {
                adapter.clearList();
            }
            adapter.reloadList(event.getFestList());
            festList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            festList.setVisibility(View.VISIBLE);
            emptyScreen.setAnimation(null);
            emptyScreen.setVisibility(View.GONE);
        } else {
            festList.setVisibility(View.GONE);
            emptyScreen.setVisibility(View.VISIBLE);
            emptyScreen.setAnimation(null);
            reasonEmpty.setText(getResources().getString(R.string.empty_fest));
        }
    }

    public void onEvent(ConnectToFestEvent event) {
        if (MyFestApplication.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, FestDetailActivity.class);
            startActivity(intent);
        }
    }

    public void onEvent(FestDetailEvent event) {
        if (MyFestApplication.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, FestDetailActivity.class);
            // FestDetailActivity reads this FEST extra in onCreate to know which fest to show.
            intent.putExtra(FestDetailActivity.FEST, event.getFest());
            startActivity(intent);
        }
    }

    /**
     * Same blink as the detail screen: 800 ms fades, reversed, 1001 passes in all.
     */
    private void setAnimation() {
        Animation fadeInOut = new AlphaAnimation(1.0f, 0.0f);
        fadeInOut.setDuration(800); //You can manage the time of the blink with this parameter
        fadeInOut.setInterpolator(new LinearInterpolator());
        fadeInOut.setRepeatCount(1000);
        fadeInOut.setRepeatMode(Animation.REVERSE);
        emptyScreen.setAnimation(fadeInOut);
    }
}
