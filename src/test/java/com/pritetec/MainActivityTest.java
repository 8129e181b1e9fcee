/*
 * Drives MainActivity under Robolectric against the server the tests point at: the version check
 * and its update dialog, the bottom tab menu built from server data, tab taps, swipes and back,
 * the disconnected screen with its relaunch, and toasts for empty or malformed replies. Each test
 * builds an activity, then uses Await.until to run the main looper until the async replies have
 * landed, and reads visibility through shown(). Tests that change the static
 * UniversalVariable.company_id put it back in a finally block, so the changed id does not outlast
 * the test even when an assertion fails.
 */
package com.pritetec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.pritetec.FragmentActivity.FragmentDistribution.WebPageFrag;
import com.pritetec.RedirectActivities.LuckyCampaign.LuckyCampaignList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application for this test, used for package info, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerServerVersionShowsUpdateDialog_notNowCloses_updateOpensStore() {
        // Setting the installed versionName below the server's makes the version check offer an
        // update; the dialog text below carries the server's 1.0.
        installedVersion("0.9"); // the stand-in reports 1.0
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the version reply arrives, so the looper is run until
        // ShadowDialog has recorded one.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("A new version of Shop (1.0) is available.",
                ((TextView) d.findViewById(R.id.text_content)).getText().toString());
        // "Not now" must dismiss the dialog without starting any activity.
        d.findViewById(R.id.btn_not_now).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Shown again so the same dialog's update button can be tested.
        d.show();
        d.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent uses the market scheme with this app's own package name, and pressing
        // update also dismisses the dialog.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(d.isShowing());
        // the tab fetch follows the version check whatever it shows
        Await.until(() -> !shown(a, R.id.layout_loading));
    }

    @Test
    public void launcherGetsTabsFromServer_tapSwipeAndBack_appStateFollowsProcess() {
        // Set to -1 so that the 1 checked next can only come from this launch.
        UniversalVariable.app_state = -1;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // app_state reads 1 as soon as the lifecycle calls of setup() have run, before any reply
        // is awaited.
        assertEquals(1, UniversalVariable.app_state);

        BottomNavigationView bar = a.findViewById(R.id.bottom_navigation_view);
        Menu menu = bar.getMenu();
        String[] labels = {"Home", "Products", "Lucky Shake", "Stores", "Account"};
        // Loading hides and the menu takes these five labels, in this order, only once the tab
        // reply has been handled.
        Await.until(() -> !shown(a, R.id.layout_loading) && titles(menu).equals(Arrays.asList(labels)));
        assertTrue(shown(a, R.id.layout_content));
        ViewPager pager = a.findViewById(R.id.frag_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(5, adapter.getCount());
        // Every tab gets a bitmap icon; index 2 is the lucky campaign list and each other tab is a
        // web page whose URL argument starts with the same site prefix.
        for (int i = 0; i < 5; i++) {
            assertTrue(labels[i], menu.getItem(i).getIcon() instanceof BitmapDrawable);
            if (i == 2) {
                assertTrue(adapter.getItem(i) instanceof LuckyCampaignList);
            } else {
                assertTrue(adapter.getItem(i) instanceof WebPageFrag);
                assertTrue(adapter.getItem(i).getArguments().getString(WebPageFrag.INTENT_WEB_URL).startsWith("https://www.shop.example/"));
            }
        }
        // Installed and server versions are equal here, so no dialog may have been recorded.
        assertNull("equal version: no update dialog", ShadowDialog.getLatestDialog());

        // The fourth menu item maps to pager index 3 and becomes the checked item.
        a.findViewById(R.id.menu_4).performClick(); // tap "Stores"
        assertEquals(3, pager.getCurrentItem());
        assertTrue(menu.getItem(3).isChecked());
        // Changing the page directly must move the menu check too, so menu and pager stay in step
        // both ways.
        pager.setCurrentItem(1); // what a swipe does
        assertTrue(menu.getItem(1).isChecked());
        assertFalse(menu.getItem(3).isChecked());

        // Back on a later page returns to page 0 and keeps the activity; only back on page 0
        // finishes it.
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(menu.getItem(0).isChecked());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Stopping the activity brings app_state back to 0, but only after the looper has been
        // advanced past the delayed stop event.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ON_STOP comes 700 ms later
        assertEquals(0, UniversalVariable.app_state);
    }

    @Test
    public void offlineOrServerDownShowsDisconnected_retryRelaunchesWithSameExtras() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored once the offline case is checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // launcher, no extras: offline once the version check has started
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = c.start().postCreate(null).resume().visible().get();
        // With no extras the offline launch shows the disconnected layout with no retry button,
        // plus the toast for having no data at start.
        Await.until(() -> shown(a, R.id.layout_disconnected));
        assertFalse(shown(a, R.id.button_retry));
        assertEquals(app.getString(R.string.no_data_at_beginning), ShadowToast.getTextOfLatestToast());
        // Network restored before the second case, which fails on the server side instead.
        shadowOf(cm).setActiveNetworkInfo(online);

        String saved = UniversalVariable.company_id;
        try {
            UniversalVariable.company_id = "down/x"; // no such route: the stand-in answers 404
            // These are the extras a relaunch must carry over; the retry intent is compared with
            // them key by key below.
            Intent launch = new Intent(app, MainActivity.class)
                    .putExtra("pic1", "banner.png").putExtra("whatsapp", "60123456789")
                    .putExtra("facebook_messenger", "https://m.me/shop").putExtra("company_name", "Shop Co")
                    .putExtra("email", "hi@shop.example").putExtra("directcall", "0312345678")
                    .putExtra("share_app_download_link", "https://shop.example/app").putExtra("visitor", "1")
                    .putExtra("company_host", new ArrayList<>(Arrays.asList("www.shop.example")))
                    .putExtra("member_has_details", "0");
            // With extras the failed load shows the disconnected layout with a retry button and
            // hides loading.
            MainActivity b = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Await.until(() -> shown(b, R.id.layout_disconnected));
            assertFalse(shown(b, R.id.layout_loading));
            assertTrue(shown(b, R.id.button_retry));
            // Retry finishes this activity and starts a new MainActivity.
            b.findViewById(R.id.button_retry).performClick();
            assertTrue(b.isFinishing());
            Intent retry = shadowOf(b).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), retry.getComponent().getClassName());
            Bundle sent = launch.getExtras(), got = retry.getExtras();
            // Every sent extra must come back unchanged, and no mobile_theme extra may be added.
            for (String k : sent.keySet()) assertEquals(k, sent.get(k), got.get(k));
            assertNull(got.get("mobile_theme"));

            // The relaunched activity fails the same way, so it again offers retry.
            MainActivity r = Robolectric.buildActivity(MainActivity.class, retry).setup().get();
            Await.until(() -> shown(r, R.id.layout_disconnected));
            assertTrue(shown(r, R.id.button_retry));
        } finally {
            UniversalVariable.company_id = saved;
        }
    }

    @Test
    public void emptyAndMalformedBodiesGiveToasts_olderServerVersionNoDialog() {
        String saved = UniversalVariable.company_id;
        try {
            UniversalVariable.company_id = "NO_SUCH_COMPANY"; // literal null body
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A null body raises the data_empty toast while loading stays shown and the
            // disconnected layout stays hidden.
            Await.until(() -> app.getString(R.string.data_empty).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown(a, R.id.layout_loading));
            assertFalse(shown(a, R.id.layout_disconnected));

            UniversalVariable.company_id = UniversalVariable.new_company_id; // a tab without label
            installedVersion("2.0"); // newer than the server's 1.0
            MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A tab without a label raises the data_exception toast; loading stays up and the
            // pager never gets an adapter.
            Await.until(() -> app.getString(R.string.data_exception).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown(b, R.id.layout_loading));
            assertNull(((ViewPager) b.findViewById(R.id.frag_view_pager)).getAdapter());
            // An installed version newer than the server's must open no dialog.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            UniversalVariable.company_id = saved;
        }
    }

    /**
     * Writes versionName into Robolectric's package info for this app, the installed version the
     * tests compare with the server's.
     */
    private void installedVersion(String v) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = v;
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; an id missing from the
     * layout makes findViewById return null and this throws.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Menu titles in item order; String.valueOf turns a null title into the text "null", which
     * never matches a label.
     */
    private static java.util.List<String> titles(Menu menu) {
        java.util.List<String> t = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) t.add(String.valueOf(menu.getItem(i).getTitle()));
        return t;
    }
}
