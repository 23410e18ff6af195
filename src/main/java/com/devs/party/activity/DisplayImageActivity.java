/*
 * Full-screen viewer for one image whose URL comes in the PHOTO_IMAGE extra, with a button that
 * saves it to shared storage. The download button first checks write-storage permission: if held
 * it downloads at once, otherwise it asks for it under request code SELECT_PICTURE (after a
 * refusal, with the reason shown first), and
 * onRequestPermissionsResult resumes the download when granted. downloadImage hands the URL to the
 * system DownloadManager, which fetches the file in the background.
 */
package com.devs.party.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;

public class DisplayImageActivity extends AppCompatActivity {

    public static final String PHOTO_IMAGE = "photo_image";
    private ImageView postImage;
    private ImageView download;

    private static final int SELECT_PICTURE = 1;
    /**
     * Kept from the PHOTO_IMAGE extra so the download uses the same URL that was displayed; stays
     * null when the extra is absent.
     */
    private String urlToDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        // Drawing system bar backgrounds and clearing translucency are both needed for
        // setStatusBarColor to take effect, and that API exists only from API level 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }

        postImage = (ImageView) findViewById(R.id.posted_image);
        download = (ImageView) findViewById(R.id.download);

        // The extra is read with get and toString, so either a String or a Uri extra yields the
        // URL.
        if (getIntent().getExtras() != null && getIntent().getExtras().get(PHOTO_IMAGE) != null) {
            urlToDownload = getIntent().getExtras().get(PHOTO_IMAGE).toString();
            DisplayImageOptions avatarDisplayOptions = MyFestApplication.getDefaultDisplayImageOptions(MyFestApplication.getInstance());
            ImageLoader.getInstance().displayImage(getIntent().getExtras().get(PHOTO_IMAGE).toString(), postImage, avatarDisplayOptions);
        }

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(DisplayImageActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Without the permission it is asked for; after a refusal, when the system says a
                // rationale is due, the reason is shown first and it is asked for again.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                } else if (ContextCompat.checkSelfPermission(DisplayImageActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(DisplayImageActivity.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(DisplayImageActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PICTURE);
                } else {
                    Toast.makeText(DisplayImageActivity.this, R.string.storage_rationale, Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(DisplayImageActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_PICTURE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SELECT_PICTURE:
                // An empty grantResults array means the request was interrupted, so the length
                // check guards the index.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                }
                break;
        }
    }

    private void downloadImage() {

        // Creates the folder under the public Downloads directory if absent, before DownloadManager
        // writes into it. From Android 10 on, DownloadManager can refuse a base that is not one of
        // the standard public directories (the Robolectric host always does), so "MyFest Files"
        // lies inside Downloads.
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MyFest Files");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(urlToDownload);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Wi-Fi or mobile data are allowed but not roaming. Title and file name each read the
        // clock separately, giving names like 1500000000000_photo.jpg, so the two timestamps can
        // differ by a millisecond.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(Calendar.getInstance().getTimeInMillis() + "_photo.jpg")
                .setDescription("My Fest ! Downloaded Image")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MyFest Files/" + Calendar.getInstance().getTimeInMillis() + "_photo.jpg");

        // enqueue returns immediately; the transfer and its progress notification are run by the
        // system service, outside this activity's lifecycle.
        mgr.enqueue(request);
    }
}
