/*
 * Tests a joined fest's photo feed, posting a photo from it, deleting a photo and the full-screen
 * viewer's download. joinedFest signs Ann in, saves one fest and links her to it. Ann owns the
 * fest when no organiser is given, and that decides whether delete buttons show. feed then opens
 * the list and taps its first row. Stored pictures are checked through their download URLs with
 * served, and posting is followed through the notifications it raises.
 */
package com.devs.party;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.devs.party.activity.DisplayImageActivity;
import com.devs.party.activity.FestDetailActivity;
import com.devs.party.activity.PostPhotoActivity;
import com.devs.party.domain.Fest;
import com.devs.party.domain.FestDetail;
import com.devs.party.util.ImageHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 9: a fest's photo feed, posting a photo, deleting one and viewing and downloading
 * one full screen.
 */
public class PhotoJobsTest extends AppTestCase {

    /**
     * Set by joinedFest and null until it runs, so each test calls that first.
     */
    private String ann;

    /**
     * Ann is signed in and has joined a fest; she organises it when organiser is null.
     */
    private Fest joinedFest(String organiser) {
        ann = signedIn("ann@example.com");
        // Passing null makes Ann the fest's owner; any other value makes her a guest.
        Fest fest = savedFest("CODE1", "Spring", organiser == null ? ann : organiser, "2027-2-14", "21-5");
        link(ann, fest.getId());
        return fest;
    }

    /**
     * Opens the fest list, then the feed of its first fest.
     */
    private ActivityController<?> feed() throws Exception {
        // Needs at least one listed fest; with none, get(0) throws.
        ActivityController<?> fests = launch();
        rows((RecyclerView) view(fests, R.id.recycler_fest)).get(0).performClick();
        ActivityController<?> feed = follow(fests);
        assertTrue(feed.get() instanceof FestDetailActivity);
        return feed;
    }

    /**
     * The feed's list reuses the recycler_fest id that the fest list uses.
     */
    private static List<View> photos(ActivityController<?> feed) {
        return rows((RecyclerView) view(feed, R.id.recycler_fest));
    }

    private static String title(Notification notification) {
        // The title is read from the notification's extras, where Notification.EXTRA_TITLE keeps
        // it.
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always returns the first of the manager's notifications; the posting test reads two
        // different titles from it in turn.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void feedShowsThePhotosWithCommentsAndNoDeleteButtonToAGuest() throws Exception {
        Fest fest = joinedFest("org");
        // The organiser's photo is saved first and Ann's second, and the feed keeps that order.
        savedPhoto(fest, "org", "Welcome", "https://example.com/1.jpg");
        savedPhoto(fest, ann, "Me too", "https://example.com/2.jpg");

        List<View> photos = photos(feed());

        assertEquals(2, photos.size());
        assertEquals("Welcome", ((TextView) photos.get(0).findViewById(R.id.fest_comment)).getText().toString());
        assertEquals("Me too", ((TextView) photos.get(1).findViewById(R.id.fest_comment)).getText().toString());
        // Even Ann's own photo shows no delete button, because she is not the fest's owner.
        assertEquals(View.GONE, photos.get(1).findViewById(R.id.delete_post).getVisibility());
    }

    @Test
    public void anEmptyFeedShowsTheEmptyTextAndTheOwnerSeesDeleteButtons() throws Exception {
        // Ann owns this fest, so every photo in its feed gets a visible delete button.
        Fest own = joinedFest(null);
        ActivityController<?> feed = feed();
        assertTrue(photos(feed).isEmpty());
        assertEquals(app.getString(R.string.empty_fest), ((TextView) view(feed, R.id.reason_empty)).getText().toString());

        // A photo saved after the feed opened arrives through the live listener once the looper
        // idles.
        savedPhoto(own, "bob", "Hi", "https://example.com/1.jpg");
        idle();

        assertEquals(View.VISIBLE, photos(feed).get(0).findViewById(R.id.delete_post).getVisibility());
    }

    /**
     * Opens the post screen from the feed's button and its snackbar action.
     */
    private ActivityController<?> postScreen(ActivityController<?> feed) throws Exception {
        // The floating button shows a snackbar; idle lets it appear, and its action then opens the
        // post screen.
        view(feed, R.id.fab).performClick();
        idle();
        feed.get().findViewById(android.support.design.R.id.snackbar_action).performClick();
        ActivityController<?> post = follow(feed);
        assertTrue(post.get() instanceof PostPhotoActivity);
        return post;
    }

