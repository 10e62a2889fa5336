/*
 * Checks AdUnlockUtils and AdInsertPage against ad loads, which MobileAds.setFill switches between
 * filled and unfilled. A shared callback records each result as a string in results, so each test
 * compares the full order of outcomes. Before each test SubscribeDetailsActivity is opened to host
 * the ads. idle then moves the main looper's clock, so that load retries, shows and closes run.
 */
package com.qualavan.sleep.ad;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.ads.MobileAds;
import com.qualavan.sleep.SleepTestBase;
import com.qualavan.sleep.SubscribeDetailsActivity;
import com.qualavan.sleep.utils.ResultCallback;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** AdUnlockUtils, and the retry rules of the interstitial and rewarded video under it. */
public class AdTest extends SleepTestBase {

    /**
     * Outcomes in call order: "success", or "failed " followed by the tag passed to onFailed.
     */
    private final List<String> results = new ArrayList<>();

    private final ResultCallback<Void> callback = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void result) {
            results.add("success");
        }

        @Override
        public void onFailed(int tag, Exception e) {
            results.add("failed " + tag);
        }
    };

    @Before
    public void openScreen() throws Exception {
        open(new Intent(app, SubscribeDetailsActivity.class));
    }

    @Test
    public void rewardedVideoUnlocksAndResumeRepeatsTheResultOnce() throws Exception {
        // With fill on, the rewarded video loads, shows and closes within 2 s, which gives one
        // success. Two later resumes add only one more success, so the last result is repeated
        // just once.
        AdUnlockUtils.unlock(callback);
        idle(2000);
        assertEquals(List.of("success"), results);
        AdUnlockUtils.activityOnResume();
        AdUnlockUtils.activityOnResume();
        assertEquals(List.of("success", "success"), results);
        // A second unlock: the screen resumes before the video closes, so there is no result yet.
        AdUnlockUtils.unlock(callback);
        AdUnlockUtils.activityOnResume();
        assertEquals(List.of("success", "success"), results);
        idle(2000);
        assertEquals(List.of("success", "success", "success"), results);
    }

    @Test
    public void noVideoAfterThreeLoadsFailsTheUnlock() throws Exception {
        // Without fill every load fails, and within 2.5 s the unlock reports tag -1. A resume then
        // repeats that failure once.
        MobileAds.setFill(false);
        AdUnlockUtils.unlock(callback);
        idle(2500);
        assertEquals(List.of("failed -1"), results);
        AdUnlockUtils.activityOnResume();
        assertEquals(List.of("failed -1", "failed -1"), results);
    }

    @Test
    public void interstitialUnlockSucceedsWithOrWithoutAnAd() throws Exception {
        // The interstitial unlock reports success both when no ad fills and when an ad is shown
        // and closed.
        MobileAds.setFill(false);
        AdUnlockUtils.unlockWithInsertAd(callback);
        idle(2000);
        assertEquals(List.of("success"), results);
        MobileAds.setFill(true);
        AdUnlockUtils.unlockWithInsertAd(callback);
        idle(2000);
        assertEquals(List.of("success", "success"), results);
    }

    @Test
    public void interstitialAnswersOnlyAShowRequestAndShowStartsANewRound() throws Exception {
        MobileAds.setFill(false);
        List<Boolean> shown = new ArrayList<>();
        AdInsertPage page = new AdInsertPage();
        // The page starts loading as soon as it is built, but the listener hears nothing until
        // show is called.
        page.setPlayCompleteListener(shown::add);
        idle(2000);
        assertEquals(List.of(), shown);
        // After show with no fill, false arrives between 1.2 s and 1.7 s, once the retries are
        // spent.
        page.show();
        idle(1200);
        assertEquals(List.of(), shown);
        idle(500);
        assertEquals(List.of(false), shown);
        MobileAds.setFill(true);
        // With fill on, true arrives between 0.6 s and 1.6 s, after the shown ad closes.
        page.show();
        idle(600);
        assertEquals(List.of(false), shown);
        idle(1000);
        assertEquals(List.of(false, true), shown);
        // The preload after the close fails all its retries: nobody asked, so nobody is told.
        MobileAds.setFill(false);
        idle(2000);
        assertEquals(List.of(false, true), shown);
    }
}
