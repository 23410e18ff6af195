/*
 * Process-wide singleton that sets up shared services when the app starts and hands them to
 * activities through getInstance. onCreate enables Firebase offline persistence, prepares the
 * billing ServiceConnection that activities bind with, and configures the image loader used for
 * every picture. Auth state is built separately by loadUserState, which must run before
 * isLoggedIn, getAuth or isAdminAcc reads it. getAdminList attaches a live listener to the Admin
 * node, and processAdminData rebuilds adminList on each snapshot and posts an AdminListEvent,
 * after which isAdminAcc can check the signed-in user against that list.
 */
package com.devs.party;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.android.vending.billing.IInAppBillingService;
import com.devs.party.activity.FestDetailActivity;
import com.devs.party.domain.Admin;
import com.devs.party.event.EventManager;
import com.devs.party.event.customevents.AdminListEvent;
import com.devs.party.viewmodel.AuthViewModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;

public class MyFestApplication extends Application {

    /**
     * Assigned in onCreate and static, so any class can reach the Application through getInstance
     * without holding a Context.
     */
    private static MyFestApplication instance;
    private AuthViewModel authViewModel;
    private FirebaseDatabase mDatabase;
    protected EventManager eventManager = new EventManager();
    /**
     * Null until the first Admin snapshot arrives, then replaced by a fresh list on every change
     * rather than appended to.
     */
    ArrayList<Admin> adminList;

    /**
     * Null until the billing service binds and again after it disconnects, so callers of
     * getService must check for null.
     */
    IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mDatabase = FirebaseDatabase.getInstance();
        // Firebase requires persistence to be enabled before the database instance is used for
        // anything else, which is why it follows getInstance directly at application start.
        mDatabase.setPersistenceEnabled(true);

        // Shared by every activity that binds the billing service; the binder arrives
        // asynchronously, so mService stays null until onServiceConnected fires.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        MyFestApplication.initImageLoader(this);
    }

    /**
     * Replaces any previous AuthViewModel, so state held by an earlier instance is discarded on
     * each call.
     */
    public void loadUserState() {
        authViewModel = new AuthViewModel();
    }

    public static MyFestApplication getInstance() {
        return instance;
    }

    /**
     * Dereferences authViewModel, so it throws if loadUserState has not run yet.
     */
    public boolean isLoggedIn() {
        return authViewModel.isLoggedIn();
    }

    public AuthViewModel getAuth() {
        return this.authViewModel;
    }

    public FirebaseDatabase getDatabase() {
        return this.mDatabase;
    }

    public IInAppBillingService getService() {
        return this.mService;
    }

    public ServiceConnection getServiceConnection() {
        return this.mServiceConn;
    }

    /**
     * The same logo drawable stands in while loading, for an empty URI and on failure;
     * IN_SAMPLE_POWER_OF_2 decodes large images at 1/2, 1/4 and so on of their size, and
     * considerExifParams honours the photo's EXIF rotation.
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions(Context context) {
        return new DisplayImageOptions
                .Builder().showImageOnLoading(R.drawable.fest_logo_min)
                .showImageForEmptyUri(R.drawable.fest_logo_min)
                .showImageOnFail(R.drawable.fest_logo_min).cacheOnDisk(true)
                .cacheInMemory(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true).build();
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.MAX_PRIORITY);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes; cached files are named by an MD5 hash of the image
        // URI, and queued loads run in first-in, first-out order.
        config.diskCacheSize(50 * 1024 * 1024); // in bytes
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Posts with the fixed notification id 0, so each call replaces the previous notification
     * instead of stacking. With shouldDoSomething false no content intent is set and tapping does
     * nothing; otherwise the tap opens FestDetailActivity, carrying object as the FEST extra when
     * it is not null.
     */
    public void sendNotification(String title, String message, boolean shouldDoSomething, @Nullable Serializable object) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.fest_logo)
                        .setContentTitle(title)
                        .setContentText(message);

        // Creates an explicit intent for an Activity in your app
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds FestDetailActivity's declared parent activities beneath it, so Back from a
        // notification-launched screen walks up the app's hierarchy rather than leaving the app.
        stackBuilder.addParentStack(FestDetailActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack

        if (shouldDoSomething) {
            Intent resultIntent = new Intent(this, FestDetailActivity.class);
            if (object != null) {
                resultIntent.putExtra(FestDetailActivity.FEST, object);
            }
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so only the most recent fest is carried.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    public void getAdminList() {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                processAdminData(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        Query query = getInstance().getDatabase().getReference().child("Admin");
        // addValueEventListener keeps listening, so processAdminData runs for the initial data and
        // again on every later change; the listener is never removed here.
        query.addValueEventListener(postListener);
    }

    private void processAdminData(DataSnapshot dataSnapshot) {
        adminList = new ArrayList<>();

        // Each child of the Admin node is mapped to an Admin object; the child keys themselves are
        // not kept.
        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
            Admin admin = dsp.getValue(Admin.class);
            adminList.add(admin);
        }

        // Subscribers learn that the list is ready only through this event, so isAdminAcc should
        // be called after it.
        eventManager.post(new AdminListEvent());
    }

    public boolean isAdminAcc() {
        boolean isAdmin = false;
        // Linear scan comparing user ids; adminList is null until the first snapshot, and an Admin
        // entry with a null user id would throw at equals.
        for (Admin admin : adminList) {
            if (admin.getUserId().equals(getAuth().getUserId())) {
                isAdmin = true;
                break;
            }
        }

        return isAdmin;
    }

}
