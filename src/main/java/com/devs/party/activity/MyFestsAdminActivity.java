/*
 * Lists the fests the user manages and opens the configuration screen for the fest carried by a
 * FestAdminEvent. Each resume registers for events, restarts the pulsing empty screen with loading
 * text, installs a fresh empty adapter and asks the view model for the user's own fests. The
 * MyFestDetailEvent handler then either fills the list and hides the empty screen, or keeps the
 * empty screen and shows the no-fests text.
 */
package com.devs.party.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devs.party.R;
import com.devs.party.adapter.MyOwnFestAdapter;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.FestAdminEvent;
import com.devs.party.event.customevents.MyFestDetailEvent;
import com.devs.party.viewmodel.FestViewModel;

import java.util.ArrayList;

public class MyFestsAdminActivity extends BaseActivity implements Subscriber {

    RecyclerView festList;
    RelativeLayout emptyScreen;
    TextView reasonEmpty;

    private LinearLayoutManager layoutManager;
    private MyOwnFestAdapter adapter;

    protected EventManager eventManager = new EventManager();

    /**
     * Created with no arguments, unlike PostPhotoActivity, which passes the context and the fest
     * to its view model.
     */
    FestViewModel viewModel = new FestViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBack();
        setTitle(getResources().getString(R.string.your_fest_manage));

        festList = (RecyclerView) findViewById(R.id.recycler_fest);
        emptyScreen = (RelativeLayout) findViewById(R.id.empty);
        reasonEmpty = (TextView) findViewById(R.id.reason_empty);

        layoutManager = new LinearLayoutManager(this);
        festList.setLayoutManager(layoutManager);
        festList.setHasFixedSize(true);
        // The list starts hidden behind the empty screen until the request made in onResume is
        // answered.
        festList.setVisibility(View.GONE);
        emptyScreen.setVisibility(View.VISIBLE);

        //Disable back in home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens before getMyOwnFests is called at the end of this method, so its
        // answer can reach onEvent(MyFestDetailEvent).
        eventManager.register(this);

        setAnimation();

        // A new empty adapter on each resume drops the fests shown before, so stale entries are
        // not visible while reloading.
        adapter = new MyOwnFestAdapter(new ArrayList<>());
        festList.setAdapter(adapter);
        reasonEmpty.setText(getResources().getString(R.string.loading_content));
        viewModel.getMyOwnFests();
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.unregister(this);
    }

    @Override
    public int makeView() {
        // Reuses the fest selection layout, which supplies the recycler_fest, empty and
        // reason_empty views looked up in onCreate.
        return R.layout.activity_fest_selection;
    }

    public void onEvent(MyFestDetailEvent event) {
        // An empty list shows the empty screen in place of the list, stops its pulse and swaps
        // the loading text for the no-fests message.
        if(event.getMyFests().size() > 0) {
            adapter.reloadList(event.getMyFests());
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

    public void onEvent(FestAdminEvent event) {
        Intent intent = new Intent(this, FestConfigurationAcitivity.class);
        intent.putExtra(FestConfigurationAcitivity.FEST, event.getFest());
        startActivity(intent);
    }

    private void setAnimation() {
        //Empty screen animate
        Animation fadeInOut = new AlphaAnimation(1, 0);
        // Fades from opaque to transparent over 800 ms; in REVERSE mode it fades back
        // in, and 1000 repeats is about 13 minutes.
        fadeInOut.setDuration(800);
        fadeInOut.setInterpolator(new LinearInterpolator());
        fadeInOut.setRepeatCount(1000);
        fadeInOut.setRepeatMode(Animation.REVERSE);
        emptyScreen.setAnimation(fadeInOut);
    }
}
