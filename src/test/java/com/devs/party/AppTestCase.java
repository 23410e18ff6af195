package com.devs.party;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.devs.party.activity.SplashActivity;
import com.devs.party.domain.Fest;
import com.devs.party.domain.FestDetail;
import com.devs.party.domain.UserFest;
import com.devs.party.event.EventManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a device would under Robolectric: screens open from the ones that start
 * them, the one left goes to the background, and the main looper runs between steps. The
 * stand-ins underneath are emptied after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected static final byte[] PICTURE = picture();

    private static byte[] picture() {
        try {
            return Files.readAllBytes(Paths.get("src/main/res/drawable/fest_logo.png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void emptyServices() throws Exception {
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(FirebaseAuth.class, "instance", null);
        Field subscribers = EventManager.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for work done off the main thread, such as the image loader's.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /**
     * An account that is signed in, as registering leaves it; answers its user id.
     */
    protected static String signedIn(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Starts the app from its launcher screen and follows it to the screen it opens.
     */
    protected ActivityController<?> launch() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        return follow(splash);
    }

    /**
     * Opens the screen that from started; from goes to the background.
     */
    protected ActivityController<? extends Activity> follow(ActivityController<?> from) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        from.pause();
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        from.stop();
        idle();
        return opened;
    }

    /**
     * Returns to the screen under one that closed.
     */
    protected static void back(ActivityController<?> closed, ActivityController<?> under) {
        assertTrue(closed.get().isFinishing());
        closed.pause();
        under.restart().resume();
        closed.stop().destroy();
        idle();
    }

    /**
     * Takes a picture as a device would: the picker's tap asks for the camera, the user allows
     * it, and the app that handles action answers with a picture file, which the screen loads.
     */
    protected File takePicture(ActivityController<?> screen, int pickerId, String action) throws Exception {
        ActivityInfo handler = new ActivityInfo();
        handler.packageName = "com.example.camera";
        handler.name = "Camera";
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = handler;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), resolved);
        ImageView picker = view(screen, pickerId);
        picker.performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(action, request.getAction());
        File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), PICTURE);
        shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> picker.getTag() != null);
        return picture;
    }

    /**
     * The connection drops while picture is uploaded: reading it for the upload fails.
     */
    protected void connectionDropsWhileUploading(File picture) {
        shadowOf(app.getContentResolver()).registerInputStream(Uri.fromFile(picture), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        });
    }

    protected static <T extends View> T view(ActivityController<?> screen, int id) {
        return (T) screen.get().findViewById(id);
    }

    /**
     * The rows a list shows once laid out.
     */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static DatabaseReference database(String node) {
        return MyFestApplication.getInstance().getDatabase().getReference(node);
    }

    /**
     * A fest as its paying organiser saved it: date and hour as the configuration screen stores
     * them (month zero-based).
     */
    protected static Fest savedFest(String code, String name, String ownerId, String date, String hour) {
        Fest fest = new Fest();
        fest.setId(code);
        fest.setFestName(name);
        fest.setFestOrganizer("Org " + name);
        fest.setUserId(ownerId);
        fest.setDate(date);
        fest.setHour(hour);
        fest.setGuests(50);
        DatabaseReference row = database("Fest").push();
        fest.setOwnId(row.getKey());
        row.setValue(fest);
        return fest;
    }

    protected static void link(String userId, String festId) {
        UserFest userFest = new UserFest();
        userFest.setUserId(userId);
        userFest.setFestId(festId);
        database("UserFest").push().setValue(userFest);
    }

    protected static FestDetail savedPhoto(Fest fest, String userId, String comment, String url) {
        FestDetail detail = new FestDetail();
        detail.setFestId(fest.getId());
        detail.setUserId(userId);
        detail.setPhotoComment(comment);
        detail.setPhotoUrl(url);
        DatabaseReference row = database("FestDetail").push();
        detail.setOwnId(row.getKey());
        detail.setPhotoId(row.getKey());
        row.setValue(detail);
        return detail;
    }

    /**
     * Every row stored under node, read back as the app reads them.
     */
    protected static <T> List<T> stored(String node, final Class<T> type) {
        final List<T> rows = new ArrayList<>();
        database(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot row : dataSnapshot.getChildren()) {
                    rows.add(row.getValue(type));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return rows;
    }

    /**
     * What a GET on a download URL answers: the stored bytes, or null when nothing is there.
     */
    protected static byte[] served(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        return bytes.toByteArray();
    }
}
