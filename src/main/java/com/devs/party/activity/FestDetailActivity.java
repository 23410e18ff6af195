/*
 * Photo feed for one fest, passed in as the FEST extra, with owner actions decided by comparing
 * the fest's owner id with the signed-in user. Each onResume registers for events, resets the list
 * to an empty adapter behind a blinking placeholder, and asks FestViewModel for the fest's photos;
 * FestCompleteDetailEvent then fills or empties the list. Comment and delete events go back to the
 * view model. The floating button offers a snackbar action that opens PostPhotoActivity and
 * remembers the scroll position for the next resume.
 */
package com.devs.party.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.adapter.FestDetailAdapter;
import com.devs.party.domain.Fest;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.CommentAddedEvent;
import com.devs.party.event.customevents.DeletePhotoEvent;
import com.devs.party.event.customevents.FestCompleteDetailEvent;
import com.devs.party.viewmodel.FestViewModel;

import java.util.ArrayList;

public class FestDetailActivity extends BaseActivity implements Subscriber {

    public static final String FEST = "fest";
    protected EventManager eventManager = new EventManager();
    private RecyclerView picList;
    RelativeLayout emptyScreen;
    TextView reasonEmpty;
    FestDetailAdapter adapter;

    private LinearLayoutManager layoutManager;
    /**
     * Saved only when leaving through the take-photo action, but reapplied on every resume.
     */
    private int lastFirstVisiblePosition = 0;
    private Fest fest;
    private boolean isOwner;

    FestViewModel viewModel = new FestViewModel();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.photos));
        showBack();

        // Requires the FEST extra; getExtras or the cast fails if the launching intent omits it.
        fest = (Fest) getIntent().getExtras().getSerializable(FEST);
        // Evaluated once at creation and passed into every new adapter built in onResume.
        isOwner = fest.getUserId().equals(MyFestApplication.getInstance().getAuth().getUserId());

        picList = (RecyclerView) findViewById(R.id.recycler_fest);
        emptyScreen = (RelativeLayout) findViewById(R.id.empty);
        reasonEmpty = (TextView) findViewById(R.id.reason_empty);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, R.string.post_photo, Snackbar.LENGTH_LONG)
                        .setAction(getResources().getString(R.string.take_photo), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Can be RecyclerView.NO_POSITION (-1) when no row is fully on
                                // screen.
                                lastFirstVisiblePosition = ((LinearLayoutManager) picList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                Intent intent = new Intent(FestDetailActivity.this, PostPhotoActivity.class);
                                intent.putExtra(FestDetailActivity.FEST, fest);
                                startActivity(intent);
                            }
                        }).show();
            }
        });
    }

    @Override
    public int makeView() {
        return R.layout.activity_fest_detail;
    }

    /**
     * Fades from opaque to transparent in 800 ms and back in reverse, repeated 1000 times: 1001
     * passes of 800 ms, about 13 minutes of blinking unless a detail event clears it.
     */
    private void setAnimation() {
        Animation fadeInOut = new AlphaAnimation(1.0f, 0.0f);
        fadeInOut.setDuration(800); //You can manage the time of the blink with this parameter
        fadeInOut.setInterpolator(new LinearInterpolator());
        fadeInOut.setRepeatCount(1000);
        fadeInOut.setRepeatMode(Animation.REVERSE);
        emptyScreen.setAnimation(fadeInOut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventManager.register(this);
        // Refetches on every resume, including after returning from PostPhotoActivity.
        viewModel.getFest(fest.getId());
        setAnimation();
        layoutManager = new LinearLayoutManager(this);
        picList.setLayoutManager(layoutManager);
        picList.setHasFixedSize(true);

        // Every resume starts in the empty state; only a non-empty detail event switches the list
        // back in.
        picList.setVisibility(View.GONE);
        emptyScreen.setVisibility(View.VISIBLE);

        adapter = new FestDetailAdapter(this, new ArrayList<>(), isOwner);
        picList.setAdapter(adapter);

        ((LinearLayoutManager) picList.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.unregister(this);
    }

    public void onEvent(CommentAddedEvent event) {
        viewModel.getFest(event.getFestId());
    }

    public void onEvent(FestCompleteDetailEvent event) {
        // isUpdate selects reloadList over setList; either way the adapter is reattached and the
        // list shown. An empty result clears the adapter, stops the blinking and swaps in the
        // empty-fest message without changing the list's visibility.
        if (event.getFestDetail().size() > 0) {
            if (event.isUpdate()) {
                adapter.reloadList(event.getFestDetail());
            } else {
                adapter.setList(event.getFestDetail());
            }
            picList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            picList.setVisibility(View.VISIBLE);
            emptyScreen.setAnimation(null);
            emptyScreen.setVisibility(View.GONE);
        } else {
            adapter.setList(new ArrayList<>());
            picList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            emptyScreen.setAnimation(null);
            emptyScreen.setVisibility(View.VISIBLE);
            reasonEmpty.setText(getResources().getString(R.string.empty_fest));
        }
    }

    /**
     * Deletion is delegated with the photo's owner id and photo id taken from the event.
     */
    public void onEvent(DeletePhotoEvent event) {
        viewModel.deletePhotoFromFest(event.getOwnId(), event.getPhotoId());
    }
}
