/*
 * Lets the user take a photo with the camera app, add a comment and post both to the fest passed
 * in the intent under FEST. Tapping the image launches the capture intent when camera permission
 * is held and requests the permission otherwise; a granted result then launches the capture.
 * onActivityResult loads the returned image scaled to the screen size with ImageLoader, shows it
 * and stores its URI as the image view's tag. The post button builds a FestDetail from the fest,
 * the current user id and the comment, hands it and that URI to the view model and closes the
 * screen.
 */
package com.devs.party.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.domain.Fest;
import com.devs.party.domain.FestDetail;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.CommentAddedEvent;
import com.devs.party.viewmodel.FestViewModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PostPhotoActivity extends BaseActivity implements Subscriber {

    /**
     * Intent extra key under which callers must put a Serializable Fest.
     */
    public static final String FEST = "fest";
    private Fest workingFest;

    private ImageView image;
    private EditText festComment;
    private Button post;

    private static final int SELECT_PICTURE = 1;

    /**
     * The last loaded bitmap, set in the load callback together with the image view's tag.
     */
    public Bitmap selectedImage;

    /**
     * Static, so it holds the options from the most recently created instance and is reassigned in
     * each onCreate.
     */
    private static DisplayImageOptions displayOptions;

    FestViewModel viewModel;

    protected EventManager eventManager = new EventManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, because getExtras() returning null makes this line throw a
        // NullPointerException.
        workingFest = (Fest) getIntent().getExtras().getSerializable(FEST);

        setTitle(getResources().getString(R.string.share_photo));
        showBack();

        // Built after workingFest is read, because the view model takes the fest as an argument.
        viewModel = new FestViewModel(this, workingFest);
        displayOptions = MyFestApplication.getDefaultDisplayImageOptions(this);

        image = (ImageView) findViewById(R.id.image);
        festComment = (EditText) findViewById(R.id.fest_comment);
        post = (Button) findViewById(R.id.post);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionCheck = ContextCompat.checkSelfPermission(PostPhotoActivity.this,
                        Manifest.permission.CAMERA);

                // SELECT_PICTURE is the request code of both the capture and the permission request.
                if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no installed app handles image capture,
                    // and in that case the tap does nothing.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, SELECT_PICTURE);
                    }
                } else if (ContextCompat.checkSelfPermission(PostPhotoActivity.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // When a rationale should be shown, the reason is shown first and the camera
                    // is asked for again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(PostPhotoActivity.this,
                            Manifest.permission.CAMERA)) {

                        ActivityCompat.requestPermissions(PostPhotoActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                SELECT_PICTURE);
                    } else {
                        Toast.makeText(PostPhotoActivity.this, R.string.camera_rationale, Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(PostPhotoActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                SELECT_PICTURE);
                    }
                }
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set only once a captured image has loaded, so pressing post before
                // taking a photo does nothing.
                if (image.getTag() == null) {
                    return;
                }
                // The tag holds the URI string given to onLoadingComplete, and that string is what
                // savePhotoInFest receives.
                String originalImageUrl = image.getTag().toString();
                FestDetail festUpdate = new FestDetail();
                festUpdate.setFestId(workingFest.getId());
                festUpdate.setUserId(MyFestApplication.getInstance().getAuth().getUserId());
                festUpdate.setFestName(workingFest.getFestName());
                festUpdate.setFestOrganizer(workingFest.getFestOrganizer());
                festUpdate.setPhotoComment(festComment.getText().toString());
                viewModel.savePhotoInFest(festUpdate, originalImageUrl);
                // finish runs right after the save call without waiting for any event, so the
                // screen closes whatever the save's outcome.
                finish();
            }
        });

        // Registered here in onCreate, which runs once per instance, while onStop unregisters each
        // time the screen is hidden.
        eventManager.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        eventManager.unregister(this);
    }


    @Override
    public int makeView() {
        return R.layout.activity_post_photo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture result without a data URI is ignored, as the camera gives none when no
        // output location is supplied.
        if(resultCode == RESULT_OK && data != null && data.getData() != null) {
            WindowManager wm = getWindowManager();
            Point size = new Point();
            int width, height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                wm.getDefaultDisplay().getSize(size);

                width = size.x;
                height = size.y;
            } else {
                Display d = wm.getDefaultDisplay();
                width = d.getWidth();
                height = d.getHeight();
            }
            // The screen size in pixels, for example 1080 by 1920, is passed as the target size so
            // ImageLoader can scale the decoded photo to fit the display.
            ImageSize targetSize = new ImageSize(width, height);
            ImageLoader.getInstance().loadImage(data.getData().toString(), targetSize, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs only when loading succeeds; if loading fails the tag stays unset and
                    // the post button remains a no-op.
                    selectedImage = loadedImage;
                    image.setImageBitmap(selectedImage);
                    image.setTag(imageUri);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the SELECT_PICTURE request code is handled; any other code falls through the switch
        // and nothing happens.
        switch (requestCode) {
            case SELECT_PICTURE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, SELECT_PICTURE);
                    }

                }
                return;
            }
        }
    }

    public void onEvent(CommentAddedEvent event) {

    }
}
