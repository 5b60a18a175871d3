/*
 * Drives MainActivity end to end against LookupServer. Each test picks a brand, types a code,
 * presses Check and reads the result dialog. CODE is the last digit of this year followed by day
 * 032. The server reads it as 1 February of this year and adds 36 months for expiry. For a year
 * ending in 5, CODE is 5032AB.
 */
package com.norvitra.checkcosmetics;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.time.LocalDate;

import lookup.LookupServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    private static final int YEAR = LocalDate.now().getYear();
    private static final String CODE = YEAR % 10 + "032AB";

    @BeforeClass
    public static void startLookupServer() throws Exception {
        // Java's HttpURLConnection sends plain-HTTP requests through these properties, so the
        // app's URLs stay unchanged and LookupServer, started on a free port (0), receives each
        // full URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(LookupServer.start(0).getAddress().getPort()));
    }

    /** Picks the brand, types the code, presses Check and gives the result dialog's text. */
    private static String check(int brand, String code) throws Exception {
        MainActivity activity = MainActivityTest.launch();
        MainActivityTest.pick(activity, brand);
        ((TextView) activity.findViewById(R.id.et_batch_code)).setText(code);
        activity.findViewById(R.id.btn_check).performClick();
        // The answer arrives later from the background request, so this polls until the latest
        // dialog holds the result view.
        MainActivityTest.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_result_result) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_result_result)).getText().toString();
    }

    @Test
    public void cfBrandShowsLabelValuePairs() throws Exception {
        assertEquals("Batch code:\n\n" + CODE + "\n\nProduction date:\n\n" + YEAR + "-02-01\n\nExpiry date:\n\n"
                + (YEAR + 3) + "-02-01", check(0, CODE).trim());
    }

    @Test
    public void cwBrandShowsParagraphs() throws Exception {
        // In the expected text, the production and expiry paragraphs run together with no break
        // between them.
        assertEquals("Brand 2, batch code " + CODE + "\n\nProduction date: " + YEAR + "-02-01Expiry date: "
                + (YEAR + 3) + "-02-01", check(1, CODE).trim());
    }

    @Test
    public void undecodableCodeGivesTheFallback() throws Exception {
        // AB12 lacks four leading digits, so the server's page has no td and no p. The result is
        // not trimmed here, so the fallback text must match exactly.
        assertEquals("Can't receive data. Please check again.", check(0, "AB12"));
    }
}
