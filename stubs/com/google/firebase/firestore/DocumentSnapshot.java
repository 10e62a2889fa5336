/*
 * Stand-in for Cloud Firestore, which is not served here: a small document store read from files.
 * The document "a/b" is the JSON file <folder>/a/b.json, the folder given by the system property
 * "sleep.firestore.dir" (default stubs/firestore).
 */
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {

    private final JSONObject mData;

    DocumentSnapshot(JSONObject data) {
        mData = data;
    }

    /** Null when the field is missing or not a number. */
    public Long getLong(String field) {
        Object value = mData.opt(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** Null when the field is missing or not a string. */
    public String getString(String field) {
        Object value = mData.opt(field);
        return value instanceof String ? (String) value : null;
    }
}