    @Test
    public void postingAPhotoStoresItNotifiesAndTheFeedShowsIt() throws Exception {
        Fest fest = joinedFest("org");
        ActivityController<?> feed = feed();
        ActivityController<?> post = postScreen(feed);

        // The post screen's picker asks for a camera capture, so that is the action whose handler
        // answers.
        takePicture(post, R.id.image, MediaStore.ACTION_IMAGE_CAPTURE);
        ((EditText) view(post, R.id.fest_comment)).setText("Great night");
        view(post, R.id.post).performClick();
        // "Thanks !" is checked before idle, so it is raised on the click itself, before the
        // upload's work on the looper runs.
        assertEquals("Thanks !", title(notification()));
        idle();

        List<FestDetail> stored = stored("FestDetail", FestDetail.class);
        assertEquals(1, stored.size());
        assertEquals("Great night", stored.get(0).getPhotoComment());
        assertEquals(ann, stored.get(0).getUserId());
        // The stored picture must match the bytes that the camera handler returned.
        assertArrayEquals(PICTURE, served(stored.get(0).getPhotoUrl()));
        Notification ready = notification();
        assertEquals("Your post is Ready !", title(ready));
        // The notification's contentIntent holds more than one intent, and the one at index 1
        // opens the feed with the posted fest.
        Intent opens = shadowOf(ready.contentIntent).getSavedIntents()[1];
        assertEquals(FestDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("CODE1", ((Fest) opens.getSerializableExtra(FestDetailActivity.FEST)).getId());
        // Returning to the feed shows the new post at the top.
        back(post, feed);
        assertEquals("Great night", ((TextView) photos(feed).get(0).findViewById(R.id.fest_comment)).getText().toString());
    }

    @Test
    public void postingAsksForTheCameraAgainWaitsForAPictureAndSaysWhenTheUploadFails() throws Exception {
        joinedFest("org");
        ActivityController<?> post = postScreen(feed());
        // With the rationale flag set, tapping the picture requests CAMERA and shows the
        // camera_rationale toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        view(post, R.id.image).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(post.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(app.getString(R.string.camera_rationale), ShadowToast.getTextOfLatestToast());

        ((PostPhotoActivity) post.get()).onActivityResult(1, Activity.RESULT_OK, new Intent());
        view(post, R.id.post).performClick();
        assertFalse(post.get().isFinishing());

        File picture = takePicture(post, R.id.image, MediaStore.ACTION_IMAGE_CAPTURE);
        // A read failure during the upload raises the "Sorry !" notification and stores no photo
        // row.
        connectionDropsWhileUploading(picture);
        view(post, R.id.post).performClick();
        idle();

        assertEquals("Sorry !", title(notification()));
        assertTrue(stored("FestDetail", FestDetail.class).isEmpty());
    }

    /**
     * A photo that user posted to fest, its picture stored as the app stores it.
     */
    private static FestDetail postedPhoto(Fest fest, String userId) {
        // The row is saved first so its push key exists. The picture is then uploaded under
        // "Image/<id>/Image<id>", and the row is rewritten with the picture's download URL.
        FestDetail photo = savedPhoto(fest, userId, "Hi", null);
        Task<UploadTask.TaskSnapshot> upload = ImageHelper.getStorageReference().child("Image/" + photo.getPhotoId())
                .child("Image" + photo.getPhotoId()).putStream(new ByteArrayInputStream(PICTURE));
        photo.setPhotoUrl(upload.getResult().getDownloadUrl().toString());
        database("FestDetail").child(photo.getOwnId()).setValue(photo);
        return photo;
    }

    @Test
    public void theOwnerDeletesAPhotoAndItsStoredFile() throws Exception {
        Fest fest = joinedFest(null);
        // Bob's photo in a fest that Ann owns, so her feed shows its delete button.
        String url = postedPhoto(fest, "bob").getPhotoUrl();
        assertArrayEquals(PICTURE, served(url));
        ActivityController<?> feed = feed();

        photos(feed).get(0).findViewById(R.id.delete_post).performClick();
        idle();

        // After delete, the download URL answers 404, the row is gone and the feed shows its empty
        // view.
        assertNull(served(url));
        assertTrue(stored("FestDetail", FestDetail.class).isEmpty());
        assertTrue(photos(feed).isEmpty());
        assertEquals(View.VISIBLE, view(feed, R.id.empty).getVisibility());
    }

    @Test
    public void aPhotoOpensFullScreenAndDownloadsIntoMyFestFiles() throws Exception {
        Fest fest = joinedFest("org");
        String url = postedPhoto(fest, "bob").getPhotoUrl();
        ActivityController<?> feed = feed();

        photos(feed).get(0).findViewById(R.id.posted_image).performClick();
        ActivityController<?> full = follow(feed);
        assertTrue(full.get() instanceof DisplayImageActivity);
        assertEquals(url, full.get().getIntent().getStringExtra(DisplayImageActivity.PHOTO_IMAGE));
        // The colour at pixel (24, 24) of the decoded picture is the reference value for the shown
        // image.
        int purple = BitmapFactory.decodeByteArray(PICTURE, 0, PICTURE.length).getPixel(24, 24);
        ImageView shown = view(full, R.id.posted_image);
        // The image loads off the main thread, so waitFor polls until the shown bitmap has the
        // same pixel.
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(24, 24) == purple);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With the rationale flag set, the first tap asks for storage permission and queues no
        // download.
        view(full, R.id.download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(full.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(app.getString(R.string.storage_rationale), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission through the result starts the download: one request for the
        // photo's URL into a "MyFest Files" folder.
        full.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        // Downloading leaves the stored picture in place.
        assertArrayEquals(PICTURE, served(url));
        assertTrue(shadowOf(request).getDestination().getPath().contains("/MyFest Files/"));
    }
}
