/*
 * Shared setup for the Robolectric tests. Before each test it points the app's static preference
 * holders at this test's SharedPreferences and replaces the ad insertion singleton. After each
 * test it releases the player and uses reflection to clear the other static singletons the tests
 * touch. The helpers idle and idleUntil move time forward by advancing the paused main looper in
 * 50 ms steps, sleeping briefly each step so the app's worker threads get real time. open,
 * openNext, nextStarted, shown and logged let tests start activities, find dialogs and read log
 * lines by tag.
 */
package com.qualavan.sleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.qualavan.sleep.ad.AdInsertPage;
import com.qualavan.sleep.ad.AdUnlockUtils;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.app.GlobalProduct;
import com.qualavan.sleep.pay.GoogleBillingHelper;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.utils.AppConfig;
import com.qualavan.sleep.utils.PreferencesUtil;
import com.qualavan.sleep.utils.RingtonePlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share. Robolectric keeps one class loader for all tests, so the app's process-wide
 * singletons are reset here as a new process would start them. Graphics are native, as in the
 * start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SleepTestBase {

    /**
     * The Robolectric application of the current test, set anew before each one.
     */
    protected Application app;

    @Before
    public void setUpProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames come at 60 Hz as the clock advances, as on a device.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Every data source given to a MediaPlayer is described as 30000 ms long with no
        // preparation delay, since ShadowMediaPlayer needs such info to accept a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Static preference fields are pointed at files of this test's application, so they do not
        // keep an earlier test's preferences.
        setStatic(AppConfig.class, "sPreferences", app.getSharedPreferences("configs", Context.MODE_PRIVATE));
        setStatic(PreferencesUtil.class, "Preferences", app.getSharedPreferences("app", Context.MODE_PRIVATE));
        setStatic(AdInsertPage.class, "sInstance", new AdInsertPage());
    }

    @After
    public void tearDownProcess() throws Exception {
        // The player is released before its singleton is dropped, so its media playback ends with
        // the test.
        RingtonePlayer.shareInstance().release();
        setStatic(RingtonePlayer.class, "Instance", null);
        // ActivityManager is replaced by a new instance reached through its declared constructor,
        // rather than set to null like the others.
        Constructor<ActivityManager> constructor = ActivityManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(ActivityManager.class, "sInstance", constructor.newInstance());
        setStatic(GlobalProduct.class, "mDefault", null);
        setStatic(PurchaseHelper.class, "sInstance", null);
        setStatic(GoogleBillingHelper.class, "SharedInstance", null);
        ((List<?>) getStatic(com.android.billingclient.api.BillingClient.class, "sStore")).clear();
        setStatic(com.google.android.gms.ads.MobileAds.class, "sRewardedVideoAd", null);
        com.google.android.gms.ads.MobileAds.setFill(true);
        setStatic(AdUnlockUtils.class, "mRewardVideo", null);
        setStatic(AdUnlockUtils.class, "sCallback", null);
        setStatic(AdUnlockUtils.class, "sHasRewarded", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // Glide is torn down and the product document is deleted, so the next test launches
        // without product data.
        Glide.tearDown();
        File document = new File("target/firestore/Andorid/Base.json");
        document.delete();
    }

    /** Runs the main looper as time passes, letting the app's worker threads run meanwhile. */
    protected static void idle(long ms) throws InterruptedException {
        // Each 50 ms step first sleeps 10 ms of real time, so 1000 ms takes 20 steps and about 200
        // ms of wall time. ms rounds up to a multiple of 50: for example, 120 runs three steps, or
        // 150 ms.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper as time passes until the condition holds, for 10 s at most. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds advances nothing.
        // 200 steps bound the wait to 10 s of looper time and about 8 s of sleep. On timeout it
        // returns quietly, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the activity the intent names, as Android's activity manager would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // The class is looked up from the intent's component, so the intent must name one. setup
        // runs create, start, resume and visible before the 100 ms idle.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Its first frames lay it out.
        idle(100);
        return activity;
    }

    protected Intent nextStarted() {
        // Removes and returns the oldest start request the application recorded, or null when none
        // is left, so each request can be read only once.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for. */
    protected <T extends Activity> T openNext() throws Exception {
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("the app started no activity");
        }
        return open(intent);
    }

    /**
     * Returns the first added fragment of the type, or null, so a dismissed dialog reads as null.
     */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Collects just the message texts ShadowLog holds for the tag, in logging order.
     */
    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Writes the server's product settings document, read by the Firestore stand-in. */
    protected static void writeProductDocument(String json) throws Exception {
        File document = new File("target/firestore/Andorid/Base.json");
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, and setAccessible lets
     * private static fields be written. Passing null clears a singleton.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
