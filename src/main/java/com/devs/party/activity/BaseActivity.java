package com.devs.party.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.devs.party.common.PromptDialog;

/**
 * Screen with the action bar: shows the layout of makeView, can show the up arrow, which closes
 * the screen, and shows messages in a PromptDialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(makeView());
    }

    public abstract int makeView();

    protected void showBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A dialog with the title, the message and an OK button; listener hears the button, or
     * nothing when null.
     */
    public void showMessage(String title, String message, DialogInterface.OnClickListener listener) {
        PromptDialog dialog = new PromptDialog();
        dialog.configurePositive(listener, message, title, android.R.string.ok);
        dialog.show(getFragmentManager(), "message");
    }
}
