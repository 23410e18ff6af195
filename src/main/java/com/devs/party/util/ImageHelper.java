package com.devs.party.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ImageHelper {

    public static StorageReference getStorageReference(){
        return FirebaseStorage
                .getInstance()
                .getReferenceFromUrl("gs://your-project-id.appspot.com");
    }

    /**
     * The argument is Base64 image data, not a URL, and is decoded straight to a bitmap.
     */
    public static Bitmap getBitmap(String imgUrl) {
        byte[] decodedString = Base64.decode(imgUrl, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static Bitmap getThumbneilBitmap(String imgUrl) {
        Bitmap bitmap = getBitmap(imgUrl);
        // Center-crops and scales the decoded bitmap to 600 by 600 pixels.
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, 600, 600);
        return thumbImage == null ? null : thumbImage;
    }
}
