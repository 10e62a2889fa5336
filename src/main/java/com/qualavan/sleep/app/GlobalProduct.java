/*
 * Holds a key-value store as an in-memory JSONObject and persists it as a string under "data" in a
 * private preferences file. The constructor loads the saved JSON and then fetches a Firestore
 * document at once. On a background thread it parses that document's "info" field, picks the
 * sub-object for the version (or the version plus the device language), and replaces the whole
 * store with it. It then posts ProductEvent and saves. The typed put methods write into the store
 * and persist immediately, and the get methods read from it with defaults.
 */
package com.qualavan.sleep.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.qualavan.sleep.utils.SimpleEncryption;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalProduct {

    /**
     * This is null until init runs, so getDefault returns null before that.
     */
    private static GlobalProduct mDefault;

    private Context mContext;
    private SharedPreferences mPreferences;
    private JSONObject mJson;

    public static void init(Context context) {
        // Only the first call creates the instance, and contexts passed later are ignored.
        if (mDefault == null) {
            mDefault = new GlobalProduct(context);
        }
    }

    public static GlobalProduct getDefault() {
        return mDefault;
    }

    private GlobalProduct(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(mContext.getPackageName() + ".db", Context.MODE_PRIVATE);
        String json = mPreferences.getString("data", null);
        try {
            // A missing or empty saved string starts an empty store.
            if (TextUtils.isEmpty(json)) {
                mJson = new JSONObject();
                initDefault();
            } else {
                mJson = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The remote fetch runs on every construction, even when local data exists.
        load();
    }

    private void load() {
        update();
    }


    private void update() {
        FirebaseFirestore.getInstance().document("Andorid/Base")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(final Task<DocumentSnapshot> task) {
                        // On a failed fetch nothing is posted or saved, and the locally loaded
                        // store stays in use.
                        if (task.isSuccessful()) {
                            // Play services Task listeners run on the main thread by default, so
                            // decoding and parsing are moved off it.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        String decoded = "";
                                        DocumentSnapshot result = task.getResult();
                                        // The "version" number becomes the lookup key. If the
                                        // field is absent the Long is null and the key becomes
                                        // "null".
                                        String key = result.getLong("version") + "";
                                        String str = result.getString("info");
                                        // "info" may be plain JSON, Base64 JSON or encrypted Base64 JSON
                                        try {
                                            new JSONObject(str);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                // str is replaced only after the decoded text parses
                                                // as JSON, so the next attempt starts from the
                                                // original value.
                                                byte[] data = Base64.decode(str, Base64.DEFAULT);
                                                decoded = new String(data, "UTF-8");
                                                new JSONObject(decoded);
                                                str = decoded;
                                            } catch (Exception e1) {
                                                e.printStackTrace();
                                                try {
                                                    // The result of this last attempt is not checked
                                                    // here. If it is not JSON, the parse below throws
                                                    // and the store is left unchanged.
                                                    byte[] data = Base64.decode(SimpleEncryption.decryption(str), Base64.DEFAULT);
                                                    str = new String(data, "UTF-8");
                                                } catch (UnsupportedEncodingException e2) {
                                                    e2.printStackTrace();
                                                    str = decoded;
                                                }
                                            }
                                        }
                                        // For version 3 on a device whose language is "de", this
                                        // key is "3_de". It is used if the JSON has it, and
                                        // otherwise the plain "3" is used.
                                        String appendKey = key + "_" + Locale.getDefault().getLanguage().toLowerCase();
                                        JSONObject jsonObject = new JSONObject(str);
                                        if (jsonObject.has(appendKey)) {
                                            key = appendKey;
                                        }
                                        // The selected sub-object replaces the whole store, which
                                        // discards any values written earlier with the put
                                        // methods.
                                        mJson = jsonObject.getJSONObject(key);
                                        // The ready flag is set only after a sub-object was found
                                        // and applied, and it persists across launches.
                                        mPreferences.edit().putBoolean("dataReade", true).apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The event is posted and the store saved whether or not
                                    // parsing succeeded. With EventBus's default mode, subscribers
                                    // run on this background thread.
                                    EventBus.getDefault().post(new ProductEvent());
                                    saveToLocal();
                                }
                            }.start();
                        }
                    }
                });
    }

    private void saveToLocal() {
        // The whole object is serialized on each write, and apply() commits the change to disk
        // asynchronously.
        mPreferences.edit().putString("data", mJson.toString()).apply();
    }

    public boolean isDataReady() {
        return mPreferences.getBoolean("dataReade", false);
    }

    /**
     * Each put persists at once. A put made before the remote result arrives is lost when that
     * result replaces the store.
     */
    public void putString(String key, String value) {
        try {
            mJson.put(key, value);
            saveToLocal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            mJson.put(key, value);
            saveToLocal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putFloat(String key, float value) {
        try {
            mJson.put(key, value);
            saveToLocal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putInt(String key, int value) {
        try {
            mJson.put(key, value);
            saveToLocal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long value) {
        try {
            mJson.put(key, value);
            saveToLocal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putDouble(String key, double value) {
        try {
            mJson.put(key, value);
            saveToLocal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getString(String key, String defaultValue) {
        // The opt getters return the default when the key is absent or its value cannot be coerced
        // to the requested type.
        return mJson.optString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mJson.optBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mJson.optInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mJson.optLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        // JSONObject has no float accessor, so the value is read as a double and narrowed.
        return (float) mJson.optDouble(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return mJson.optDouble(key, defaultValue);
    }

    private void initDefault() {

    }

    /**
     * The event carries no data, so subscribers read the refreshed values back through the
     * getters.
     */
    public static class ProductEvent {

    }

}
