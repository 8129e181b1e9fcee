/*
 * Robolectric tests for the places list, the map screen MapAndLocation and the contact screen, all
 * reached through IntentFragActivity by data type. places() launches the list and lays out all
 * three rows. tap(), click() and openMap() each perform one click and return the intent
 * Robolectric captured, and of() turns that intent into action plus data for one-line comparisons.
 * The map tests drive permissions, simulated locations and the main looper by hand. MainActivity's
 * static contact fields are shared by every test, so clearLaunchValues sets most of them back to
 * null after each one.
 */
package com.pritetec.RedirectActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pritetec.Await;
import com.pritetec.MainActivity;
import com.pritetec.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Both location permissions are granted and requested together as a pair.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * The share text the kiosk row produces: its name, its address line and its coordinates. The
     * email and SMS bodies must match it exactly.
     */
    private static final String KIOSK = "Airport Kiosk\nLevel 2, Terminal 1\nLatitude and Longitude: 2.7456, 101.7072";
    private static final String TYPE_LOCATION = IntentFragActivity.TYPE_LOCATION, CONTACT_US = IntentFragActivity.TYPE_USER_CONTACT_US;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearLaunchValues() {
        // Runs after each test so the contact values set by one test do not leak into the next.
        MainActivity.contact_num = MainActivity.email = MainActivity.whatsApp_num = MainActivity.messenger_contact = MainActivity.share_url = null;
    }

    /**
     * Row 0 has a phone number and shows it, while row 2 hides its number. With permissions
     * granted, the map shows the place's details and exactly one marker at its coordinates.
     */
    @Test
    public void placeTapOpensMapWithMarkerDistanceDirectionsAndCall() {
        Activity list = places(screen(TYPE_LOCATION));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.textView_location_tel).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.textView_location_tel).getVisibility());

        // Granting before openMap lets the screen start location updates at once instead of
        // asking.
        shadowOf(app).grantPermissions(FINE, COARSE);
        ActivityController<MapAndLocation> screen = openMap(list, 0);
        MapAndLocation map = screen.get(); // MainActivity.theme_color is null here
        assertEquals("Downtown Store", text(map, R.id.textView_com_title));
        assertEquals("12 Market Street, Central", text(map, R.id.textView_full_address));
        assertEquals("+60312345678", text(map, R.id.textView_phone_number));
        List<Marker> markers = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap().getMarkers();
        assertEquals("1 Downtown Store 3.1478,101.6953", markers.size() + " " + markers.get(0).getTitle() + " "
                + markers.get(0).getPosition().latitude + "," + markers.get(0).getPosition().longitude);

        // A network location is delivered to the registered listeners. Only after idle does the
        // screen show the distance to the marker in km with two decimals.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(3.0);
        fix.setLongitude(101.6);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        assertEquals("19.48 km", text(map, R.id.textView_distance)); // 19476 m
        // The map activity is itself the registered location listener.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(map));

        // The directions link opens a map view with the place's coordinates as the destination.
        // The call text dials the place's number.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?&daddr=3.1478,101.6953", of(click(map, R.id.textView_redirect_to_map)));
        assertEquals(Intent.ACTION_DIAL + " tel:+60312345678", of(click(map, R.id.text_tap_call)));
        screen.pause().stop().destroy(); // leaving ends the updates
        assertFalse(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(map));
    }

    @Test
    public void placeWithoutPhoneAsksForLocationAndSharesByEachChoice() {
        MapAndLocation map = openMap(places(screen(TYPE_LOCATION)), 2).get();
        assertEquals(View.GONE, map.findViewById(R.id.text_tap_call).getVisibility());

        // Not granted: asked; denied without rationale: the settings dialog.
        assertEquals(4100, shadowOf(map).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with the
        // request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(map).getNextStartedActivity().getAction());
        String[] asked = {FINE, COARSE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both permissions denied and no rationale flagged: the screen shows a dialog whose
        // positive button opens the app's details settings.
        map.onRequestPermissionsResult(4100, asked, denied);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // button clicks go through a handler
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + map.getPackageName(), of(shadowOf(map).getNextStartedActivity()));
        // Denied with rationale: the notice.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        map.onRequestPermissionsResult(4100, asked, denied);
        assertEquals(map.getString(R.string.location_permission_notice), ShadowToast.getTextOfLatestToast());
        // Granted: location updates start.
        shadowOf(app).grantPermissions(FINE, COARSE);
        map.onRequestPermissionsResult(4100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(map));

        // The share dialog's view ids do not match their actions: textView_call_us sends email,
        // textView_email_us sends SMS, and textView_share_apps_url goes to the messaging app.
        map.findViewById(R.id.textView_un_menu).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.textView_call_us).performClick();
        Intent email = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:", of(email));
        assertEquals("Find me at Airport Kiosk\n" + KIOSK, email.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + email.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.textView_email_us).performClick();
        Intent sms = shadowOf(map).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms " + KIOSK, sms.getType() + " " + sms.getStringExtra("sms_body"));
        shadowOf(app).checkActivities(true); // a device with no app for email or SMS: a notice each
        share.findViewById(R.id.textView_call_us).performClick();
        assertEquals(map.getString(R.string.no_app_to_share), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.textView_email_us).performClick();
        assertEquals(map.getString(R.string.no_app_to_share), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        // With activity checks off and the messaging package absent, the tap opens its store page.
        // Once the package is installed, the same tap sends the kiosk text straight to that app.
        share.findViewById(R.id.textView_share_apps_url).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.whatsapp", of(shadowOf(map).getNextStartedActivity()));
        PackageInfo whatsAppInstalled = new PackageInfo();
        whatsAppInstalled.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsAppInstalled);
        share.findViewById(R.id.textView_share_apps_url).performClick();
        Intent whatsApp = shadowOf(map).getNextStartedActivity();
        assertEquals("com.whatsapp " + Intent.ACTION_VIEW + " whatsapp://send?text=Find me at " + KIOSK, whatsApp.getPackage() + " " + of(whatsApp));
    }

    /**
     * The contact screen reads MainActivity's static fields. An email of only spaces hides its
     * row, the messaging rows open store pages because neither app is installed, and share wraps
     * an ACTION_SEND in a chooser.
     */
    @Test
    public void contactUsShowsCompanyContactAndEachActionStartsItsIntent() {
        MainActivity.com_name = "Test Shop";
        MainActivity.contact_num = "+60300000000";
        MainActivity.email = "  ";
        MainActivity.whatsApp_num = "60300000000";
        MainActivity.messenger_contact = "https://m.me/test.shop";
        MainActivity.share_url = "https://shop.example/app";
        Activity activity = launch(screen(CONTACT_US));
        // Runs posted work so the views are filled before they are read.
        idle();
        assertEquals("Test Shop", text(activity, R.id.textView_contact_title));
        assertEquals("Call +60300000000", text(activity, R.id.textView_contact_call));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_contact_email).getVisibility());

        assertEquals(Intent.ACTION_DIAL + " tel:+60300000000", of(click(activity, R.id.textView_contact_call)));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.whatsapp", of(click(activity, R.id.textView_contact_whatsapp)));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.facebook.orca", of(click(activity, R.id.textView_contact_messenger)));
        Intent send = click(activity, R.id.textView_contact_share).getParcelableExtra(Intent.EXTRA_INTENT); // the chooser's
        assertEquals(Intent.ACTION_SEND + " https://shop.example/app", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * intent_mode 1 makes a place tap open the contact screen instead of the map. That screen
     * loads the branch's details and shows its content layout once they arrive.
     */
    @Test
    public void placeTapInContactModeOpensThatBranchsContactFromTheServer() {
        Activity activity = launch(tap(places(screen(TYPE_LOCATION).putExtra("intent_mode", 1)), 0));
        Await.until(() -> activity.findViewById(R.id.layout_contact_content).getVisibility() == View.VISIBLE);
        assertEquals("Downtown Store", text(activity, R.id.textView_contact_title));
        assertEquals("Call +60312345678", text(activity, R.id.textView_contact_call));
        assertEquals(Intent.ACTION_SENDTO + " mailto:downtown@shop.example", of(click(activity, R.id.textView_contact_email)));
    }

    /**
     * Offline, the places list shows the disconnected layout and a toast, and Retry online loads
     * the three places. A contact screen for an unknown branch id shows no data and a
     * data-exception toast.
     */
    @Test
    public void offlinePlacesRetryAndUnknownBranchShowTheirStates() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity list = launch(screen(TYPE_LOCATION));
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(list.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        list.findViewById(R.id.button_retry).performClick();
        RecyclerView rv = list.findViewById(R.id.recyclerView_item_list);
        Await.until(() -> rv.getAdapter().getItemCount() == 3);

        Activity branch = launch(screen(CONTACT_US).putExtra("intent_mode", 1).putExtra("branch_id_intent", "99"));
        Await.until(() -> branch.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(branch.getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
    }

    private Intent screen(String dataType) {
        return new Intent(app, IntentFragActivity.class).putExtra(IntentFragActivity.INTENT_DATA_TYPE, dataType);
    }

    private static Activity launch(Intent intent) {
        return Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
    }

    /**
     * Measuring and laying out at 2000 pixels square gives each of the three rows a holder, so
     * row() can read any of them without scrolling.
     */
    private static Activity places(Intent intent) {
        Activity activity = launch(intent);
        RecyclerView rv = activity.findViewById(R.id.recyclerView_item_list);
        Await.until(() -> rv.getAdapter().getItemCount() == 3);
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 2000, 2000);
        return activity;
    }

    /**
     * Throws if the row has no holder, so callers first go through places().
     */
    private static View row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView_item_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity takes started intents in order, so each click's intent must be read
     * before the next click.
     */
    private static Intent tap(Activity list, int position) {
        row(list, position).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Checks that the tap targets MapAndLocation. It returns the controller so a test can drive
     * later lifecycle steps such as pause and destroy.
     */
    private static ActivityController<MapAndLocation> openMap(Activity list, int position) {
        Intent open = tap(list, position);
        assertEquals(MapAndLocation.class.getName(), open.getComponent().getClassName());
        ActivityController<MapAndLocation> map = Robolectric.buildActivity(MapAndLocation.class, open).setup();
        idle(); // the map arrives after onCreate
        return map;
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Joins action and data string, for example the dial action followed by its tel URI.
     */
    private static String of(Intent intent) {
        return intent.getAction() + " " + intent.getDataString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, such as the map callback and dialog button
     * clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
