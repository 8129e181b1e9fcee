/*
 * Tests the lucky campaign screen under Robolectric: its tab set, each list tab's paging, shaking
 * the device for a draw, reloading a list on returning to its tab, launch defaults, recreation,
 * and requests that fail after the screen is gone. launch() adds an accelerometer, gives the
 * device a fresh random id, starts the activity and waits until the campaign tab shows the
 * expected chances. Helpers then switch tabs through the pager, read rows through RecyclerView
 * view holders, and run the looper with Await.until so async replies land before anything is
 * asserted.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritetec.Await;
import com.pritetec.R;
import com.pritetec.RowInserts;
import com.pritetec.UniversalVariable;
import com.pritetec.Untrusted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campaign screen, launched as LuckyCampaignList launches it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LuckyCampAllEventsTest {

    /**
     * Robolectric's sensor manager; launch() registers an accelerometer on it and shake() sends
     * events through it.
     */
    private final SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);

    @Test
    public void tabsListTheStandInDataPageByPage() {
        // Campaign 1 with prize mode "1" opens with 3 chances and five tabs, the prizes tab
        // included.
        LuckyCampAllEvents a = launch("1", "1", "3");
        assertEquals(Arrays.asList("Campaign", "Game Sessions", "Campaign Prizes", "Campaign Winners", "Shake Records"), titles(a));

        // Page 2 of sessions must load and the first row keep this duration; the rebuilt view must
        // show the same first row and page on again without inserts past its end.
        select(a, 1);
        RecyclerView sessions = a.gsList.recyclerView_item_list;
        assertEquals("2100-01-01 - 2100-01-31", pageTwo(sessions, R.id.textView_campaign_duration));
        assertEquals(7, count(sessions));
        assertEquals("2100-01-01 - 2100-01-31", pageTwo(rebuilt(a, a.gsList), R.id.textView_campaign_duration));

        select(a, 2);
        RecyclerView prizes = a.fragPrizeList.recyclerView_item_list;
        assertEquals("Wireless Earbuds", pageTwo(prizes, R.id.textView_prize_name));
        assertEquals(7, count(prizes));
        assertEquals("Wireless Earbuds", pageTwo(rebuilt(a, a.fragPrizeList), R.id.textView_prize_name));

        select(a, 3);
        RecyclerView winners = a.fragWinner.recyclerView_item_list;
        // The winners' first row is not a fixed value, so the rebuilt view is only compared with
        // the first view.
        String newest = pageTwo(winners, R.id.textView_prize_title);
        assertEquals(newest, pageTwo(rebuilt(a, a.fragWinner), R.id.textView_prize_title));

        select(a, 4);   // a fresh device has shaken nothing
        Await.until(() -> a.fragShakeList.layout_no_data.getVisibility() == View.VISIBLE);
    }

    @Test
    public void shakesGiveResultsAndReturningToATabReloadsThatList() {
        LuckyCampAllEvents a = launch("1", "1", "3");
        // Each tab is visited once so its list loads; the wait then confirms no shakes and some
        // winners before playing.
        for (int tab = 1; tab <= 4; tab++) select(a, tab);   // first sight loads each list
        Await.until(() -> a.fragShakeList.layout_no_data.getVisibility() == View.VISIBLE && count(a.fragWinner.recyclerView_item_list) > 0);
        select(a, 0);
        FragCampaign c = a.fragCampaign;
        // Play starts listening for shakes; each shake() below then opens the result dialog.
        c.button_play_lucky_draw.performClick();

        shake();
        Await.until(c.dialog::isShowing);
        // A losing shake spends a chance, 3 to 2, and offers no claim.
        assertEquals("Chances: 2", c.textView_campaign_chances.getText().toString());
        assertEquals(View.GONE, c.button_claim_prize.getVisibility());
        c.button_shake_again.performClick();

        shake();   // the device's 2nd shake in the session wins
        Await.until(c.dialog::isShowing);
        // The win spends another chance, 2 to 1, and shows the claim button and the result; its
        // prize title and date are kept to find the win in the other tabs.
        assertEquals("Chances: 1", c.textView_campaign_chances.getText().toString());
        assertEquals(View.VISIBLE, c.button_claim_prize.getVisibility());
        assertEquals(View.VISIBLE, c.layout_shake_result.getVisibility());
        String won = c.prize_title, date = c.prize_date;
        assertTrue(c.textView_dialog_message.getText().toString().contains(won));
        c.button_shake_again.performClick();

        // Both shakes are recorded with the win in row 0, newest first; the rebuilt view reloads
        // the same two rows.
        select(a, 4);
        RecyclerView records = a.fragShakeList.recyclerView_item_list;
        Await.until(() -> count(records) == 2);
        assertEquals("Won: " + won, text(records, 0, R.id.textView_shake_result));
        RecyclerView rebuiltRecords = rebuilt(a, a.fragShakeList);
        Await.until(() -> count(rebuiltRecords) == 2);

        // The winners list, reloaded on return, must now start with this win, matched by date and
        // then by title.
        select(a, 3);
        RecyclerView winners = a.fragWinner.recyclerView_item_list;
        Await.until(() -> count(winners) > 0 && text(winners, 0, R.id.textView_win_date).equals(date));
        assertEquals(won, text(winners, 0, R.id.textView_prize_title));

        // Returning to prizes and then sessions must empty and refill each list, as reloads()
        // checks.
        reloads(a, 2, a.fragPrizeList.recyclerView_item_list);
        reloads(a, 1, a.gsList.recyclerView_item_list);
    }

    @Test
    public void withoutPrizeModeNoPrizesTabAndAShakeWithNoChancesPostsNothing() {
        // Campaign 4 with prize mode "0" has four tabs with no prizes tab and one chance.
        LuckyCampAllEvents a = launch("4", "0", "1");
        assertEquals(Arrays.asList("Campaign", "Game Sessions", "Campaign Winners", "Shake Records"), titles(a));
        select(a, 2);
        select(a, 3);
        Await.until(() -> a.fragShakeList.layout_no_data.getVisibility() == View.VISIBLE);
        select(a, 0);
        FragCampaign c = a.fragCampaign;
        c.button_play_lucky_draw.performClick();
        shake();
        Await.until(c.dialog::isShowing);
        // The single chance is spent, so the dialog reads 0 and its button turns into OK.
        assertEquals("Chances: 0", c.textView_campaign_chances.getText().toString());
        assertEquals("OK", c.button_shake_again.getText().toString());
        c.button_shake_again.performClick();

        // With no chances Play only toasts, and the shake that follows must post nothing.
        c.button_play_lucky_draw.performClick();
        String noChances = a.getString(R.string.campaign_no_chances);
        assertEquals(noChances, ShadowToast.getTextOfLatestToast());
        shake();

        // Tasks run one after another: a posted shake would be answered before this reload.
        a.viewPager_lucky_campaign.setCurrentItem(3);
        // Selecting the shake tab hides its no-data layout at once; only the one earlier shake
        // comes back, and the unchanged toast and chances show nothing further happened.
        assertEquals(View.GONE, a.fragShakeList.layout_no_data.getVisibility());
        RecyclerView records = a.fragShakeList.recyclerView_item_list;
        Await.until(() -> count(records) == 1);
        assertEquals(noChances, ShadowToast.getTextOfLatestToast());
        assertEquals("Chances: 0", c.textView_campaign_chances.getText().toString());

        // Winners reloads on return, its progress bar shown until the reply hides it.
        a.viewPager_lucky_campaign.setCurrentItem(2);
        assertEquals(View.VISIBLE, a.fragWinner.progressBar_loading.getVisibility());
        Await.until(() -> a.fragWinner.progressBar_loading.getVisibility() == View.GONE);
    }

    @Test
    public void noSessionPlaySwitchesToSessionsGiftOpensMomentsBackLeaves() {
        // Campaign 5 has no open session, shown as "-" chances, so Play toasts and moves the pager
        // to the sessions tab, which lists one session.
        LuckyCampAllEvents a = launch("5", "1", "-");
        a.fragCampaign.button_play_lucky_draw.performClick();
        assertEquals(a.getString(R.string.campaign_no_session), ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.viewPager_lucky_campaign.getCurrentItem());
        Await.until(() -> count(a.gsList.recyclerView_item_list) == 1);

        // The header action opens LuckyMomentList and passes the theme colour on.
        a.textView_un_menu.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LuckyMomentList.class.getName(), next.getComponent().getClassName());
        assertEquals("#1976D2", next.getStringExtra("theme_color"));

        // Back finishes the screen.
        a.textView_back_action.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void launchWithoutThemeOrPrizeModeOnTheSessionsTabTakesDefaultsAndLoadsTheSessions() {
        // Without theme_color and prize_list_mode the screen must fall back to the default header
        // colour and drop the prizes tab.
        Intent intent = intent("5", "1");
        intent.removeExtra("theme_color");
        intent.removeExtra("prize_list_mode");
        ActivityController<LuckyCampAllEvents> controller = Robolectric.buildActivity(LuckyCampAllEvents.class, intent).create();
        LuckyCampAllEvents a = controller.get();
        // Called between create and start, before the tab views exist; the sessions list must
        // still load once the screen is shown.
        a.onSwitchToGameSession(); // the sessions tab is shown before its view exists
        controller.start().postCreate(null).resume().visible();
        assertEquals(UniversalVariable.default_color, ((ColorDrawable) a.layout_header_menu.getBackground()).getColor());
        assertEquals(Arrays.asList("Campaign", "Game Sessions", "Campaign Winners", "Shake Records"), titles(a));
        Await.until(() -> count(a.gsList.recyclerView_item_list) == 1);
    }

    @Test
    public void recreatedScreenShowsAndReloadsItsTabs() {
        // A fresh device id means no shakes yet, so campaign 1 still shows all 3 chances after
        // recreation.
        UniversalVariable.android_device_id = "t-" + UUID.randomUUID();
        // recreate() destroys and rebuilds the activity; get() then returns the new instance,
        // whose tabs must load and reload like a first launch.
        LuckyCampAllEvents a = Robolectric.buildActivity(LuckyCampAllEvents.class, intent("1", "1")).setup().recreate().get();
        select(a, 1);
        // Campaign 1 has five sessions.
        Await.until(() -> count(a.gsList.recyclerView_item_list) == 5);
        select(a, 0);
        assertEquals("Chances: 3", a.fragCampaign.textView_campaign_chances.getText().toString());
        reloads(a, 1, a.gsList.recyclerView_item_list);
    }

    @Test
    public void listRequestsFailingAfterTheScreenIsLeftChangeNothing() throws Exception {
        CountDownLatch left = new CountDownLatch(1); // holds every request until the screen is gone
        // SERIAL_EXECUTOR runs AsyncTasks one at a time, so this blocking task delays every task
        // queued behind it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it.
                Thread.currentThread().interrupt();
            }
        });
        // Every request made inside this block is expected to fail; try-with-resources closes
        // transportFails even when an assertion throws.
        try (Untrusted transportFails = new Untrusted()) {
            ActivityController<LuckyCampAllEvents> controller = Robolectric.buildActivity(LuckyCampAllEvents.class, intent("1", "1")).setup();
            LuckyCampAllEvents a = controller.get();
            // Waits until the last tab's view exists, so each tab can queue its request when
            // selected.
            Await.until(() -> a.fragShakeList.getView() != null);
            for (int tab = 1; tab <= 4; tab++) a.viewPager_lucky_campaign.setCurrentItem(tab);
            // The screen is destroyed while its requests still wait; only then does the latch let
            // them run.
            controller.pause().stop().destroy();
            left.countDown();
            // Each list must still show its disconnected layout although the screen has been
            // destroyed.
            Await.until(() -> a.gsList.layout_disconnected.getVisibility() == View.VISIBLE
                    && a.fragPrizeList.layout_disconnected.getVisibility() == View.VISIBLE
                    && a.fragWinner.layout_disconnected.getVisibility() == View.VISIBLE
                    && a.fragShakeList.layout_disconnected.getVisibility() == View.VISIBLE);
        } finally {
            // A second countDown on an open latch does nothing, and it frees the executor if the
            // block threw before the first release.
            left.countDown();
        }
    }

    /**
     * Builds the launch extras; prizeMode goes in as prize_list_mode and the campaign id also
     * forms the title.
     */
    private Intent intent(String id, String prizeMode) {
        return new Intent(RuntimeEnvironment.getApplication(), LuckyCampAllEvents.class)
                .putExtra(LuckyCampAllEvents.INTENT_LC_ID, id)
                .putExtra(LuckyCampAllEvents.INTENT_LC_TITLE, "Campaign " + id)
                .putExtra(LuckyCampAllEvents.INTENT_LC_PIC_URL, "https://www.api.example/images/summer.png")
                .putExtra(LuckyCampAllEvents.INTENT_LC_FULL_DATE, "2019-01-01 - 2100-12-31")
                .putExtra(LuckyCampAllEvents.INTENT_LC_DETAILS, "Shake to win.")
                .putExtra("theme_color", "#1976D2")
                .putExtra("delivery_options_intent", "1,2,")
                .putExtra("prize_list_mode", prizeMode);
    }

    private LuckyCampAllEvents launch(String id, String prizeMode, String chances) {
        // getDefaultSensor in shake() needs this accelerometer to exist.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A new random device id per launch, so shakes made in other tests never count against
        // this one's chances.
        UniversalVariable.android_device_id = "t-" + UUID.randomUUID();
        LuckyCampAllEvents a = Robolectric.buildActivity(LuckyCampAllEvents.class, intent(id, prizeMode)).setup().get();
        // The chances text exists and matches only once the campaign reply is bound, so this wait
        // marks a loaded screen.
        Await.until(() -> a.fragCampaign.textView_campaign_chances != null
                && a.fragCampaign.textView_campaign_chances.getText().toString().equals("Chances: " + chances));
        return a;
    }

    private static List<String> titles(LuckyCampAllEvents a) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null tab text into "null", which never matches an expected title.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    private static void select(LuckyCampAllEvents a, int tab) {
        a.viewPager_lucky_campaign.setCurrentItem(tab);
        // A condition that is already true still idles the looper once for 100 ms, letting the
        // selected tab start its load.
        Await.until(() -> true);
    }

    /** Returning to a list tab empties that very list at once, then page 1 fills it again. */
    private static void reloads(LuckyCampAllEvents a, int tab, RecyclerView list) {
        // The list must already hold rows, or the drop to 0 would prove nothing.
        assertTrue(count(list) > 0);
        a.viewPager_lucky_campaign.setCurrentItem(tab);
        // Checked straight after setCurrentItem with no looper run, so the list must be emptied
        // synchronously.
        assertEquals(0, count(list));
        Await.until(() -> count(list) > 0);
    }

    /**
     * Page 1 holds 5 rows; scrolling to its end appends page 2 (each list here has 7 or more rows),
     * its loading row announced where it stands. A rebuilt view keeps its scroll place, so may page on
     * unscrolled.
     */
    private static String pageTwo(RecyclerView list, int id) {
        // Waits for a full first page, then reads row 0 from the top.
        Await.until(() -> count(list) >= 5);
        list.scrollToPosition(0);
        // Row 0 reads as empty until its holder is laid out and bound.
        Await.until(() -> !text(list, 0, id).isEmpty());
        String first = text(list, 0, id);
        // Watches adapter inserts so any placed past the end of the list can be reported.
        RowInserts inserts = RowInserts.watch(list);
        Await.until(() -> {
            // Scrolls 30 px each round until page 2 brings the count to 7 or more.
            list.scrollBy(0, 30);
            return count(list) >= 7;
        });
        assertEquals(Collections.emptyList(), inserts.pastTheEnd);
        return first;
    }

    /** A tab's view let go and made again, as a pager does with a page far off; then shown. */
    private static RecyclerView rebuilt(LuckyCampAllEvents a, Fragment tab) {
        FragmentManager fm = a.getSupportFragmentManager();
        // Detach then attach, each committed at once, destroys and recreates the fragment's view
        // while keeping the same fragment object.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        // Marked visible as a pager does for its current page.
        tab.setUserVisibleHint(true);
        return tab.getView().findViewById(R.id.recyclerView_item_list);
    }

    private static int count(RecyclerView list) {
        // A list not yet given an adapter counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(RecyclerView list, int position, int id) {
        // The holder is null for rows not laid out, and such rows read as empty text.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView view = holder == null ? null : (TextView) holder.itemView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private void shake() {
        // Advances the main looper 1.1 s so successive events are at least that far apart in clock
        // time, then sends one reading of 30 on each axis to every registered listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 30f, 30f}).setTimestamp(1).build());
    }
}
