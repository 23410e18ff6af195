/*
 * Static image helpers: one returns the root reference of the app's Firebase Storage bucket, and
 * the others decode a base64 string into a Bitmap, at full size or as a thumbnail.
 */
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

    public static Bitmap getBitmap(String base64Image) {
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static Bitmap getThumbnailBitmap(String base64Image) {
        Bitmap bitmap = getBitmap(base64Image);
        // extractThumbnail scales and centre-crops to exactly 600 by 600 pixels, so the edges of a
        // non-square image are lost.
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, 600, 600);
        return thumbImage;
    }
}
