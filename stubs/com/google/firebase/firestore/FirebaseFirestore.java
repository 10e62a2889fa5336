/*
 * Stand-in for Cloud Firestore, which is not served here: a small document store read from files.
 * The document "a/b" is the JSON file <folder>/a/b.json, the folder given by the system property
 * "sleep.firestore.dir" (default stubs/firestore).
 */
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {

    private static final FirebaseFirestore sInstance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public DocumentReference document(String path) {
        String folder = System.getProperty("sleep.firestore.dir", "stubs/firestore");
        return new DocumentReference(new File(folder, path + ".json"));
    }
}
