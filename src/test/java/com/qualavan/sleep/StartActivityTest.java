/*
 * Tests StartActivity, the launch screen. With no product document it opens MainActivity after
 * 3500 ms, leaving it early opens nothing, and a second launch over a running task just finishes.
 * When writeProductDocument has written settings, it opens MainActivity as soon as GlobalProduct
 * holds them and caches them in SharedPreferences. A VIEW link's ~channel value is stored as
 * adChannel in the default preferences, while an empty value stores nothing.
 */
package com.qualavan.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.qualavan.sleep.app.GlobalProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launch, remote product settings, link attribution. */
public class StartActivityTest extends SleepTestBase {

    /**
     * The package's launch intent, naming StartActivity, as a tap on the app icon would send.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launchWithoutProductDataOpensMainAfter3500ms() throws Exception {
        StartActivity start = open(launcher());
        // The 100 ms idle in open plus 3300 ms gives 3400 ms with nothing started, and 200 ms more
        // crosses 3500 ms.
        idle(3300);
        assertNull(nextStarted());
        idle(200);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void leavingTheLaunchScreenBeforeTheFallbackOpensNothing() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        idle(1000);
        // Back press and destroy within the first second cancel the fallback, and 3000 ms more
        // passes the 3500 ms mark with nothing started.
        start.get().onBackPressed();
        start.pause().stop().destroy();
        idle(3000);
        assertNull(nextStarted());
    }

    @Test
    public void secondStartActivityOnARunningTaskJustCloses() throws Exception {
        // With another activity already open, the launch finishes at once and starts nothing, even
        // after 4 s.
        open(new Intent(app, SubscribeDetailsActivity.class));
        StartActivity start = open(launcher());
        assertTrue(start.isFinishing());
        idle(4000);
        assertNull(nextStarted());
    }

    @Test
    public void productDocumentIsReadCachedAndOpensMainAtOnce() throws Exception {
        // The info field is a JSON string nested in the document, keyed by the version number 3
        // and holding the option_3_desc setting.
        writeProductDocument("{\"version\": 3, \"info\": \"{\\\"3\\\": {\\\"option_3_desc\\\": \\\"Remote\\\"}}\"}");
        open(launcher());
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent, since nextStarted removes it from the queue.
        idleUntil(() -> (started[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(GlobalProduct.getDefault().isDataReady());
        assertEquals("Remote", GlobalProduct.getDefault().getString("option_3_desc", "default"));
        // Keys absent from the settings fall back to the given default.
        assertEquals("default", GlobalProduct.getDefault().getString("missing", "default"));
        // The worker thread saves the cache just after it posts the event.
        android.content.SharedPreferences cache = app.getSharedPreferences(app.getPackageName() + ".db", Context.MODE_PRIVATE);
        idleUntil(() -> cache.getString("data", "").contains("Remote"));
        assertTrue(cache.getString("data", ""), cache.getString("data", "").contains("Remote"));
    }

    @Test
    public void openingLinkStoresItsChannel() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qualavansleep://open?~channel=facebook"));
        link.setClass(app, StartActivity.class);
        open(link);
        // The key is waited for, as it may be stored after open returns.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("adChannel"));
        assertEquals("facebook", PreferenceManager.getDefaultSharedPreferences(app).getString("adChannel", null));
    }

    @Test
    public void linkWithoutChannelStoresNothing() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qualavansleep://open?~channel="));
        link.setClass(app, StartActivity.class);
        open(link);
        idle(500);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("adChannel"));
    }
}
