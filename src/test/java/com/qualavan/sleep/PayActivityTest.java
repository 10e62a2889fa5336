/*
 * Checks the paywall, PayActivity, and the dialogs it opens when a user declines to buy. Texts
 * come from string resources unless GlobalProduct holds a setting under the same key. Each buy
 * button is checked through the BillingClient log line naming its product id, and some also
 * through a FirebaseAnalytics log entry. Declining leads from the paywall to PayDialog, which
 * counts down and gives way to AdDialog, and closing AdDialog finishes the activity.
 * UnlockAllDialog is shown over the paywall, and both of its buttons start the removead
 * subscription.
 */
package com.qualavan.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.sleep.app.GlobalProduct;

import org.junit.Test;

import java.time.Duration;

/** The paywall, its offer dialogs, and the button events. */
public class PayActivityTest extends SleepTestBase {

    private PayActivity openPaywall() throws Exception {
        return open(new Intent(app, PayActivity.class));
    }

    /**
     * Reads the text of a TextView on the paywall by id.
     */
    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void notBuyingLeadsThroughTheOfferAndTheVideoOut() throws Exception {
        PayActivity pay = openPaywall();
        RecyclerView carousel = pay.findViewById(R.id.recycler_view);
        // With no product settings written, texts fall back to resources: the carousel reports
        // 15000 items with pay_20 first, and some_id shows pay_03.
        assertEquals(15000, carousel.getAdapter().getItemCount());
        assertEquals(pay.getString(R.string.pay_20),
                ((TextView) carousel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals(pay.getString(R.string.pay_03), text(pay, R.id.some_id));
        assertTrue(pay.findViewById(R.id.textView2).isSelected());

        // Selecting linearLayout2 moves the selection away from textView2, and that changes what
        // the textView button buys: year1 here instead of the free1 seen in
        // buyButtonsLogTheirEvents.
        pay.findViewById(R.id.linearLayout2).performClick();
        assertTrue(pay.findViewById(R.id.linearLayout2).isSelected());
        assertFalse(pay.findViewById(R.id.textView2).isSelected());
        pay.findViewById(R.id.textView).performClick();
        // Billing is checked only after 500 ms of idling, once the flow has shown in the log. The
        // paywall stays open and shows PayDialog.
        idle(500);
        assertTrue(logged("BillingClient").contains("launchBillingFlow sleep.pay.year1"));
        PayDialog offer = shown(pay, PayDialog.class);
        assertNotNull(offer);
        assertFalse(pay.isFinishing());

        // In PayDialog, textView6 buys year2 and replaces the dialog with AdDialog. AdDialog's
        // textView11 then closes it, and 2 s later the paywall has finished.
        offer.getView().findViewById(R.id.textView6).performClick();
        idle(500);
        assertTrue(logged("BillingClient").contains("launchBillingFlow sleep.pay.year2"));
        assertNull(shown(pay, PayDialog.class));
        AdDialog video = shown(pay, AdDialog.class);
        video.getView().findViewById(R.id.textView11).performClick();
        idle(2000);
        assertNull(shown(pay, AdDialog.class));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void textsComeFromProductSettingsAndEmptyOptionHides() throws Exception {
        // Settings override the screen's texts: product_1_desc replaces some_id's text, and an
        // empty option_3_desc makes textView3 INVISIBLE rather than blank. try_for_free_desc keeps
        // its resource text pay_05.
        GlobalProduct.getDefault().putString("product_1_desc", "Remote yearly");
        GlobalProduct.getDefault().putString("option_3_desc", "");
        PayActivity pay = openPaywall();
        assertEquals("Remote yearly", text(pay, R.id.some_id));
        assertEquals(pay.getString(R.string.pay_05), text(pay, R.id.try_for_free_desc));
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.textView3).getVisibility());
        // textView22 opens SubscribeDetailsActivity.
        pay.findViewById(R.id.textView22).performClick();
        assertEquals(SubscribeDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offerCountsDownAndClosesItself() throws Exception {
        PayActivity pay = openPaywall();
        // Closing the paywall without buying shows PayDialog instead of finishing.
        pay.findViewById(R.id.close).performClick();
        idle(100);
        PayDialog offer = shown(pay, PayDialog.class);
        String first = ((TextView) offer.getView().findViewById(R.id.down_count)).getText().toString();
        // The countdown reads 46 to 49 once shown. Fifty steps of 2 s advance the main looper 100
        // s, well past it, after which PayDialog has closed itself, AdDialog is up and the paywall
        // is still open.
        assertTrue(first, first.matches("4[6-9] left"));
        for (int tick = 0; tick < 50; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertNull(shown(pay, PayDialog.class));
        assertNotNull(shown(pay, AdDialog.class));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void buyButtonsLogTheirEvents() throws Exception {
        PayActivity pay = openPaywall();
        // Analytics events are logged at the click, before any idling, while billing lines show
        // only after idling. get(0) and get(1) rely on no other analytics event coming in between.
        pay.findViewById(R.id.textView).performClick();
        assertTrue(logged("FirebaseAnalytics").get(0).startsWith("payment_try_for_free "));
        idle(500);
        assertTrue(logged("BillingClient").contains("launchBillingFlow sleep.pay.free1"));
        // PayDialog's textView7 redeems the free trial, buying free2.
        shown(pay, PayDialog.class).getView().findViewById(R.id.textView7).performClick();
        assertTrue(logged("FirebaseAnalytics").get(1).startsWith("redeem_free_trial "));
        idle(500);
        assertTrue(logged("BillingClient").contains("launchBillingFlow sleep.pay.free2"));
    }

    @Test
    public void unlockAllButtonsStartTheRemoveAdSubscription() throws Exception {
        PayActivity pay = openPaywall();
        // The dialog is shown with no arguments, and the shown() checks look for it among the
        // paywall's fragments. Each button dismisses it, so a new dialog is made for the second
        // button.
        UnlockAllDialog dialog = new UnlockAllDialog();
        dialog.show();
        idle(100);
        dialog.getView().findViewById(R.id.textView17).performClick();
        idle(500);
        assertNull(shown(pay, UnlockAllDialog.class));
        dialog = new UnlockAllDialog();
        dialog.show();
        idle(100);
        dialog.getView().findViewById(R.id.cancel_any_time).performClick();
        idle(500);
        assertNull(shown(pay, UnlockAllDialog.class));
        // Both buttons buy the same removead product, so its billing line appears twice. Analytics
        // follow click order: textView17 logs unlock_all_pay_now, and cancel_any_time logs
        // unlock_all_Unlock_all_sound.
        assertEquals(2, logged("BillingClient").stream().filter(m -> m.equals("launchBillingFlow sleep.func.removead")).count());
        assertTrue(logged("FirebaseAnalytics").get(0).startsWith("unlock_all_pay_now "));
        assertTrue(logged("FirebaseAnalytics").get(1).startsWith("unlock_all_Unlock_all_sound "));
    }
}
