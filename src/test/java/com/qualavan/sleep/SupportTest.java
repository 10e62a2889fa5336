/*
 * Checks the support pieces the screens use: ActivityManager's top-activity tracking and start
 * flags, AppConfig's timer-delay list, the preference, resource and SimpleEncryption helpers,
 * BaseDialog's deferred dismiss callbacks, ClipContentFrameLayout's rounded clipping, and
 * CustomFragment's layout. Tests that need a window first open SubscribeDetailsActivity. They then
 * let the main looper run with idle, so that posted work takes effect before the assertions. Most
 * checks go through the app's own singletons and preferences rather than new instances.
 */
package com.qualavan.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.utils.AppConfig;
import com.qualavan.sleep.utils.PreferencesUtil;
import com.qualavan.sleep.utils.ResourceUtils;
import com.qualavan.sleep.utils.SimpleEncryption;
import com.qualavan.sleep.widget.BaseDialog;
import com.qualavan.sleep.widget.ClipContentFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The support code the screens rest on. */
public class SupportTest extends SleepTestBase {

    /**
     * One minute in milliseconds, the unit AppConfig's timer delays are compared in; 15 * MINUTE
     * is 900000.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void activityManagerTracksTheTopActivityAndStartsFromTheApp() throws Exception {
        ActivityManager manager = ActivityManager.shareInstance();
        // No activity is built yet, so the intent must carry FLAG_ACTIVITY_NEW_TASK, which Android
        // requires for a start from a non-activity context.
        ActivityManager.shareInstance().startActivity(SubscribeDetailsActivity.class, null);
        Intent fromApp = nextStarted();
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // setup() runs create, start and resume, so second, resumed last, is expected to be the
        // top.
        ActivityController<SubscribeDetailsActivity> first = Robolectric.buildActivity(SubscribeDetailsActivity.class).setup();
        ActivityController<SetTimerActivity> second = Robolectric.buildActivity(SetTimerActivity.class).setup();
        assertTrue(manager.getTopActivity() == second.get());
        // Pausing and resuming first makes it the latest resumed and so the top again. The count
        // stays 2, so a resume adds no duplicate entry.
        first.pause().resume();
        assertTrue(manager.getTopActivity() == first.get());
        assertEquals(2, manager.getActivities().size());
        // Destroying first removes it and the top falls back to second. A start made now comes
        // from an activity, so NEW_TASK is expected to be absent.
        first.pause().stop().destroy();
        assertTrue(manager.getTopActivity() == second.get());
        manager.startActivity(PayActivity.class, null);
        assertEquals(0, nextStarted().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void timerListIsReseededKeepsNoDuplicatesAndRemovesTheFirstMatch() {
        // The defaults are four delays: 15, 30, 45 and 60 minutes, in that order.
        assertEquals(List.of(15 * MINUTE, 30 * MINUTE, 45 * MINUTE, 60 * MINUTE), AppConfig.getTimerDelayList());
        // Adding 30 minutes, already present, leaves four entries; 90 minutes is new, which gives
        // five.
        AppConfig.addTimerDelay(30 * MINUTE);
        AppConfig.addTimerDelay(90 * MINUTE);
        assertEquals(5, AppConfig.getTimerDelayList().size());
        // Removing 30 minutes takes out its single entry and keeps the rest in order, with 90 at
        // the end.
        AppConfig.removeTimerDelay(30 * MINUTE);
        assertEquals(List.of(15 * MINUTE, 45 * MINUTE, 60 * MINUTE, 90 * MINUTE), AppConfig.getTimerDelayList());
        // Removing every entry is expected to leave the list reseeded with four entries, and the
        // current delay back at the first default, 15 minutes.
        for (Long delay : AppConfig.getTimerDelayList()) {
            AppConfig.removeTimerDelay(delay);
        }
        assertEquals(4, AppConfig.getTimerDelayList().size());
        assertEquals(15 * MINUTE, AppConfig.getTimerDelay());
    }

    @Test
    public void preferencesResourcesAndEncoding() {
        // An empty string and a false boolean both count as absent for the has checks; only a
        // non-empty string or true counts as present.
        PreferencesUtil.putString("empty", "");
        assertFalse(PreferencesUtil.hasString("empty"));
        PreferencesUtil.putString("name", "x");
        assertTrue(PreferencesUtil.hasString("name"));
        PreferencesUtil.putBoolean("off", false);
        assertFalse(PreferencesUtil.hasBoolean("off"));

        // dip2px rounds half up: at density 1.5, 10 dp gives (int) (15 + 0.5) = 15.
        assertEquals((int) (10 * app.getResources().getDisplayMetrics().density + 0.5f), ResourceUtils.dip2px(10));
        assertEquals(R.drawable.img_music_1, ResourceUtils.getResourcesFromName("img_music_1"));
        // An unknown name yields an id that getString turns into an empty string rather than an
        // exception.
        assertEquals("", ResourceUtils.getString(ResourceUtils.getStringFromName("no_such_string")));
        // set_timer_03 formats hours and minutes: 1 and 5 give "1 h 5 min".
        assertEquals("1 h 5 min", ResourceUtils.getString(R.string.set_timer_03, 1, 5));

        // Quotes and a non-ASCII character check that encode hides the plain content and that
        // decryption returns it unchanged.
        String text = "{\"Version\": 20, \"zZ\": \"héllo\"}";
        String encoded = SimpleEncryption.encode(text);
        assertFalse(encoded.contains("Version"));
        assertEquals(text, SimpleEncryption.decryption(encoded));
    }

    @Test
    public void baseDialogClosesAfterResumeAndTellsItsListenersInOrder() throws Exception {
        FragmentActivity activity = open(new Intent(app, SubscribeDetailsActivity.class));
        List<String> calls = new ArrayList<>();
        BaseDialog dialog = new BaseDialog(R.layout.dialog_progress_loading);
        dialog.addOnDismissListener(d -> calls.add("first"));
        // A null listener is accepted and then skipped when the listeners are called.
        dialog.addOnDismissListener(null);
        dialog.addOnDismissListener(d -> calls.add("second"));
        assertTrue(dialog.show());
        // close does not notify at once. The listeners run only after the looper has run, in the
        // order they were added.
        dialog.close();
        assertEquals(List.of(), calls);
        idle(100);
        assertEquals(List.of("first", "second"), calls);
        // After the close the dialog is no longer found on the activity. Showing with a null
        // activity returns false instead of throwing.
        assertNull(shown(activity, BaseDialog.class));
        assertFalse(dialog.show((android.app.Activity) null, ""));
    }

    @Test
    public void clipLayoutClipsItsContentToRoundedCorners() {
        // The layout is measured and laid out by hand at 100 dp square, with no window, and then
        // drawn into a bitmap.
        ClipContentFrameLayout clip = new ClipContentFrameLayout(app);
        View content = new View(app);
        content.setBackgroundColor(Color.RED);
        clip.addView(content);
        int size = ResourceUtils.dip2px(100);
        clip.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        clip.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        clip.draw(new Canvas(bitmap));
        // The centre shows the red content, while pixel (1, 1) is transparent because it lies
        // outside the rounded corner.
        assertEquals(Color.RED, bitmap.getPixel(size / 2, size / 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        // A new radius shows at the next draw, with no new layout pass.
        clip.setRadius(0);
        clip.draw(new Canvas(bitmap));
        // With radius 0 nothing is clipped, so the corner pixel turns red.
        assertEquals(Color.RED, bitmap.getPixel(1, 1));
    }

    @Test
    public void customFragmentShowsItsLayout() throws Exception {
        FragmentActivity activity = open(new Intent(app, SubscribeDetailsActivity.class));
        // commitNow adds the fragment at once, so its view exists for the check that follows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CustomFragment()).commitNow();
        CustomFragment fragment = shown(activity, CustomFragment.class);
        // The fragment's root view is expected to be a TextView holding R.string.custom.
        assertEquals(app.getString(R.string.custom), ((TextView) fragment.getView()).getText().toString());
    }
}
