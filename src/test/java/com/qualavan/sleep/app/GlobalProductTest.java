/*
 * Checks how GlobalProduct reads the remote product settings document. The info field may be plain
 * JSON, Base64 of it, or SimpleEncryption output of that Base64, and it holds entries keyed by
 * version, with optional language variants. readDocument writes a document and then waits on the
 * EventBus for the ProductEvent that marks the read, before it returns the settings. restart
 * clears the singleton, so the next read starts from the cached settings.
 */
package com.qualavan.sleep.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.qualavan.sleep.SleepTestBase;
import com.qualavan.sleep.utils.SimpleEncryption;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Locale;

/** The rules of the remote product settings document. */
public class GlobalProductTest extends SleepTestBase {

    /**
     * Counts ProductEvents; count is volatile because the bus may deliver on a thread other than
     * the waiting test's.
     */
    public static class Events {
        volatile int count;

        @Subscribe
        public void onProductEvent(GlobalProduct.ProductEvent event) {
            count++;
        }
    }

    /** Lets the app's GlobalProduct read the document, as at the app's start. */
    private GlobalProduct readDocument(String info) throws Exception {
        // Version 2 selects the "2" entry inside info.
        writeProductDocument(new JSONObject().put("version", 2).put("info", info).toString());
        Events events = new Events();
        EventBus.getDefault().register(events);
        idleUntil(() -> events.count > 0);
        // Exactly one event is expected for each document read.
        assertEquals(1, events.count);
        return GlobalProduct.getDefault();
    }

    /** A new GlobalProduct from the cached settings, as after the app's next start. */
    private void restart() throws Exception {
        // Clearing the private static mDefault by reflection makes init build a fresh instance.
        setStatic(GlobalProduct.class, "mDefault", null);
        GlobalProduct.init(app);
    }

    private static String base64(String text) throws Exception {
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the info value.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    @Test
    public void infoIsReadAsPlainBase64OrEncodedJson() throws Exception {
        String json = "{\"2\": {\"product_1_desc\": \"Yearly\"}}";
        assertEquals("Yearly", readDocument(json).getString("product_1_desc", null));
        restart();
        assertEquals("Yearly", readDocument(base64(json)).getString("product_1_desc", null));
        restart();
        assertEquals("Yearly", readDocument(SimpleEncryption.encode(base64(json))).getString("product_1_desc", null));
        assertTrue(GlobalProduct.getDefault().isDataReady());
    }

    @Test
    public void languageEntryWinsOverVersionEntry() throws Exception {
        Locale locale = Locale.getDefault();
        // With French as the default locale, the "2_fr" entry is expected to override "2". The old
        // locale is restored in finally so that later tests see it.
        Locale.setDefault(Locale.FRENCH);
        try {
            GlobalProduct product = readDocument("{\"2\": {\"desc\": \"plain\"}, \"2_fr\": {\"desc\": \"french\"}}");
            assertEquals("french", product.getString("desc", null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void badDocumentKeepsTheSettings() throws Exception {
        // A setting put before a document that cannot be decoded survives it and data stays not
        // ready. The setting is also still in the preferences named package + ".db", under "data".
        GlobalProduct.getDefault().putString("kept", "yes");
        GlobalProduct product = readDocument("%%%");
        assertEquals("yes", product.getString("kept", null));
        assertFalse(product.isDataReady());
        String cached = app.getSharedPreferences(app.getPackageName() + ".db", Context.MODE_PRIVATE).getString("data", "");
        assertTrue(cached, cached.contains("kept"));
    }
}
