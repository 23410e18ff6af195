/*
 * Screen where the user types a fest code to join a fest, driven by events answered by
 * FestViewModel. A click sends a non-empty code to checkFestByCode; a FestExistsEvent then
 * triggers connectToFest, a missing or already joined fest shows a dialog, and a
 * ConnectToFestEvent closes the screen.
 */
package com.devs.party.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.devs.party.R;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.AlreadyConnectToFestEvent;
import com.devs.party.event.customevents.ConnectToFestEvent;
import com.devs.party.event.customevents.FestExistsEvent;
import com.devs.party.event.customevents.FestNotExistsEvent;
import com.devs.party.viewmodel.FestViewModel;

public class FestConnectorActivity extends BaseActivity implements Subscriber {

    private EditText festCode;
    private Button connectBtn;

    private FestViewModel viewModel;
    public static final String CONNECTION_ID = "connector_id";
    /**
     * Own EventManager instance; this activity is registered with it from onStart until onStop.
     */
    protected EventManager eventManager = new EventManager();


    public FestConnectorActivity() {
        viewModel = new FestViewModel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.connect_to_fest));
        showBack();

        festCode = (EditText) findViewById(R.id.enter_code);
        connectBtn = (Button) findViewById(R.id.connect);

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace-only text still goes through to
                // checkFestByCode.
                if (festCode.getText().toString().equals("")) {
                    festCode.setError(getResources().getString(R.string.empty_error));
                    return;
                }

                viewModel.checkFestByCode(festCode.getText().toString());
            }
        });
    }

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

    @Override
    public int makeView() {
        return R.layout.activity_fest_conector;
    }


    /**
     * Reads the field again rather than keeping the checked value, so an edit made while the check
     * is pending changes which code gets connected.
     */
    public void onEvent(FestExistsEvent event) {
        viewModel.connectToFest(festCode.getText().toString());
    }

    public void onEvent(AlreadyConnectToFestEvent event) {
        showMessage("Already connect to Fest !", "You are connected to this Fest ! ", null);
    }

    public void onEvent(FestNotExistsEvent event) {
        showMessage("Party doesn't exists.", "The code you entered is invalid. Check if your code exists. Remember that the code is case sensitive !!", null);
    }

    /**
     * Finishing on success returns the user to whichever screen started this one.
     */
    public void onEvent(ConnectToFestEvent event) {
        finish();
    }
}
