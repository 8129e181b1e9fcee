/*
 * Robolectric tests that launch IntentFragActivity with different data types and check two things:
 * the lucky campaign list fragment, and the per-campaign shake record list that it opens. Each
 * test builds an Intent with intent() and launches it with launch(). It then finds the fragment by
 * its tag and reads the fragment's public fields: the RecyclerView, the page counter, the loading
 * flag and the state layouts. Rows are read through row(), which scrolls and waits for layout.
 * Paging is driven by scrollUntil(). The device id in UniversalVariable is shared global state:
 * fresh() gives a new id with no records, while the fixed id reuses records the server already
 * holds for it.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritetec.Await;
import com.pritetec.FragmentActivity.FragmentDistribution.FragLocate;
import com.pritetec.R;
import com.pritetec.RowInserts;
import com.pritetec.RedirectActivities.IntentFragActivity;
import com.pritetec.UniversalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lucky campaign list (IntentFragActivity shake_cam_list / shake_record / no type, FragLocate)
 * and a campaign's shake records (user_shake_record, FragShakeList), against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyCampaignListTest {

    /**
     * setup() runs the full create, start and resume lifecycle, so the fragment has already begun
     * its first load when the caller starts waiting.
     */
    private static IntentFragActivity launch(Intent intent) {
        return Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
    }

    /**
     * A null type leaves INTENT_DATA_TYPE out entirely. The offline test relies on this, and still
     * finds the fragment under TAG_FRAG_LUCKY_CAM_LIST.
     */
    private static Intent intent(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class);
        if (type != null) intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, type);
        return intent;
    }

    /**
     * A list with no adapter counts as empty, so a wait can poll before the first response
     * arrives. The offline test expects the adapter to stay null.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The laid-out row view at pos, scrolled into view. */
    private static View row(final RecyclerView rv, final int pos) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out. The wait
        // therefore also requires that no layout is pending, so the row is read only once it is
        // bound in place.
        rv.scrollToPosition(pos);
        Await.until(() -> rv.findViewHolderForAdapterPosition(pos) != null && !rv.isLayoutRequested());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Drags the list down as a finger does, a little per frame, until done holds. */
    private static void scrollUntil(final RecyclerView rv, final BooleanSupplier done) {
        // Each poll scrolls 60 pixels before checking done, so the list moves in small steps the
        // way a drag does. The scroll still happens on the poll where done first becomes true.
        Await.until(() -> {
            rv.scrollBy(0, 60);
            return done.getAsBoolean();
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A random id means the server holds no shake records for this device, so record lists for it
     * start empty.
     */
    private static void fresh() {
        UniversalVariable.android_device_id = "t-" + UUID.randomUUID();
    }

    /**
     * The first page holds five campaigns: the first is available and the second has ended. Paging
     * then adds two rows, and the empty third page stops it.
     */
    @Test
    public void campaignListShowsRowsPagesToTheEndAndOpensTheCampaign() {
        fresh();
        IntentFragActivity activity = launch(intent(IntentFragActivity.TYPE_FRAG_CAM_LIST));
        final LuckyCampaignList frag = (LuckyCampaignList) activity.getSupportFragmentManager()
                .findFragmentByTag(IntentFragActivity.TAG_FRAG_LUCKY_CAM_LIST);
        final RecyclerView rv = frag.recyclerView_item_list;
        // The offline test shows the first page is exactly five rows. The paging checks below
        // count on 5 + 2 = 7.
        Await.until(() -> count(rv) >= 5);

        View first = row(rv, 0);
        assertEquals("Summer Shake Fest", text(first, R.id.textView_campaign_title));
        assertTrue(text(first, R.id.textView_campaign_date).endsWith("2019-01-01"));
        assertEquals("3 chances", text(first, R.id.textView_chances_indicator));
        // An available campaign keeps the overlay hidden. The next row shows the overlay with its
        // ended label.
        assertEquals(View.GONE, first.findViewById(R.id.layout_not_available).getVisibility());
        View ended = row(rv, 1);
        assertEquals("Campaign Ended", text(ended, R.id.textView_not_available));
        assertEquals(View.VISIBLE, ended.findViewById(R.id.layout_not_available).getVisibility());

        // Reaching the end loads page 2 (2 rows); page 3 is empty and paging stops there.
        scrollUntil(rv, () -> count(rv) == 7 && !frag.isPageContinueLoaded);
        View expired = row(rv, 6);
        assertEquals("Launch Party Draw", text(expired, R.id.textView_campaign_title));
        assertEquals("Campaign Expired", text(expired, R.id.textView_not_available));
        // loadPage is 3 once the empty third page has ended paging, and isPageContinueLoaded is
        // false by then.
        assertEquals(3, frag.loadPage);
        // Scrolling back up and down to the bottom again must not ask for a fourth page, so
        // loadPage stays at 3 and the count stays at 7.
        rv.scrollToPosition(2);
        scrollUntil(rv, () -> !rv.canScrollVertically(1));
        assertEquals(3, frag.loadPage);
        assertEquals(7, count(rv));

        // Tapping the first campaign starts LuckyCampAllEvents with its id, title and full date
        // range. parseColor throws if the theme colour extra is not a valid colour, so that line
        // doubles as an assertion.
        row(rv, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuckyCampAllEvents.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(LuckyCampAllEvents.INTENT_LC_ID));
        assertEquals("Summer Shake Fest", next.getStringExtra(LuckyCampAllEvents.INTENT_LC_TITLE));
        assertEquals("2019-01-01 - 2100-12-31", next.getStringExtra(LuckyCampAllEvents.INTENT_LC_FULL_DATE));
        Color.parseColor(next.getStringExtra("theme_color"));
        assertNotNull(next.getStringExtra("prize_list_mode"));

        // The main screen's tabs: the shake URL becomes this list, other URLs do not.
        List<android.support.v4.app.Fragment> tabs = new FragLocate(activity)
                .onSetFragmentToTab(Arrays.asList("https://www.shop.example/home", UniversalVariable.shake_url));
        // FragLocate returns one fragment per URL, in input order. Only the entry equal to
        // UniversalVariable.shake_url becomes a LuckyCampaignList.
        assertFalse(tabs.get(0) instanceof LuckyCampaignList);
        assertTrue(tabs.get(1) instanceof LuckyCampaignList);
    }

    /**
     * With the fixed device id, the record-mode list shows two campaigns: one with seven shakes
     * and one with a single shake. Tapping a row opens that campaign's records in a new
     * IntentFragActivity.
     */
    @Test
    public void shakeRecordModeListsCampaignsWithRecordsAndOpensTheirRecordsWithPaging() {
        UniversalVariable.android_device_id = "device-lucky";
        IntentFragActivity activity = launch(intent(IntentFragActivity.TYPE_FRAG_SHAKE_RECORD));
        final LuckyCampaignList frag = (LuckyCampaignList) activity.getSupportFragmentManager()
                .findFragmentByTag(IntentFragActivity.TAG_FRAG_LUCKY_CAM_RECORDS_LIST);
        final RecyclerView rv = frag.recyclerView_item_list;
        Await.until(() -> count(rv) == 2 && !frag.isPageContinueLoaded);
        View second = row(rv, 1);
        assertEquals("Spring Lucky Draw", text(second, R.id.textView_cam_title));
        assertEquals("1", text(second, R.id.textView_record_indicator));
        View first = row(rv, 0);
        assertEquals("Summer Shake Fest", text(first, R.id.textView_cam_title));
        assertEquals("7", text(first, R.id.textView_record_indicator));
        // Record mode shows the shake-record layout and hides the normal campaign layout inside
        // the same row view.
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_shake_record).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.layout_campaign_normal_list).getVisibility());

        // The click starts IntentFragActivity again, not a separate activity class. The
        // record-list type and the campaign's id and title travel as extras.
        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentFragActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST, next.getStringExtra(IntentFragActivity.INTENT_DATA_TYPE));
        assertEquals("1", next.getStringExtra(IntentFragActivity.INTENT_CAM_ID_FOR_SHAKE_RECORD));
        assertEquals("Summer Shake Fest", next.getStringExtra(IntentFragActivity.INTENT_CAM_TITLE_FOR_SHAKE_RECORD));

        // Robolectric only records started activities, so the test launches the captured intent
        // itself.
        IntentFragActivity records = launch(next);
        final FragShakeList list = (FragShakeList) records.getSupportFragmentManager()
                .findFragmentByTag(IntentFragActivity.TAG_FRAG_USER_RECORDS_LIST);
        final RecyclerView rrv = list.recyclerView_item_list;
        Await.until(() -> count(rrv) >= 5);
        // The campaign title carried in the intent becomes the bar title.
        assertEquals("Summer Shake Fest", ((TextView) records.findViewById(R.id.textView_bar_title)).getText().toString());
        View newest = row(rrv, 0);
        assertEquals("Won: Tote Bag", text(newest, R.id.textView_shake_result));
        assertEquals("2019-05-03 10:00:00", text(newest, R.id.textView_shake_date));
        // Insert notifications are recorded from here on. The paging below must post none at
        // positions past the adapter's end.
        RowInserts inserts = RowInserts.watch(rrv);
        // Seven records arrive as 5 + 2 over two pages, and the empty third request ends paging,
        // which gives loadPage 3.
        scrollUntil(rrv, () -> count(rrv) == 7 && !list.isPageContinueLoaded);
        assertEquals(Collections.emptyList(), inserts.pastTheEnd); // the loading row is announced where it stands
        View oldest = row(rrv, 6);
        assertEquals("Won: Wireless Earbuds", text(oldest, R.id.textView_shake_result));
        assertEquals("2019-01-05 10:00:00", text(oldest, R.id.textView_shake_date));
        assertEquals(3, list.loadPage);
    }

    /**
     * With no active network, the default list shows the disconnected layout and a toast, and it
     * never sets an adapter. Restoring the network and pressing Retry loads the five campaigns and
     * hides the layout.
     */
    @Test
    public void offlineCampaignListShowsDisconnectedAndRetryReloads() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active NetworkInfo is saved first so the same object can be put back for the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntentFragActivity activity = launch(intent(null));
        final LuckyCampaignList frag = (LuckyCampaignList) activity.getSupportFragmentManager()
                .findFragmentByTag(IntentFragActivity.TAG_FRAG_LUCKY_CAM_LIST);
        Await.until(() -> frag.layout_disconnected.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertNull(frag.recyclerView_item_list.getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        frag.button_retry.performClick();
        Await.until(() -> count(frag.recyclerView_item_list) == 5);
        assertEquals(View.GONE, frag.layout_disconnected.getVisibility());
        assertEquals("Summer Shake Fest", text(row(frag.recyclerView_item_list, 0), R.id.textView_campaign_title));
    }

    /**
     * A new device id has no records, so the record-mode list shows its no-data layout and has no
     * rows.
     */
    @Test
    public void deviceWithoutRecordsShowsNoDataInBothListsAndShakeListRetries() {
        fresh();
        IntentFragActivity activity = launch(intent(IntentFragActivity.TYPE_FRAG_SHAKE_RECORD));
        final LuckyCampaignList frag = (LuckyCampaignList) activity.getSupportFragmentManager()
                .findFragmentByTag(IntentFragActivity.TAG_FRAG_LUCKY_CAM_RECORDS_LIST);
        Await.until(() -> frag.layout_no_data.getVisibility() == View.VISIBLE);
        assertEquals(0, count(frag.recyclerView_item_list));

        // The records of a campaign with none: offline first, then Retry reaches the no-data view.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Going offline before the record screen is launched makes its first load fail. Retry is
        // then the only way to reach the no-data view.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = intent(IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST)
                .putExtra(IntentFragActivity.INTENT_CAM_ID_FOR_SHAKE_RECORD, "1")
                .putExtra(IntentFragActivity.INTENT_CAM_TITLE_FOR_SHAKE_RECORD, "Summer Shake Fest");
        IntentFragActivity records = launch(intent);
        final FragShakeList list = (FragShakeList) records.getSupportFragmentManager()
                .findFragmentByTag(IntentFragActivity.TAG_FRAG_USER_RECORDS_LIST);
        Await.until(() -> list.layout_disconnected.getVisibility() == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(online);
        list.button_retry.performClick();
        Await.until(() -> list.layout_no_data.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.layout_disconnected.getVisibility());
        assertEquals(0, count(list.recyclerView_item_list));
    }
}
