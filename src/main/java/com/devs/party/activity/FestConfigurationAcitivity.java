/*
 * Lets a user create a fest or edit an existing one: name, organizer, date and time pickers, an
 * optional picture and, for a new fest, a guest package bought through in-app billing. onCreate
 * looks up the views, starts the billing helper, and either fills the form from a Fest passed in
 * the intent extras or issues a fresh share code. For a new fest, confirm launches a purchase; a
 * verified purchase result or a successful consume leads to confirmCreation, which builds the
 * Fest, uploads the picture if one was picked, and then calls save to write the record. After that
 * a new fest is linked to the user through connectToFest, while an edit just closes the screen.
 * The fest, newItem, selectedPosition and the spinner adapter are state shared across all these
 * asynchronous callbacks.
 */
package com.devs.party.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.adapter.FestAmountSpinnerAdapter;
import com.devs.party.domain.Fest;
import com.devs.party.domain.FestInAppBilling;
import com.devs.party.domain.UserFest;
import com.devs.party.util.IabHelper;
import com.devs.party.util.IabResult;
import com.devs.party.util.ImageHelper;
import com.devs.party.util.Inventory;
import com.devs.party.util.Purchase;
import com.devs.party.util.SkuDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FestConfigurationAcitivity extends BaseActivity {
    /**
     * Package ids of the guest offers; getGuestAmountByProduct turns each into a guest count, for
     * example guest_2 into 100 and guest_0 into 50.
     */
    private static final String GUEST_1 = "guest_1";
    private static final String GUEST_0 = "guest_0";
    private static final String GUEST_2 = "guest_2";
    private static final String GUEST_3 = "guest_3";
    private static final String GUEST_4 = "guest_4";
    private static final String GUEST_5 = "guest_5";
    private static final String GUEST_6 = "guest_6";
    /**
     * Extras key under which a serializable Fest is passed to open this screen in edit mode
     * instead of create mode.
     */
    public static final String FEST = "fest";
    /**
     * Request code shared by the camera permission request and the picture chooser; purchase
     * results come back under 10001 instead.
     */
    private static final int SELECT_PICTURE = 1;

    private TextView festCode;
    private EditText festName, organizer;
    private Spinner priceList;
    private Button when;
    private Button time;
    private RelativeLayout dateContainer;
    private DatePicker startDatePicker;
    private TimePicker startTimePicker;
    private Button confirmDate;
    private Button cancelDate;
    private Button confirm;
    private Button cancel;
    /**
     * Set to true once confirmCreation has built a brand-new Fest here; save then pushes a fresh
     * key and follows up with connectToFest instead of finishing.
     */
    boolean newItem = false;
    /**
     * Spinner index of the chosen package, used as an index into
     * FestInAppBilling.getProductList(); this matches only while the adapter lists products in
     * that same order, as configurePricing builds it.
     */
    private int selectedPosition = 0;
    private RelativeLayout container;
    /**
     * Null in create mode until confirmCreation makes one; set from the extras in edit mode.
     */
    private Fest fest;
    /**
     * Share code shown in festCode and written as the fest id on save; kept from the existing fest
     * or newly generated.
     */
    private String festShareId;
    protected LinearLayout mLoadingStatus;
    /**
     * Billing helper created in onCreate and disposed in onDestroy; every purchase, inventory
     * query and consume goes through it.
     */
    IabHelper mHelper;
    FestAmountSpinnerAdapter guestConfigadapter;

    /**
     * Last loaded picture; its source URI is kept separately in the tag of thumb, and that tag is
     * what confirmCreation uploads.
     */
    public Bitmap selectedImage;
    private ImageView thumb;
    /**
     * Static, so it is shared by all instances and reassigned each time onCreate runs.
     */
    private static DisplayImageOptions displayOptions;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayOptions = MyFestApplication.getDefaultDisplayImageOptions(this);

        // isSignedPurchase decodes this same key string to check purchase signatures.
        String base64EncodedPublicKey = getString(R.string.inapp_key);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous and the product query must wait for it, so configurePricing runs
        // from the callback; it runs even when setup failed.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                }
                configurePricing();
            }
        });

        // Views must be looked up and listeners attached before the edit branch below fills the
        // pickers and text fields.
        setupControls();
        setupActions();


        // Edit mode. The stored date is year-month-day with a zero-based month, which is what
        // confirmCreation writes and what DatePicker.init expects, so a middle field of 2 opens on
        // March. The hour is hour-minute, so 21-5 restores 21:05.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable(FEST) != null) {
            fest = (Fest) getIntent().getExtras().getSerializable(FEST);
            setTitle(getResources().getString(R.string.your_fest_manage));
            festShareId = fest.getId();
            festCode.setText(festShareId);
            String[] date = fest.getDate().split("-");
            String[] time = fest.getHour().split("-");
            startDatePicker.init(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]), null );
            festName.setText(fest.getFestName());
            // Puts the cursor after the restored text.
            festName.setSelection(festName.getText().length());
            organizer.setText(fest.getFestOrganizer());
            organizer.setSelection(organizer.getText().length());
            final DisplayImageOptions avatarDisplayOptions = MyFestApplication.getDefaultDisplayImageOptions(MyFestApplication.getInstance());
            ImageLoader.getInstance().displayImage(fest.getPhotoUrl(), thumb, avatarDisplayOptions);
            startTimePicker.setCurrentHour(Integer.parseInt(time[0]));
            startTimePicker.setCurrentMinute(Integer.parseInt(time[1]));
        }else{
            setTitle(getResources().getString(R.string.create_fest));
            // Create mode gets a fresh share code that becomes the fest id when the fest is saved.
            festShareId = Fest.randomString();
            festCode.setText(festShareId);
        }

        showBack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_OUTSIDE only arrives when the window reports touches outside its bounds; such a
        // touch closes the screen without saving.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose can throw while a billing call is still running; the exception is only logged,
        // and the reference is dropped either way.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    private void setupControls() {
        container = (RelativeLayout) findViewById(R.id.view_container);

        festCode = (TextView) findViewById(R.id.fest_code);

        priceList = (Spinner) findViewById(R.id.amount_list);
        organizer = (EditText) findViewById(R.id.fest_organizer);
        festName = (EditText) findViewById(R.id.fest_name);
        when = (Button) findViewById(R.id.when);
        time = (Button) findViewById(R.id.start_date);
        dateContainer = (RelativeLayout) findViewById(R.id.date_container);
        startDatePicker = (DatePicker) findViewById(R.id.start_date_picker);
        startTimePicker = (TimePicker) findViewById(R.id.start_time_picker);
        confirmDate = (Button) findViewById(R.id.dialog_ok);
        cancelDate = (Button) findViewById(R.id.dialog_cancel);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);
        // The spinner starts with an empty list; configurePricing swaps in a filled adapter once
        // product details arrive.
        guestConfigadapter = new FestAmountSpinnerAdapter(this, new ArrayList<FestInAppBilling>());
        priceList.setAdapter(guestConfigadapter);
        guestConfigadapter.notifyDataSetChanged();

        mLoadingStatus = (LinearLayout) findViewById(R.id.loading);

        thumb = (ImageView) findViewById(R.id.thumb);

    }

    private void setupActions() {

        // Only the index is kept; the product id is looked up from it when a purchase starts or
        // when a result is checked.
        priceList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the permission granted the chooser opens at once. Otherwise permission is
                // requested; after a refusal that needs a rationale, the reason is shown first.
                int permissionCheck = ContextCompat.checkSelfPermission(FestConfigurationAcitivity.this, android.Manifest.permission.CAMERA);
                // The chooser also offers the camera, so opening the whole picker waits on the
                // CAMERA permission; resolveActivity keeps it from starting when nothing can
                // handle the intent.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = photoIntent();
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, SELECT_PICTURE);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(FestConfigurationAcitivity.this,
                            android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(FestConfigurationAcitivity.this,
                                android.Manifest.permission.CAMERA)) {
                            // The answer comes to onRequestPermissionsResult under SELECT_PICTURE,
                            // which opens the chooser on a grant.
                            ActivityCompat.requestPermissions(FestConfigurationAcitivity.this,
                                    new String[]{android.Manifest.permission.CAMERA},
                                    SELECT_PICTURE);
                        } else {
                            Toast.makeText(FestConfigurationAcitivity.this, R.string.camera_rationale, Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(FestConfigurationAcitivity.this,
                                    new String[]{android.Manifest.permission.CAMERA},
                                    SELECT_PICTURE);
                        }
                    }
                }
            }
        });

        // Shows only the date picker in the overlay and hides the main confirm and cancel buttons
        // until the overlay closes; resetting the button color also clears the red mark left by a
        // rejected date.
        when.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateContainer.setVisibility(View.VISIBLE);
                startDatePicker.setVisibility(View.VISIBLE);
                startTimePicker.setVisibility(View.GONE);
                confirmDate.setVisibility(View.VISIBLE);
                cancelDate.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                when.setBackgroundColor(getResources().getColor(R.color.main_app));
            }
        });
        // Same overlay, but showing the time picker instead.
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateContainer.setVisibility(View.VISIBLE);
                startDatePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.VISIBLE);
                confirmDate.setVisibility(View.VISIBLE);
                cancelDate.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
            }
        });
        // Only closes the overlay; nothing is copied here, because confirmCreation reads the
        // values straight from the pickers.
        confirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateContainer.setVisibility(View.GONE);
                startDatePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.GONE);
                confirmDate.setVisibility(View.GONE);
                cancelDate.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            }
        });
        // Does the same as confirmDate, so the pickers keep whatever was changed and the earlier
        // date is not restored.
        cancelDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateContainer.setVisibility(View.GONE);
                startDatePicker.setVisibility(View.GONE);
                startTimePicker.setVisibility(View.GONE);
                confirmDate.setVisibility(View.GONE);
                cancelDate.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wrongDate starts true and is cleared when any of year, month or day differs from
                // today; Calendar.MONTH and the DatePicker month are both zero-based, so they
                // compare directly.
                boolean wrongDate = true;
                boolean doInApp = true;
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Picking today's date is rejected
                if (year != startDatePicker.getYear() ||
                        month != startDatePicker.getMonth() ||
                        day != startDatePicker.getDayOfMonth()) {
                    wrongDate = false;
                }

                // Each empty field gets its own error, but these flags hold back only a new fest;
                // an edit goes on to confirmCreation, which checks the fields again.
                if (organizer.getText().toString().equals("")) {
                    organizer.setError(getResources().getString(R.string.empty_error));
                    doInApp = false;
                }

                if (festName.getText().toString().equals("")) {
                    festName.setError(getResources().getString(R.string.empty_error));
                    doInApp = false;
                }

                // A new fest needs a purchase first. An existing fest skips billing and passes a
                // product derived from its guest count, which confirmCreation ignores because fest
                // is already set.
                if (!wrongDate) {
                    if (fest == null) {

                        if(doInApp){
                            purchaseMembers();
                        }
                    } else {
                        confirmCreation(getGuestProductByGuests(fest.getGuests()));
                    }

                } else {
                    // Marks the date button red so the user picks another day; opening the date
                    // picker resets it.
                    when.setBackgroundColor(getResources().getColor(R.color.red));
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving anything.
                finish();
            }
        });
    }

    private void purchaseMembers() {
        try {

            final String selectedSku = FestInAppBilling.getProductList().get(selectedPosition);
            // Runs when the purchase flow reports back through the helper. A failure with the
            // already-owned code starts an inventory query that rebuilds the spinner and consumes
            // each owned package. Any purchase object handed back is consumed as well, and each
            // successful consume goes on to confirmCreation.
            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        // 7: the item is already owned, so look it up and consume it
                        if (result.getResponse() == 7) {
                            IabHelper.QueryInventoryFinishedListener
                                    mQueryFinishedListener
                                    = new IabHelper.QueryInventoryFinishedListener()
                            {
                                public void onQueryInventoryFinished(IabResult result,
                                                                     Inventory inventory) throws JSONException {
                                    if (!result.isFailure()) {
                                        ArrayList<FestInAppBilling> members = new ArrayList<>();
                                        for (String product : FestInAppBilling.getProductList()) {
                                            SkuDetails skuDetails = inventory.getSkuDetails(product);
                                            FestInAppBilling member = new FestInAppBilling();
                                            member.setProductId(skuDetails.getSku());
                                            member.setTitle(skuDetails.getTitle());
                                            member.setDesc(skuDetails.getDescription());
                                            member.setPrice(skuDetails.getPrice());
                                            members.add(member);

                                        }
                                        // The spinner is rebuilt only when at least one product
                                        // came back. A new adapter replaces the old one and the
                                        // spinner goes back to its first item, so the consume
                                        // below creates the fest with the product it consumed.
                                        if (members.size() > 0) {
                                            guestConfigadapter = new FestAmountSpinnerAdapter(FestConfigurationAcitivity.this, members);
                                            priceList.setAdapter(guestConfigadapter);
                                            guestConfigadapter.notifyDataSetChanged();
                                        }
                                        if (inventory != null) {
                                            // Each listed package the inventory reports as owned
                                            // is consumed in turn, and every successful consume
                                            // calls confirmCreation with that package's id.
                                            for (String product : FestInAppBilling.getProductList()) {
                                                if (inventory.hasPurchase(product)) {
                                                    Purchase mPurchase = inventory.getPurchase(product);
                                                    // Consume the purchase.
                                                    consumePurchase(mPurchase);
                                                }
                                            }
                                        }
                                    }

                                }
                            };
                            try {
                                // true asks for product details as well as purchases; the empty
                                // list means no subscription ids are queried.
                                mHelper.queryInventoryAsync(true, FestInAppBilling.getProductList(), new ArrayList<String>(), mQueryFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (purchase != null) {
                        consumePurchase(purchase);
                    }
                }
            };

            // The SKU is read from selectedPosition when the flow starts. Creation after
            // verification reads selectedPosition again, so changing the spinner meanwhile
            // changes which product is used; creation after a consume uses the consumed product.
            mHelper.launchPurchaseFlow(this, selectedSku, 10001,
                    mPurchaseFinishedListener, randomString());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consuming makes the package buyable again. Only a successful consume creates the fest, using
     * the consumed product's id; a failed consume leaves the form as it was.
     */
    private void consumePurchase(Purchase purchase) {
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
                new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {

                        if (result.isSuccess()) {
                            confirmCreation(purchase.getSku());
                        }
                    }

                };
        try {
            // Throws if another billing call is still running; the exception is logged and nothing
            // is consumed.
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }


    }

    /**
     * productId matters only when no fest exists yet; it sets the guest count of the new fest. An
     * existing fest keeps its own guests.
     */
    private void confirmCreation(String productId) {

        // Both fields are checked, so each empty one shows its own error.
        boolean createParty = true;

        if (festName.getText().toString().equals("")) {
            festName.setError(getResources().getString(R.string.empty_error));
            createParty = false;
        }
        if (organizer.getText().toString().equals("")) {
            organizer.setError(getResources().getString(R.string.empty_error));
            createParty = false;
        }
        // The fest is created before validation, so a later call with empty fields still finds a
        // non-null fest and skips the guest assignment. newItem stays true for a fest made here,
        // so a later call, such as a confirm after a failed upload, still saves it as new.
        if (fest == null) {
            fest = Fest.getNewParty();
            newItem = true;
            Log.e("LLEGO ACA", productId);
            // An unknown productId falls to the default branch and gives 0 guests.
            fest.setGuests(getGuestAmountByProduct(productId));
        }

        if (createParty) {
            // Hides the form behind the loading view; uploadFailed undoes this, and a completed
            // save ends in finish.
            showProgress(true);
            fest.setId(festShareId);
            fest.setFestName(festName.getText().toString());
            fest.setFestOrganizer(organizer.getText().toString());
            fest.setUserId(MyFestApplication.getInstance().getAuth().getUserId());
            // The month is DatePicker's zero-based value, so the stored middle field is one less
            // than the calendar month; onCreate reads it back the same way.
            fest.setDate(startDatePicker.getYear() + "-" + startDatePicker.getMonth() + "-" + startDatePicker.getDayOfMonth());
            // Minutes are not zero-padded, so 9:05 is stored as 9-5.
            fest.setHour(startTimePicker.getCurrentHour() + "-" + startTimePicker.getCurrentMinute());
            // A tag exists only after a picture has loaded in onActivityResult. The local URI is
            // stored for now and is replaced by the download URL once the upload succeeds. With no
            // new picture, an edited fest keeps its existing photo fields.
            if(thumb.getTag()!=null && !thumb.getTag().toString().equals("")){
                fest.setPhotoUrl(thumb.getTag().toString());
                savePhotoInFest(fest, thumb.getTag().toString());
            }else{
                save();
            }
        }
    }

    @Override
    public int makeView() {
        return R.layout.activity_fest_config;
    }

    /**
     * Fills the package spinner with the title, description and price of every id in
     * FestInAppBilling.getProductList(), in that list's order, so spinner positions line up with
     * product indexes. On a failed query the empty adapter stays in place.
     */
    private void configurePricing() {
        IabHelper.QueryInventoryFinishedListener
                mQueryFinishedListener
                = new IabHelper.QueryInventoryFinishedListener()
        {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) throws JSONException {
                if (!result.isFailure()) {
                    ArrayList<FestInAppBilling> members = new ArrayList<>();
                    for (String product : FestInAppBilling.getProductList()) {
                        SkuDetails skuDetails = inventory.getSkuDetails(product);
                        FestInAppBilling member = new FestInAppBilling();
                        member.setProductId(skuDetails.getSku());
                        member.setTitle(skuDetails.getTitle());
                        member.setDesc(skuDetails.getDescription());
                        member.setPrice( skuDetails.getPrice());
                        members.add(member);

                    }
                    if(members.size()>0){
                        guestConfigadapter = new FestAmountSpinnerAdapter(FestConfigurationAcitivity.this, members);
                        priceList.setAdapter(guestConfigadapter);
                        guestConfigadapter.notifyDataSetChanged();
                    }
                }

            }
        };

        try {
            // If another billing call is still running this throws, and the spinner stays as it
            // is.
            mHelper.queryInventoryAsync(true, FestInAppBilling.getProductList(), new ArrayList<String>(), mQueryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a package id to the guest count it grants, for example guest_3 to 200 and guest_5 to
     * 150; unknown ids give 0.
     */
    private int getGuestAmountByProduct(String productId) {
        int amount = 1;
        switch (productId) {
            case GUEST_1:
                amount = 1;
                break;
            case GUEST_0:
                amount = 50;
                break;
            case GUEST_2:
                amount = 100;
                break;
            case GUEST_3:
                amount = 200;
                break;
            case GUEST_4:
                amount = 300;
                break;
            case GUEST_5:
                amount = 150;
                break;
            case GUEST_6:
                amount = 250;
                break;
            default:
                amount = 0;
                break;

        }
        return amount;
    }

    /**
     * Maps a stored guest count back to a package id for an existing fest, for example 200 to
     * guest_3; counts not listed, such as 0 or 75, give guest_2.
     */
    private String getGuestProductByGuests(int amount) {
        String productId = "";
        switch (amount) {
            case 50:
                productId = GUEST_1;
                break;
            case 1:
                productId = GUEST_0;
                break;
            case 100:
                productId = GUEST_2;
                break;
            case 200:
                productId = GUEST_3;
                break;
            case 300:
                productId = GUEST_4;
                break;
            case 150:
                productId = GUEST_5;
                break;
            case 250:
                productId = GUEST_6;
                break;
            default:
                productId = GUEST_2;
                break;

        }
        return productId;
    }

    private void showProgress(final boolean show) {
        // Fades the loader over the platform's short animation time. The loader and the form swap
        // visibility only when the fade ends, so the form is hidden whenever the loader ends up
        // shown.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoadingStatus.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                container.setVisibility(!show ? View.VISIBLE : View.GONE);
            }
        });
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10001 matches the request code given to launchPurchaseFlow. A signed result for the
        // selected product creates the fest right away. A result that fails the check, or a
        // cancel, calls flagEndAsync so the helper accepts the next billing call.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                if (isSignedPurchase(data)) {
                    confirmCreation(FestInAppBilling.getProductList().get(selectedPosition));
                } else {
                    mHelper.flagEndAsync();
                }
            } else if (resultCode == RESULT_CANCELED) {
                mHelper.flagEndAsync();
            }
        } else {
            // Any other request code is the picture chooser.
            if (resultCode == RESULT_OK) {
                // A result without a content URI is ignored, and the thumbnail stays as it was.
                if (data != null && data.getData() != null) {
                    int width;
                    int height;
                    WindowManager w = getWindowManager();
                    Point size = new Point();
                    // Loads the picture scaled toward the screen size. getSize exists from
                    // Honeycomb on; older devices read the display's width and height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        w.getDefaultDisplay().getSize(size);
                        width = size.x;
                        height = size.y;
                    } else {
                        Display d = w.getDefaultDisplay();
                        width = d.getWidth();
                        height = d.getHeight();
                    }
                    ImageSize targetSize = new ImageSize(width, height);
                    ImageLoader.getInstance().loadImage(data.getData().toString(), targetSize, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            selectedImage = loadedImage;
                            thumb.setImageBitmap(selectedImage);
                            // The tag holds the source URI that confirmCreation later uploads. It
                            // is set only when loading finishes, so a confirm made before that
                            // saves the fest without the picture.
                            thumb.setTag(imageUri);
                        }
                    });


                }

            }
        }
    }

    /**
     * Checks the purchase extras. The purchase data must carry a valid SHA1withRSA signature under
     * the key decoded from R.string.inapp_key, and its productId must equal the package at
     * selectedPosition. Missing data, missing extras, a bad signature, unparsable JSON or any
     * other exception all give false.
     */
    private boolean isSignedPurchase(Intent data) {
        if (data == null) {
            return false;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (purchaseData == null || signature == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(getString(R.string.inapp_key), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            String productId = new JSONObject(purchaseData).optString("productId");
            return productId.equals(FestInAppBilling.getProductList().get(selectedPosition));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the SELECT_PICTURE request is handled; a grant opens the chooser at once, and a
        // denial does nothing.
        switch (requestCode) {
            case SELECT_PICTURE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = photoIntent();
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, SELECT_PICTURE);
                    }
                }
                return;
            }
        }
    }

    private Intent photoIntent() {
        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent takePhotoIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        List<ResolveInfo> listGallery = getPackageManager()
                .queryIntentActivities(intent, 0);

        for (ResolveInfo res : listGallery) {
            // Each copy is pinned to one activity, so the chooser lists it as its own entry.
            Intent intentLoop = new Intent(intent);
            intentLoop.setComponent(new ComponentName(
                    res.activityInfo.packageName, res.activityInfo.name));
            intentLoop.setPackage(res.activityInfo.packageName);
            intentList.add(intentLoop);
        }

        intentList.add(takePhotoIntent);

        Intent chooserIntent = Intent.createChooser(
                pickIntent, "Select or take a new Picture");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new Parcelable[intentList.size()]));
        return chooserIntent;
    }

    /**
     * A push key under "Fest" is used only as a unique name; the file goes to
     * Image/<key>/Image<key>. If the picture cannot be read or uploaded, the progress view goes and
     * a message says so, and the form stays for another confirm.
     */
    public void savePhotoInFest(final Fest fest, String photoUrl) {
        final String photoKey = MyFestApplication.getInstance().getDatabase().getReference().child("Fest").push().getKey();
        StorageReference imageReference = ImageHelper.getStorageReference().child("Image/" + photoKey);
        Uri uri = Uri.parse(photoUrl);

        try {
            // Opening the stream throws FileNotFoundException when the content cannot be opened;
            // that case goes to uploadFailed before any upload starts.
            InputStream stream = getContentResolver().openInputStream(uri);
            StorageReference imageRef = imageReference.child("Image" + photoKey);
            final UploadTask uploadTask = imageRef.putStream(stream);


            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    uploadFailed();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The fest gets the storage key and the download URL before save writes it,
                    // replacing the local URI set in confirmCreation.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();

                    fest.setPhotoId(photoKey);
                    fest.setPhotoUrl(downloadUrl.toString());

                    save();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            uploadFailed();
        }
    }

    /**
     * Restores the form so the user can try again; fest and newItem are left as they are.
     */
    private void uploadFailed() {
        showProgress(false);
        showMessage("Picture not uploaded", "The fest is not saved yet. Confirm again, or pick another picture.", null);
    }

    /**
     * A new fest pushes a new record under "Fest" and stores its key as ownId; an edited fest
     * overwrites its own record. When the write completes, whether or not it succeeded, a new
     * fest goes on to connectToFest and an edited one closes the screen.
     */
    private void save() {
        DatabaseReference database = MyFestApplication.getInstance().getDatabase().getReference("Fest");
        String key = newItem ? database.push().getKey() : fest.getOwnId();
        // The key is written into the fest before the write, so the stored record carries its own
        // key and later edits can find it.
        this.fest.setOwnId(key);
        database
                .child(key).setValue(fest)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (newItem) {
                            // connectToFest gets the share code, not the database key.
                            connectToFest(fest.getId());
                        } else {
                            finish();
                        }
                    }
                });


    }

    /**
     * Alphabet for randomString: 10 digits plus 26 letters in each case, 62 symbols in all.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();

    /**
     * Builds 20 characters, each picked uniformly from AB with SecureRandom, which gives 62^20
     * possible strings; used as the purchase payload.
     */
    public static String randomString()
    {
        int len = 20;
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    /**
     * Makes a single read of the FestDetail entries whose userId is the current user. When the
     * read answers, whatever it holds, it pushes a UserFest link from that user to festId and
     * closes the screen once that write completes. A cancelled read leaves the screen open with
     * the loader showing.
     */
    private void connectToFest(final String festId) {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is not read; the query only delays the link write until the read
                // has answered.
                UserFest userFest = new UserFest();
                userFest.setUserId(MyFestApplication.getInstance().getAuth().getUserId());
                userFest.setFestId(festId);

                DatabaseReference database = MyFestApplication.getInstance()
                        .getDatabase().getReference("UserFest");
                database.push().setValue(userFest).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        finish();
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {


            }
        };

        DatabaseReference reference = MyFestApplication.getInstance().getDatabase().getReference();
        // Matches on the signed-in user's id, read again here rather than taken from the fest.
        Query singleQuery = reference.child("FestDetail").orderByChild("userId").equalTo(MyFestApplication.getInstance().getAuth().getUserId());

        singleQuery.addListenerForSingleValueEvent(postListener);
    }


}
