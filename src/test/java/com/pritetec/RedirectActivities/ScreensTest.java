/*
 * Robolectric tests that start IntentFragActivity with a screen type and optional extras, wait for
 * its request to the local API server to end, and read each row's title from the laid-out list.
 * The tests then compare those titles and the visibility of the header, no-data and disconnected
 * views. The offline test changes the shadowed ConnectivityManager's active network and puts the
 * original back before pressing retry.
 */
package com.pritetec.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritetec.Await;
import com.pritetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IntentFragActivity's plain list screens (search, records, timeline, notifications, news) against
 * the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Reads the extras as key/value pairs: Integer values go in as ints, and any other value is
     * cast to String. A key with no value after it is skipped by the loop bound. For example,
     * ("record_list", 1, "record_title", "My orders") puts an int at i = 0 and a string at i = 2.
     */
    private static IntentFragActivity launch(String type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class)
                .putExtra(IntentFragActivity.INTENT_DATA_TYPE, type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            // Unboxing here makes the int overload of putExtra apply.
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
    }

    /** Waits until the request has ended (progress hidden) and returns the titles the rows show. */
    private static List<String> shownTitles(IntentFragActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_item_list);
        // A hidden progress bar is not enough on its own. The wait also needs one of three end
        // states: at least one row, the no-data view, or the disconnected view.
        Await.until(() -> activity.findViewById(R.id.progressBar_loading).getVisibility() == View.GONE
                && (list.getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.layout_disconnected).getVisibility() == View.VISIBLE));
        // A RecyclerView makes view holders only once it is measured and laid out. The fixed 1080
        // by 4000 pixel size gives the rows room, and a row outside it would have no holder, so
        // the lookup below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.textView_row_title)).getText().toString());
        }
        return titles;
    }

    private static int visibility(IntentFragActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void eachTypeShowsItsScreenWithRowsFromTheStandIn() {
        // Search: only the products whose title contains the query.
        IntentFragActivity search = launch(IntentFragActivity.TYPE_SEARCH_PRO, "intent_query", "chair");
        // "chair" has to match "Oak Dining Chair" as well as "Velvet Armchair", so the expected
        // list requires a match that ignores case.
        assertEquals(Arrays.asList("Oak Dining Chair", "Velvet Armchair"), shownTitles(search));
        // The search screen has its header bar hidden, unlike the record list below.
        assertEquals(View.GONE, visibility(search, R.id.layout_header_menu));

        // Record list: the kind chosen by "record_list", under a header titled "record_title".
        IntentFragActivity records = launch(IntentFragActivity.TYPE_RECORD_LIST,
                "record_list", 1, "record_title", "My orders");
        assertEquals(Arrays.asList("Order #1001", "Order #1002", "Order #1003"), shownTitles(records));
        assertEquals(View.VISIBLE, visibility(records, R.id.layout_header_menu));
        assertEquals("My orders", ((TextView) records.findViewById(R.id.textView_bar_title)).getText().toString());
        RecyclerView recordList = records.findViewById(R.id.recyclerView_item_list);
        // shownTitles has already laid the rows out, so the holder for position 0 exists here.
        assertEquals("Linen Sofa, delivered 2024-03-02", ((TextView) recordList.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.textView_row_description)).getText().toString());
        records.findViewById(R.id.textView_back_action).performClick();
        assertEquals(true, records.isFinishing());

        assertEquals(Arrays.asList("Store opening", "New collection", "Member week"),
                shownTitles(launch(IntentFragActivity.TYPE_TIMELINE)));
        assertEquals(Arrays.asList("Order shipped", "New campaign", "Points update"),
                shownTitles(launch(IntentFragActivity.TYPE_NOTIFICATION)));
        assertEquals(Arrays.asList("Spring sale", "Free delivery", "Design tips"),
                shownTitles(launch(IntentFragActivity.TYPE_LATEST_NEWS)));
    }

    @Test
    public void recreatedScreenHoldsOneFragmentThatShowsItsRows() {
        // The controller is kept, not just the activity, because recreate() needs it: it saves
        // state, destroys the activity and builds a new one from that state.
        ActivityController<IntentFragActivity> screen = Robolectric.buildActivity(IntentFragActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class)
                        .putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_TIMELINE)).setup();
        // The first load is awaited so that the recreate happens with rows already shown.
        shownTitles(screen.get());
        IntentFragActivity rotated = screen.recreate().get();
        // The restored fragment manager already holds the old fragment, so a second one added on
        // recreation would make this count 2.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
        assertEquals(Arrays.asList("Store opening", "New collection", "Member week"), shownTitles(rotated));
    }

    @Test
    public void searchWithNoMatchShowsTheNoDataView() {
        // "zzz" appears in no product title, so the result has no rows.
        IntentFragActivity search = launch(IntentFragActivity.TYPE_SEARCH_PRO, "intent_query", "zzz");
        assertEquals(0, shownTitles(search).size());
        assertEquals(View.VISIBLE, visibility(search, R.id.layout_no_data));
        assertEquals(View.GONE, visibility(search, R.id.layout_disconnected));
        assertEquals("No data available.",
                ((TextView) search.findViewById(R.id.textView_data_plain)).getText().toString());
    }

    @Test
    public void offlineShowsTheDisconnectedViewAndRetryLoadsOnceOnline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the shadowed manager reports being offline; the original is
        // kept above so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);

        IntentFragActivity news = launch(IntentFragActivity.TYPE_LATEST_NEWS);
        assertEquals(0, shownTitles(news).size());
        assertEquals(View.VISIBLE, visibility(news, R.id.layout_disconnected));
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());

        // The network is restored before the click, so the retry runs with an active network.
        shadowOf(cm).setActiveNetworkInfo(online);
        news.findViewById(R.id.button_retry).performClick();
        assertEquals(Arrays.asList("Spring sale", "Free delivery", "Design tips"), shownTitles(news));
        // A successful retry must hide both the disconnected view and the no-data view.
        assertEquals(View.GONE, visibility(news, R.id.layout_disconnected));
        assertEquals(View.GONE, visibility(news, R.id.layout_no_data));
    }
}
