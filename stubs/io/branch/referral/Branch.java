/*
 * Stand-in for the Branch link attribution SDK (an ad service that works only against its own
 * servers): the session params are the query parameters of the link that opened the app.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch sInstance;

    public static synchronized Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static Branch getInstance() {
        return sInstance;
    }

    /** Answers on the main looper; no link, or one that is not hierarchical, gives no params. */
    public void initSession(final BranchReferralInitListener listener, final Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    if (data != null && data.isHierarchical()) {
                        for (String name : data.getQueryParameterNames()) {
                            params.put(name, data.getQueryParameter(name));
                        }
                    }
                } catch (JSONException e) {
                    listener.onInitFinished(null, new BranchError(e.getMessage()));
                    return;
                }
                listener.onInitFinished(params, null);
            }
        });
    }
}
