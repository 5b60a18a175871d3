/*
 * Exercises MainActivity under Robolectric. The tests cover the start screen, the one-time
 * database copy, brand picking with its info page, the input checks, help navigation, the
 * double-back exit, the ad banner and DatabaseAdapter. The static helpers are shared with
 * LookupTest. launch must come first because it waits out the database copy. pick and waitUntil
 * run queued main-looper work so that dialog clicks and background results take effect before
 * assertions.
 */
package com.norvitra.checkcosmetics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Polls up to 1000 times, sleeping 10 ms and then running the main looper's queued work, so
     * background tasks that post back to the main thread can finish. After about 10 s it fails
     * through assertTrue instead of hanging.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts MainActivity and waits until the brand database is installed. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A dialog right after setup means the database copy is running. With no dialog, the copy
        // was not needed.
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null) {
            waitUntil(() -> !update.isShowing());
        }
        return activity;
    }

    /** Opens the brand dialog from the card and taps the brand at the position. */
    static void pick(MainActivity activity, int position) {
        activity.findViewById(R.id.card_view_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_brand);
        // The earlier idle lets the dialog's list be built. getChildAt returns only rows that are
        // attached, and the id passed is position + 1.
        list.performItemClick(list.getChildAt(position), position, position + 1);
        // Runs whatever the click posted to the main thread before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheFormUnderAnActionBar() throws Exception {
        MainActivity activity = launch();
        // Lets a second of delayed main-thread work run, so the checks see the screen after it
        // settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_batch_code).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wv_info).getVisibility());
        ArrayList<View> help = new ArrayList<>();
        // findViewsWithText matches contained text case-insensitively, so exactly one view on the
        // whole window may carry Help.
        activity.getWindow().getDecorView().findViewsWithText(help, "Help", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, help.size());
    }

    @Test
    public void databaseIsInstalledAtTheFirstStartOnly() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // On a fresh app the first start shows a ProgressDialog with the update text while the
        // copy runs; the cast fails if some other dialog comes first.
        ProgressDialog update = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update),
                shadowOf(update).getMessage().toString());
        waitUntil(() -> !update.isShowing());
        // getInt's default of 0 would show up here if nothing had been stored after the copy.
        assertEquals(DatabaseHelper.DB_VERSION, RuntimeEnvironment.getApplication()
                .getSharedPreferences("db_version", 0).getInt("db_ver", 0));

        Robolectric.setupActivity(MainActivity.class);
        // The count is still 1 from the first start, because the second start shows no progress
        // dialog once db_ver is stored.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pickedBrandGoesOnTheCardWithItsInfoPage() throws Exception {
        MainActivity activity = launch();
        TextView brand = activity.findViewById(R.id.tv_brand);
        WebView info = activity.findViewById(R.id.wv_info);

        pick(activity, 1);
        assertEquals("Belmira", brand.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());
        // A brand with an info asset makes the web view visible and loads that page.
        assertEquals("file:///android_asset/belmira.html", shadowOf(info).getLastLoadedUrl());

        pick(activity, 2);
        assertEquals("Coralis", brand.getText().toString());
        assertEquals(View.GONE, info.getVisibility());
        // A brand without one hides the view and loads about:blank, so the previous brand's page
        // does not stay loaded.
        assertEquals("about:blank", shadowOf(info).getLastLoadedUrl());
    }

    @Test
    public void checkWantsABrandThenACode() throws Exception {
        MainActivity activity = launch();
        // With no brand picked yet, the brand toast comes before any check of the code.
        activity.findViewById(R.id.btn_check).performClick();
        assertEquals("Please select a Brand!", ShadowToast.getTextOfLatestToast());

        pick(activity, 0);
        ((TextView) activity.findViewById(R.id.et_batch_code)).setText("   ");
        activity.findViewById(R.id.btn_check).performClick();
        assertEquals("Please enter Batch code!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensHelpPageAndUpGoesBack() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView page = help.findViewById(R.id.wv_help);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the AdView's queued load failure has run and the help page's banner is
        // gone.
        assertEquals(View.GONE, help.findViewById(R.id.adview2).getVisibility());

        // Up goes through AppCompat to the manifest's parent; the host itself leaves navigateUpTo
        // undone.
        assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(),
                help.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        MainActivity activity = launch();
        String toast = activity.getString(R.string.back_to_exit);
        activity.onBackPressed();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Sleeping past two seconds makes the next press count as a first press again.
        // ShadowToast.reset clears the old toast so the next assertion sees a fresh one.
        Thread.sleep(2100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press within two seconds finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerHidesWhenNoAdComes() throws Exception {
        // Only create, not setup, so the banner is checked before the AdView's posted no-ad
        // failure runs; the idle then delivers it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        View banner = activity.findViewById(R.id.adview1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void adapterReadsFirstBrandOrAll() throws Exception {
        MainActivity activity = launch();
        // getString is called without moveToFirst, so each fresh getInitData cursor must already
        // sit on its single row.
        DatabaseAdapter adapter = new DatabaseAdapter(activity).openDatabase();
        assertEquals(1, adapter.getInitData().getCount());
        assertEquals("Aurelle", adapter.getInitData().getString(1));
        assertEquals(6, adapter.getData().getCount());
        adapter.close();
    }
}
