/*
 * Robolectric tests for the prize list LuckyMomentList and the RedeemPage it opens for a result.
 * They cover paging, the claim form's checks, the confirm and redeem requests with their effect on
 * the row status, and the offline and failed-request dialogs. Tests that need a new prize call
 * win(), which posts two shakes for a new device id, before building the list. clickRow() taps a
 * row and returns the intent Robolectric captured, and the test launches that intent itself.
 * Results go back through receiveResult, which makes the list reload; the first row's status is
 * then polled with rowStatus().
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritetec.Await;
import com.pritetec.R;
import com.pritetec.RedirectActivities.IntentFragActivity;
import com.pritetec.UniversalVariable;
import com.pritetec.Untrusted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    @Test
    public void listPagesAndRowOpensRedeemPageWithItsValues() {
        // This fixed device id already has seven prizes on the server: five on the first page and
        // two on the next.
        UniversalVariable.android_device_id = "device-lucky";
        LuckyMomentList list = Robolectric.buildActivity(LuckyMomentList.class).setup().get();
        // llAdapter is null until the first response arrives, so it is checked before the size.
        Await.until(() -> list.llAdapter != null && list.lmList.size() == 5);
        assertEquals("7", list.lmList.get(0).get("id"));
        // a finger's drag: binding the last row asks for the next page
        Await.until(() -> scrolled(list) && list.lmList.size() == 7 && !list.lmList.contains(null));
        assertEquals("1", list.lmList.get(6).get("id"));
        Await.until(() -> scrolled(list) && !list.isPageContinueLoaded); // page 3 is empty: paging ends
        // The adapter ends with exactly the seven entries from the two non-empty pages.
        assertEquals(7, list.llAdapter.getItemCount());
        assertEquals(View.GONE, list.layout_no_data.getVisibility());

        Intent intent = clickRow(list, 4); // winner 8: campaign 2, Self-Collect only
        assertEquals("8", intent.getStringExtra(RedeemPage.INTENT_CAM_ID));
        assertEquals("Spring Lucky Draw", intent.getStringExtra(RedeemPage.INTENT_CAM_TITLE));
        assertEquals("2019-02-10 10:00:00", intent.getStringExtra(RedeemPage.INTENT_CAM_DATE));
        // The page fills its views from the intent's values. A campaign that allows only one
        // method gives a picker whose only value is 0.
        RedeemPage page = Robolectric.buildActivity(RedeemPage.class, intent).setup().get();
        assertEquals("Water Bottle", page.textView_prize_title.getText().toString());
        assertEquals("Campaign: Spring Lucky Draw", page.textView_campaign_title.getText().toString());
        assertEquals(Arrays.asList("Self-Collect"), Arrays.asList(page.method_picker.getDisplayedValues()));
        assertEquals(0, page.method_picker.getMaxValue());
        intent.removeExtra(RedeemPage.INTENT_REDIRECT_MODE); // no mode named: the lucky list's, with its status
        // A second page built from the same intent, now without a mode, still shows the redeem
        // layout.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(RedeemPage.class, intent).setup().get().layout_redeem_activity.getVisibility());

        // Tapping the logo opens an image dialog titled with the prize. The location button starts
        // IntentFragActivity in location mode.
        page.imageView_campaign_logo.performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertEquals("Water Bottle", ((TextView) image.findViewById(R.id.textView_image_title)).getText().toString());
        page.btn_show_location.performClick();
        Intent places = shadowOf(page).getNextStartedActivity();
        assertEquals(IntentFragActivity.class.getName(), places.getComponent().getClassName());
        assertEquals(IntentFragActivity.TYPE_LOCATION, places.getStringExtra(IntentFragActivity.INTENT_DATA_TYPE));
    }

    /**
     * Walks one new prize through details incomplete, ready to redeem and redeemed. A second page
     * built from the same intent shows that a confirm after the first one is refused.
     */
    @Test
    public void confirmThenRedeemUpdatesTheList() throws Exception {
        LuckyMomentList list = listWithFreshWin();
        Await.until(() -> "Status: Details incomplete".equals(rowStatus(list)));
        Intent intent = clickRow(list, 0);
        RedeemPage page = Robolectric.buildActivity(RedeemPage.class, intent).setup().get();
        // This page is built before any confirm, so it still holds the first-time form state when
        // it is used later.
        RedeemPage stale = Robolectric.buildActivity(RedeemPage.class, intent).setup().get();

        page.editText_address.setText("5 Sea View");
        // With no method chosen, confirm stops at a toast and the page stays open.
        page.btn_confirm.performClick();
        assertEquals("Please fill-in the prize claiming method", ShadowToast.getTextOfLatestToast());
        page.textView_collect_method.performClick();
        assertSame(page.dialog_method, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Delivery", "Self-Collect"), Arrays.asList(page.method_picker.getDisplayedValues()));
        // Index 1 of Delivery and Self-Collect picks Self-Collect. The page stores the chosen
        // method as the content description, which the test expects to read 2.
        page.method_picker.setValue(1);
        page.button_ok.performClick();
        assertEquals("2", page.textView_collect_method.getContentDescription().toString());
        // An address of only spaces counts as empty.
        page.editText_address.setText("  ");
        page.btn_confirm.performClick();
        assertEquals("Please fill in the address", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        page.editText_address.setText("5 Sea View");
        page.editText_name.setText("Kim");
        page.btn_confirm.performClick();
        Await.until(page::isFinishing); // stand-in refuses re-confirms: nothing posted before
        assertEquals("Your details have been received", ShadowToast.getTextOfLatestToast());
        // RESULT_OK is what the list later receives before it reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The stale page takes the picker's current value through OK and confirms the same prize
        // again. The error toast appears and the page does not finish.
        stale.textView_collect_method.performClick();
        stale.button_ok.performClick();
        stale.editText_address.setText("x");
        stale.btn_confirm.performClick(); // already confirmed: the server answers status "0"
        Await.until(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());

        // receiveResult delivers the result as RedeemPage would send it, making the list reload
        // its rows.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
        Await.until(() -> "Status: Ready to redeem".equals(rowStatus(list)));
        intent = clickRow(list, 0);
        // The new intent carries the confirmed address. The page then disables confirm and shows
        // the stored method.
        assertEquals("5 Sea View", intent.getStringExtra(RedeemPage.INTENT_CAM_USER_ADDRESS));
        page = Robolectric.buildActivity(RedeemPage.class, intent).setup().get();
        assertFalse(page.btn_confirm.isEnabled());
        assertEquals("Self-Collect", page.textView_collect_method.getText().toString());
        // Redeem first opens dialog_redeem, and only that dialog's confirm button sends the
        // request.
        page.btn_redeem_prize.performClick();
        assertSame(page.dialog_redeem, ShadowDialog.getLatestDialog());
        page.button_redeem_confirmation.performClick();
        Await.until(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
        Await.until(() -> "Status: Redeemed".equals(rowStatus(list)));
    }

    /**
     * Offline, the list shows the disconnected layout and a toast. After Retry online it shows no
     * data until win() adds a prize and onRestartAction reloads the list.
     */
    @Test
    public void offlineAndFailedRequestShowTheirDialogs() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        UniversalVariable.android_device_id = "t-" + UUID.randomUUID();
        shadowOf(cm).setActiveNetworkInfo(null);
        LuckyMomentList list = Robolectric.buildActivity(LuckyMomentList.class).setup().get();
        assertEquals(View.VISIBLE, list.layout_disconnected.getVisibility());
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        list.button_retry.performClick();
        Await.until(() -> list.layout_no_data.getVisibility() == View.VISIBLE); // no win yet
        assertEquals(View.GONE, list.layout_disconnected.getVisibility());
        win(UniversalVariable.android_device_id);
        list.onRestartAction();
        Await.until(() -> list.llAdapter != null && list.llAdapter.getItemCount() == 1);
        assertEquals(View.GONE, list.layout_no_data.getVisibility());

        RedeemPage page = Robolectric.buildActivity(RedeemPage.class, clickRow(list, 0)).setup().get();
        page.textView_collect_method.performClick();
        page.button_ok.performClick();
        page.editText_address.setText("5 Sea View");
        // Going offline just before confirm shows the no-network dialog instead of sending a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.btn_confirm.performClick();
        assertDialog("No network connection. Please check your connection and try again.");
        shadowOf(cm).setActiveNetworkInfo(online);

        // While the Untrusted resource is open, the confirm request fails. Waiting for the
        // progress bar to hide keeps that failure inside the block.
        try (Untrusted transportFails = new Untrusted()) {
            page.btn_confirm.performClick();
            Await.until(() -> page.progressBar_loading_post.getVisibility() == View.GONE);
        }
        assertDialog("The request could not be completed. Please try again later.");
        assertFalse(page.isFinishing());
    }

    /**
     * Reads the latest dialog's standard message view, android.R.id.message, which is where
     * dialogs built with a plain message show their text.
     */
    private static void assertDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * A new device id plus one win() gives a list with exactly one row.
     */
    private static LuckyMomentList listWithFreshWin() throws Exception {
        UniversalVariable.android_device_id = "t-" + UUID.randomUUID();
        win(UniversalVariable.android_device_id);
        LuckyMomentList list = Robolectric.buildActivity(LuckyMomentList.class).setup().get();
        Await.until(() -> list.llAdapter != null && list.llAdapter.getItemCount() == 1);
        return list;
    }

    /** Campaign 1 gives a prize on every second shake of a device in its running session. */
    private static void win(String device) throws Exception {
        // Only the second shake's answer is kept. Its data.win must be "1", and the raw answer
        // serves as the failure message.
        String answer = "";
        for (int i = 0; i < 2; i++) {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://www.api.example/customer/native_api/v1/merchant/"
                    + UniversalVariable.company_id + "/shake_campaign/1/shake").openConnection();
            // setDoOutput makes the connection send a POST with the form body device_id plus the
            // id.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("device_id=" + device).getBytes("UTF-8"));
            }
            // The \\A delimiter makes next() return the whole response body as one token.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                answer = s.next();
            }
        }
        assertEquals(answer, "1", new org.json.JSONObject(answer).getJSONObject("data").getString("win"));
    }

    /**
     * Scrolls 100 pixels and always returns true. It can therefore lead an Await.until condition
     * and scroll once per poll.
     */
    private static boolean scrolled(LuckyMomentList list) {
        list.recyclerView_item_list.scrollBy(0, 100);
        return true;
    }

    /**
     * Returns null while row 0 has no holder, so an equals check against the expected text fails
     * and the wait goes on.
     */
    private static String rowStatus(LuckyMomentList list) {
        RecyclerView.ViewHolder row = list.recyclerView_item_list.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.textView_redeem_status)).getText().toString();
    }

    /**
     * Waits for the row to have a holder before clicking. The click must start an activity for a
     * result, and its intent is returned once it is confirmed to target RedeemPage.
     */
    private static Intent clickRow(LuckyMomentList list, int position) {
        list.recyclerView_item_list.scrollToPosition(position);
        Await.until(() -> list.recyclerView_item_list.findViewHolderForAdapterPosition(position) != null);
        list.recyclerView_item_list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(RedeemPage.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
