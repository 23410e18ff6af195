/*
 * A DialogFragment that stores its title, message, buttons, secondary message and image in fields.
 * Callers fill them through chainable setters or the configure overloads before showing it.
 * onCreateDialog builds a themed CustomDialogBuilder and hands it to setup, which turns the fields
 * into dialog content. onSaveInstanceState writes the same fields that onCreateDialog reads back.
 * Every button reports to the single owner listener, which tells buttons apart by the which
 * argument.
 */
package com.devs.party.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.devs.party.R;

public class PromptDialog extends DialogFragment {
    /**
     * Boxed Integer fields use null to mean "not shown". The positive button always exists and
     * defaults to the platform OK string.
     */
    private Integer neutralButton = null;
    private Integer cancelButton  = null;
    private int positiveButton    = android.R.string.ok;
    /**
     * A message of 0 means no resource id was set, and setup then falls back to messageString.
     */
    private int message;
    private CharSequence messageString;
    private int title;
    private CharSequence titleString;
    private Integer secondaryMessage;
    private Integer image;

    /**
     * One listener serves all three buttons.
     */
    protected DialogInterface.OnClickListener owner;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A rotation or a restored process makes this fragment anew: take back what configure set.
        // The listener cannot be kept, so the buttons then only close the dialog.
        if (savedInstanceState != null) {
            // getSerializable is used for the boxed fields so that a saved null comes back as null
            // rather than 0.
            neutralButton = (Integer) savedInstanceState.getSerializable("neutralButton");
            cancelButton = (Integer) savedInstanceState.getSerializable("cancelButton");
            positiveButton = savedInstanceState.getInt("positiveButton");
            message = savedInstanceState.getInt("message");
            messageString = savedInstanceState.getCharSequence("messageString");
            title = savedInstanceState.getInt("title");
            titleString = savedInstanceState.getCharSequence("titleString");
            secondaryMessage = (Integer) savedInstanceState.getSerializable("secondaryMessage");
            image = (Integer) savedInstanceState.getSerializable("image");
        }
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());

        // Colors are applied before setup, so a subclass's setup can still override them.
        builder.setTitleBackground(getActivity().getResources().getColor(R.color.main_app));
        builder.setTitleColor(getActivity().getResources().getColor(R.color.white));
        builder.setDividerColor(getActivity().getResources().getColor(R.color.neutral_light));

        setup(builder);

        // The dialog is created, not shown, and the fragment displays it itself.
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("neutralButton", neutralButton);
        outState.putSerializable("cancelButton", cancelButton);
        outState.putInt("positiveButton", positiveButton);
        outState.putInt("message", message);
        outState.putCharSequence("messageString", messageString);
        outState.putInt("title", title);
        outState.putCharSequence("titleString", titleString);
        outState.putSerializable("secondaryMessage", secondaryMessage);
        outState.putSerializable("image", image);
    }

    protected void setup(CustomDialogBuilder builder) {
        // A non-empty text title wins over the resource id; with neither set, the title stays
        // empty.
        if (titleString != null && !titleString.equals(""))
            builder.setTitle(titleString);
        else if (title != 0)
            builder.setTitle(title);
        // Added even when nothing else is configured, so the dialog always has a positive button.
        builder.setPositiveButton(positiveButton, owner);

        if (neutralButton != null) {
            builder.setNeutralButton(neutralButton, owner);
        }

        if (cancelButton != null) {
            builder.setNegativeButton(cancelButton, owner);
        }

        // A positive resource id wins over text. With neither set, setMessage receives null, and
        // the builder still makes the message view visible.
        if (message > 0) {
            builder.setMessage(message);
        } else {
            builder.setMessage(messageString);
        }

        if (secondaryMessage != null) {
            builder.setSecondaryMessage(secondaryMessage);
        }

        if (image != null) {
            builder.setImage(image);
        }

    }

    /**
     * Setters return this so calls chain, e.g. new
     * PromptDialog().setTitle(t).setMessage(m).setOwner(l).
     */
    public PromptDialog setOwner(DialogInterface.OnClickListener owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Any value above 0 here takes priority over a text message in setup.
     */
    public PromptDialog setMessage(int message) {
        this.message = message;
        return this;
    }

    public PromptDialog setMessage(CharSequence message) {
        this.messageString = message;
        return this;
    }

    public PromptDialog setTitle(int title) {
        this.title = title;
        return this;
    }

    /**
     * A non-empty text title takes priority over a resource title in setup.
     */
    public PromptDialog setTitle(CharSequence title) {
        this.titleString = title;
        return this;
    }

    public PromptDialog setSecondaryMessage(int message) {
        this.secondaryMessage = message;
        return this;
    }

    public PromptDialog setImage(int image) {
        this.image = image;
        return this;
    }

    public PromptDialog setPositiveButton(int positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public PromptDialog setNeutralButton(int neutralButton) {
        this.neutralButton = neutralButton;
        return this;
    }

    /**
     * This button is added as the dialog's negative button.
     */
    public PromptDialog setCancelButton(int cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    /**
     * Sets only listener, message and title, so the buttons keep their current values, such as the
     * default positive.
     */
    public void configure(DialogInterface.OnClickListener owner, int message, int title) {
        setOwner(owner);
        setMessage(message);
        setTitle(title);
    }

    /**
     * Mixes a text message with a resource title.
     */
    public void configure(DialogInterface.OnClickListener owner, CharSequence message, int title) {
        setOwner(owner);
        setMessage(message);
        setTitle(title);
    }

    /**
     * The larger overloads build on smaller ones and then add one more button.
     */
    public void configure(DialogInterface.OnClickListener owner, int message, int title, int positiveButton) {
        configure(owner, message, title);
        setPositiveButton(positiveButton);
    }

    /**
     * Both message and title are text, and the title is used only if it is non-empty.
     */
    public void configure(DialogInterface.OnClickListener owner, CharSequence message, CharSequence title, int positiveButton) {
        setOwner(owner);
        setMessage(message);
        setTitle(title);
        setPositiveButton(positiveButton);
    }

    public void configure(DialogInterface.OnClickListener owner, int message, int title, int positiveButton, int neutralButton) {
        configure(owner, message, title, positiveButton);
        setNeutralButton(neutralButton);
    }

    public void configure(DialogInterface.OnClickListener owner, CharSequence message, CharSequence title, int positiveButton, int neutralButton) {
        configure(owner, message, title, positiveButton);
        setNeutralButton(neutralButton);
    }

    /**
     * Same effect as the four-argument configure with resource ids.
     */
    public void configurePositive(DialogInterface.OnClickListener owner, int message, int title, int positiveButton) {
        configure(owner, message, title, positiveButton);
    }

    public void configurePositive(DialogInterface.OnClickListener owner, CharSequence message, CharSequence title, int positiveButton) {
        configure(owner, message, title, positiveButton);
    }

    /**
     * Sets a positive and a negative button and leaves the neutral button unset.
     */
    public void configurePositiveNegative(DialogInterface.OnClickListener owner, int message, int title, int positiveButton, int cancelButton) {
        configure(owner, message, title, positiveButton);
        setCancelButton(cancelButton);
    }

    public void configurePositiveNegative(DialogInterface.OnClickListener owner, CharSequence message, CharSequence title, int positiveButton, int cancelButton) {
        configure(owner, message, title, positiveButton);
        setCancelButton(cancelButton);
    }

    /**
     * Sets all three buttons; each reports its own which value to the same owner.
     */
    public void configure(DialogInterface.OnClickListener owner, int message, int title, int positiveButton, int neutralButton, int cancelButton) {
        configure(owner, message, title, positiveButton);
        setNeutralButton(neutralButton);
        setCancelButton(cancelButton);
    }
}
