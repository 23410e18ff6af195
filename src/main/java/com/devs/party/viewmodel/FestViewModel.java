/*
 * Reads and writes fest data in the Firebase Realtime Database and reports every outcome as an
 * event posted to this instance's EventManager, never as a return value. Fest lists come from the
 * Fest node directly for admins, or through the user's UserFest link rows for other users. Joining
 * checks those link rows before writing a new one. A photo post uploads the image to Storage first
 * and then writes a FestDetail row, whose keys later let deletePhotoFromFest remove both the file
 * and the row. Most reads use live listeners, so their events are posted again on every later
 * change to the data.
 */
package com.devs.party.viewmodel;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.devs.party.MyFestApplication;
import com.devs.party.domain.Fest;
import com.devs.party.domain.FestDetail;
import com.devs.party.domain.UserFest;
import com.devs.party.event.EventManager;
import com.devs.party.event.Subscriber;
import com.devs.party.event.customevents.AlreadyConnectToFestEvent;
import com.devs.party.event.customevents.CommentAddedEvent;
import com.devs.party.event.customevents.ConnectToFestEvent;
import com.devs.party.event.customevents.FestCompleteDetailEvent;
import com.devs.party.event.customevents.FestExistsEvent;
import com.devs.party.event.customevents.FestNotExistsEvent;
import com.devs.party.event.customevents.FetchFestCompleteEvent;
import com.devs.party.event.customevents.MyFestDetailEvent;
import com.devs.party.util.ImageHelper;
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

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class FestViewModel implements Subscriber {

    /**
     * Every event this class produces is posted through this field, which each instance creates
     * for itself.
     */
    protected EventManager eventManager = new EventManager();
    Context context;

    /**
     * Set only by the three-argument constructor; savePhotoInFest passes it to the ready
     * notification, so it is null there when another constructor was used.
     */
    Fest workingFest;
    private Object myOwnFests;

    public FestViewModel(){ }

    /**
     * The context is needed by savePhotoInFest to open the chosen image through the content
     * resolver.
     */
    public FestViewModel(Context context){
        this.context = context;
    }

    public FestViewModel(Context context, Fest workingFest){
        this.context = context;
        this.workingFest = workingFest;
    }
    /*Obtain fest information.*/
    public void getMyFests(){
        // Used for non-admins: each change to the user's link rows reruns processData, which fans
        // out to one Fest read per link.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                 processData(dataSnapshot);
             }

            // A cancelled query still ends the wait, as an empty list.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                eventManager.post(new FetchFestCompleteEvent(new ArrayList<Fest>()));
             }
        };

        // Used for admins: each change anywhere under Fest posts the full list at once.
        ValueEventListener processFestListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                processFestData(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                eventManager.post(new FetchFestCompleteEvent(new ArrayList<Fest>()));
            }
        };

        // Both branches attach live listeners that are never removed, so each call adds another
        // listener and more events will follow later changes.
        if(MyFestApplication.getInstance().isAdminAcc()){
            MyFestApplication.getInstance()
                    .getDatabase()
                    .getReference()
                    .child("Fest")
                    .addValueEventListener(processFestListener);
        }
        else{
            MyFestApplication.getInstance()
                    .getDatabase()
                    .getReference()
                    .child("UserFest")
                    .orderByChild("userId")
                    .equalTo(MyFestApplication.getInstance().getAuth().getUserId())
                    .addValueEventListener(postListener);
        }
    }

    /**
     * Fans out one Fest read per link row, and each read posts its own FetchFestCompleteEvent. For
     * example, a user linked to two fests gets two events, each holding the fests matching one
     * festId, rather than a single list of two.
     */
    private void processData(DataSnapshot dataSnapshot){
        boolean found = false;
        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
            found = true;
            UserFest userFest = dsp.getValue(UserFest.class);
            getFestByUser(userFest);
        }
        // With no link rows, no Fest read is started, so an empty list is posted here to end the
        // view's wait.
        if(!found)
            eventManager.post(new FetchFestCompleteEvent(new ArrayList<Fest>()));
    }

    /**
     * Reads the Fest whose id field equals the link's festId and posts whatever matches.
     */
    private void getFestByUser(UserFest userFest){
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                processFestData(dataSnapshot);
            }

            // A cancelled read posts nothing, so that fest just never appears among the results.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        MyFestApplication.getInstance()
                .getDatabase()
                .getReference()
                .child("Fest")
                .orderByChild("id")
                .equalTo(userFest.getFestId())
                // Read once: processData runs again on every change to the user's links, and a
                // live listener here would be added each time and never removed.
                .addListenerForSingleValueEvent(postListener);
    }

    /**
     * Builds the list in snapshot order and posts it as one event; an empty snapshot posts an
     * empty list.
     */
    private void processFestData(DataSnapshot dataSnapshot){
        ArrayList<Fest> lst = new ArrayList<Fest>();
        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
            Fest fest = dsp.getValue(Fest.class);
            lst.add(fest);
        }
        eventManager.post(new FetchFestCompleteEvent(lst));
    }

    /**
     * Same conversion as processFestData, but posted as MyFestDetailEvent for getMyOwnFests.
     */
    private void processMyFestData(DataSnapshot dataSnapshot){
        ArrayList<Fest> lst = new ArrayList<Fest>();
        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
            Fest fest = dsp.getValue(Fest.class);
            lst.add(fest);
        }
        eventManager.post(new MyFestDetailEvent(lst));
    }
    /*Check the fest by user who joins*/
    public void checkFestByCode(final String code){
        // The code counts as valid when at least one Fest child has an id equal to it; the loop
        // only tests whether any child exists.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean festExists = false;
                for (DataSnapshot festSnap : dataSnapshot.getChildren()) {
                    festExists = true;
                }

                if(festExists){
                    eventManager.post(new FestExistsEvent());
                }
                else{
                    eventManager.post(new FestNotExistsEvent());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // A live listener, so the exists or not-exists event is posted again whenever matching
        // fests change.
        MyFestApplication.getInstance()
                .getDatabase()
                .getReference()
                .child("Fest")
                .orderByChild("id")
                .equalTo(code)
                .addValueEventListener(postListener);
    }

    /*join this festival*/
    public void connectToFest(final String festId){
        // Looks through only the signed-in user's link rows, read once by the query below.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An existing link means this user already has a UserFest row carrying this
                // festId.
                boolean alreadyConnected = false;
                for (DataSnapshot festSnap : dataSnapshot.getChildren()) {
                    UserFest link = festSnap.getValue(UserFest.class);
                    // TextUtils.equals also matches when both ids are null.
                    if(TextUtils.equals(link.getFestId(), festId))
                        alreadyConnected = true;
                }
                if(!alreadyConnected){
                    // No link matched, so a new row is written under a fresh push key.
                    UserFest userFest = new UserFest();
                    userFest.setUserId(MyFestApplication.getInstance().getAuth().getUserId());
                    userFest.setFestId(festId);
                    DatabaseReference festRef = MyFestApplication
                            .getInstance()
                            .getDatabase()
                            .getReference("UserFest");
                    festRef
                            .push()
                            .setValue(userFest)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // A failed write posts nothing, so the view gets neither a
                                    // connect event nor an already-connected event.
                                    if (task.isSuccessful()) {
                                        eventManager.post(new ConnectToFestEvent());
                                    }
                                }
                            });
                }
                else{
                    eventManager.post(new AlreadyConnectToFestEvent());
                }
            }

            // A cancelled read also posts nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        MyFestApplication.getInstance()
                .getDatabase()
                .getReference()
                .child("UserFest")
                .orderByChild("userId")
                .equalTo(MyFestApplication.getInstance().getAuth().getUserId())
                // Read once: a live listener would link the user to this fest again each time
                // their links change.
                .addListenerForSingleValueEvent(postListener);
    }

    /*This method retrive information from db*/
    public void getFest(String festId){
        // Each change to this fest's FestDetail rows posts the whole list again, always with
        // isUpdate false.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                processFestDetail(dataSnapshot, false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Selects FestDetail rows whose festId field equals the given id.
        MyFestApplication.getInstance()
                .getDatabase()
                .getReference()
                .child("FestDetail")
                .orderByChild("festId")
                .equalTo(festId)
                .addValueEventListener(postListener);
    }

    /**
     * Converts each child to a FestDetail in snapshot order and posts the list with the caller's
     * flag.
     */
    private void processFestDetail(DataSnapshot dataSnapshot, boolean isUpdate){
        ArrayList<FestDetail> lst = new ArrayList<FestDetail>();
        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
            FestDetail festDetail = dsp.getValue(FestDetail.class);
            lst.add(festDetail);
        }
        eventManager.post(new FestCompleteDetailEvent(lst, isUpdate));
    }
    /*push picture to current festival*/
    public void savePhotoInFest(final FestDetail detail, String imageUri){
        // The user is told straight away, before the upload has even started.
        MyFestApplication.getInstance()
                .sendNotification("Thanks !", "Your photo is going to be ready soon !", false, null);
        // push().getKey() only makes a unique key and writes nothing; the key becomes both the
        // photoId and part of the storage path Image/<key>/Image<key>, which deletePhotoFromFest
        // rebuilds.
        String key = MyFestApplication.getInstance().getDatabase().getReference().child("FestDetail").push().getKey();
        StorageReference imageReference = ImageHelper.getStorageReference().child("Image/" + key);

        Uri uri=Uri.parse(imageUri);
        try {
            // openInputStream throws FileNotFoundException when the URI cannot be opened, which is
            // caught below and reported as not posted.
            InputStream stream = context.getContentResolver().openInputStream(uri);
            UploadTask uploadTask = imageReference.child("Image" + key).putStream(stream);
            uploadTask
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            notifyNotPosted();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The row is written only after the upload succeeds, so it always
                            // holds the file's download URL.
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            detail.setPhotoId(key);
                            detail.setPhotoUrl(downloadUrl.toString());

                            DatabaseReference festRef = MyFestApplication
                                    .getInstance()
                                    .getDatabase()
                                    .getReference("FestDetail");
                            // A second push key names the database row and is stored as ownId, so
                            // deleteItemById can find this row later by querying ownId.
                            String rowKey = festRef.push().getKey();
                            detail.setOwnId(rowKey);
                            festRef
                                    .child(rowKey)
                                    .setValue(detail)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Runs on completion; a failed write tells the user
                                            // that the photo was not posted.
                                            if (!task.isSuccessful()) {
                                                notifyNotPosted();
                                                return;
                                            }
                                            // Only a successful row write leads to the ready
                                            // notification and CommentAddedEvent.
                                            MyFestApplication.getInstance().sendNotification("Your post is Ready !", "Go and check your post !", true, workingFest);
                                            eventManager.post(new CommentAddedEvent(detail.getFestId()));
                                        }
                                    });
                        }
                    });
        } catch (FileNotFoundException e) {
            // Nothing was uploaded or written on this path, so the user only gets the failure
            // notice.
            e.printStackTrace();
            notifyNotPosted();
        }
    }

    /**
     * Shared by the three failure paths: a failed upload, a failed row write and an unreadable
     * image.
     */
    private void notifyNotPosted() {
        MyFestApplication.getInstance().sendNotification("Sorry !", "Your photo could not be posted. Try again.", false, null);
    }

    /*delete a photo from the fest, then its database row*/
    public void deletePhotoFromFest(final String ownId, String photoId){
        // Rebuilds the path savePhotoInFest used, Image/<photoId>/Image<photoId>.
        StorageReference imageReference = ImageHelper.getStorageReference().child("Image/" + photoId);

        imageReference
                .child("Image" + photoId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // File deleted successfully
                        deleteItemById(ownId);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // Both outcomes call deleteItemById, so the row is removed whether or not the
                    // file was deleted.
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // The file is missing or could not be deleted; the row goes all the same.
                        deleteItemById(ownId);
                    }
                });
    }

    /**
     * Reads once every FestDetail row whose ownId equals rowId and removes each one; zero matches
     * or a cancelled read removes nothing.
     */
    private void deleteItemById(String rowId){
        Query rowQuery = MyFestApplication
                .getInstance()
                .getDatabase()
                .getReference()
                .child("FestDetail").orderByChild("ownId").equalTo(rowId);

        rowQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot rowSnapshot: dataSnapshot.getChildren()) {
                    rowSnapshot.getRef().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Starts a live query for fests whose userId equals the signed-in user's; each change posts
     * them as MyFestDetailEvent through processMyFestData.
     */
    public Object getMyOwnFests() {
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                processMyFestData(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        MyFestApplication.getInstance()
                .getDatabase()
                .getReference()
                .child("Fest")
                .orderByChild("userId")
                .equalTo(MyFestApplication.getInstance().getAuth().getUserId())
                .addValueEventListener(postListener);

        // The query results arrive only through that event, not through this return value.
        return this.myOwnFests;
    }
}
