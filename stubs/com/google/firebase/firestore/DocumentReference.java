/*
 * Stand-in for Cloud Firestore, which is not served here: a small document store read from files.
 * The document "a/b" is the JSON file <folder>/a/b.json, the folder given by the system property
 * "sleep.firestore.dir" (default stubs/firestore).
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentReference {

    private final File mFile;

    DocumentReference(File file) {
        mFile = file;
    }

    /** Reads the document on the main looper; a missing or unreadable file fails the task. */
    public Task<DocumentSnapshot> get() {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8);
                    source.setResult(new DocumentSnapshot(new JSONObject(text)));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
