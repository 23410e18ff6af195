/*
 * Builds alert dialogs whose body is a custom layout set as the dialog's view in the constructor.
 * Title, icon, divider, message, secondary message, image and extra content are written into that
 * layout's own views instead of the platform's. The message, secondary message and image views
 * become visible only when their setters run. show hides the title panel when no title text was
 * set.
 */
package com.devs.party.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devs.party.R;

public class CustomDialogBuilder extends AlertDialog.Builder {

	private TextView mTitle;
	private ImageView mIcon;
	private View mDivider;
	private LinearLayout mTopPanel;
	private View mDialogView;


	public CustomDialogBuilder(Context context) {
		// On Lollipop and newer the dialog uses the R.style.AvionAlertDialog theme. Older versions
		// pass 0, which makes the builder use the context's default alert dialog theme.
		super(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP? R.style.AvionAlertDialog : 0 );

		mDialogView = View.inflate(context, R.layout.custom_dialog_layout, null);
		// The view is attached once, here, and every later setter changes views inside it.
		setView(mDialogView);

		mTopPanel = (LinearLayout) mDialogView.findViewById(R.id.top_panel);
		mTitle = (TextView) mDialogView.findViewById(R.id.title_text);
		mIcon = (ImageView) mDialogView.findViewById(R.id.title_icon);
		mDivider = mDialogView.findViewById(R.id.title_divider);
	}

	public CustomDialogBuilder setDividerColor(String colorString) {
		// parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot read.
		mDivider.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public CustomDialogBuilder setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
		return this;
	}

	@Override
	public CustomDialogBuilder setTitle(CharSequence text) {
		mTitle.setText(text);
		return this;
	}

    @Override
    public CustomDialogBuilder setTitle(int text) {
        // The int is a string resource id.
        mTitle.setText(text);
        return this;
    }

	public CustomDialogBuilder setTitleColor(String color) {
		mTitle.setTextColor(Color.parseColor(color));
		return this;
	}

	public CustomDialogBuilder setTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	@Override
	public CustomDialogBuilder setIcon(int drawableResId) {
		// Sets the icon in the custom layout's title row rather than the platform icon.
		mIcon.setImageResource(drawableResId);
		return this;
	}

	@Override
	public CustomDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	public CustomDialogBuilder setCustomView (int resId, Context context) {
		// Inflated with a null parent, so layout parameters on the resource's root view are
		// dropped.
		View customView = View.inflate(context, resId, null);
		((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);

		return this;
	}

	public CustomDialogBuilder setCustomView (View view) {
		((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(view);
		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		TextView messageView = (TextView) mDialogView.findViewById(R.id.alertMessage);
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(int messageId) {
		TextView messageView = (TextView) mDialogView.findViewById(R.id.alertMessage);
		messageView.setText(messageId);
		messageView.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog.Builder setSecondaryMessage(int messageId) {
		// Uses a separate view from setMessage, so both texts can show at once.
		TextView messageView = (TextView) mDialogView.findViewById(R.id.secondaryMessage);
		messageView.setText(messageId);
		messageView.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog.Builder setImage(int imageId) {
		ImageView imageView = (ImageView) mDialogView.findViewById(R.id.alertImage);
		imageView.setImageResource(imageId);
		imageView.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public AlertDialog show() {
		// The title panel is hidden only when the title text is empty, and only when the dialog is
		// opened through this method.
		if (mTitle.getText().equals(""))
			mDialogView.findViewById(R.id.top_panel).setVisibility(View.GONE);
		return super.show();
	}

	public void setTitleBackground(int color) {
		// This setter returns nothing, so it cannot be chained.
		mTopPanel.setBackgroundColor(color);
	}

	public void setTitleTextSize(int size) {
		this.mTitle.setTextSize(size);
	}
}
