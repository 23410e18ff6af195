/*
 * Stand-in for Firebase Storage (not served by any registry reachable here): keeps each stored
 * object as a file under this machine's temporary folder, one folder a bucket.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Takes a bucket's address, such as gs://your-project-id.appspot.com.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a storage bucket address: " + fullUrl);
        }
        return new StorageReference(new File(root, fullUrl.substring("gs://".length()).replace("/", "")));
    }
}
