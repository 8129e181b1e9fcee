/*
 * Shows one place, passed in through the launching intent's extras, as a fixed marker on a map. It
 * also shows the place's name, address and an optional phone number, and keeps a live distance
 * from the device to the place. onCreate reads the extras, builds the header, the share bottom
 * sheet and the settings dialog, and starts the asynchronous map load. onMapReady places the
 * marker and camera, then starts the location permission flow. That flow either registers this
 * activity for network location updates or asks for permission, with onRequestPermissionsResult
 * re-entering it after a grant. The bottom sheet turns the place's details into a message and
 * sends it by email, SMS or WhatsApp.
 */
package com.pritetec.RedirectActivities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.FragmentActivity.FragmentLocate;
import com.pritetec.Helper.FontManager;
import com.pritetec.MainActivity;
import com.pritetec.PublicClassCall.ExternalAppRedirect;
import com.pritetec.PublicClassCall.StatusBarCustom;
import com.pritetec.R;
import com.pritetec.UniversalVariable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The activity is its own map callback, location listener and click listener, so onClick tells
 * views apart by identity.
 */
public class MapAndLocation extends AppCompatActivity implements OnMapReadyCallback, LocationListener, View.OnClickListener {
    GoogleMap mMap;
    /**
     * These are boxed values so onReturnMessageBody can test them for null; onCreate fills them
     * from the extras.
     */
    Double latitude, longitude;
    Bundle bundle;
    SupportMapFragment map_fragment;
    /**
     * These updates are built only when the maps library initialises in onCreate, and stay null
     * otherwise.
     */
    CameraUpdate center, zoom;
    AppCompatTextView textView_redirect_to_map;
    TextView textView_com_title,textView_full_address,textView_logo_call,textView_phone_number,text_tap_call, textView_distance;
    LatLng latLng;
    String company_name, address, contact_number;
    Typeface typefaceFa;
    StatusBarCustom sbCustom;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * The two request codes let onRequestPermissionsResult tell the O-and-later request from the
     * older one, so they must differ.
     */
    final int REQUEST_CODE_LOCATION_PERMISSION_GROUP = 4100;
    final int REQUEST_CODE_LOCATION_PERMISSION_UNDER_O = 4101;
    /**
     * This holds the most recent device fix, written by onLocationChanged.
     */
    double currentLat, currentLng;

    /* Variables for Bottom Dialog */
    BottomSheetDialog shareDialog;
    /**
     * The inflated content of shareDialog; its parent is the sheet that bsBehavior controls.
     */
    View bottomContactUsView;
    BottomSheetBehavior bsBehavior;
    TextView textView_share_com_title, textView_call_us, textView_email_us, textView_share_apps_url;
    Button button_cancel;
    TextView textView_back_action,textView_title,textView_un_menu;
    Typeface typefaceIco;
    TableLayout layout_header_menu;
    ExternalAppRedirect eaRedirect;
    /* End Declared for Bottom Dialog */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_maps_n_location);

        sbCustom = new StatusBarCustom(this);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so absent coordinates become the
            // point 0,0.
            latitude = bundle.getDouble("latitude_value");
            longitude = bundle.getDouble("longitude_value");
            company_name = bundle.getString("title");
            address = bundle.getString("address");
            // The phone number is optional; an empty string hides the three call views further
            // down.
            if (bundle.containsKey("tel")) {
                contact_number = bundle.getString("tel");
            } else {
                contact_number = "";
            }
        }

        // These are icon fonts, so glyph characters set as text in the layout render as icons.
        typefaceFa = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");

        /* Initiate UI */
        layout_header_menu = (TableLayout) findViewById(R.id.layout_header_menu);
        textView_back_action = (TextView) findViewById(R.id.textView_back_action);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_un_menu = (TextView) findViewById(R.id.textView_un_menu);

        textView_redirect_to_map = (AppCompatTextView) findViewById(R.id.textView_redirect_to_map);
        textView_com_title = (TextView) findViewById(R.id.textView_com_title);
        textView_full_address = (TextView) findViewById(R.id.textView_full_address);
        textView_logo_call = (TextView) findViewById(R.id.textView_logo_call);
        textView_distance = (TextView) findViewById(R.id.textView_distance);
        textView_phone_number = (TextView) findViewById(R.id.textView_phone_number);
        text_tap_call = (TextView) findViewById(R.id.text_tap_call);

        /* Set User Interfaces */
        // A launch with no theme (no extras at MainActivity) takes the default color, as below.
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot read.
            layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        } else {
            layout_header_menu.setBackgroundColor(UniversalVariable.default_color);
        }
        textView_back_action.setTypeface(typefaceFa);
        textView_un_menu.setTextSize(20);
        textView_un_menu.setTypeface(typefaceFa);
        textView_title.setText(MainActivity.com_name);
        /* End User Interfaces */

        eaRedirect = new ExternalAppRedirect(this, this);

        /* For Bottom Sheet Dialog UI */
        shareDialog = new BottomSheetDialog(this);
        // The view is inflated with no parent; setContentView then places it inside the dialog's
        // sheet, which getParent returns on the next lines, so this order is required.
        bottomContactUsView = getLayoutInflater().inflate(R.layout.contact_bottom_dialog, null);
        shareDialog.setContentView(bottomContactUsView);
        bsBehavior = BottomSheetBehavior.from((View) bottomContactUsView.getParent());
        // The peek height is set to the view's own layout height, so an opened sheet shows the
        // whole view when that height is a fixed size.
        bsBehavior.setPeekHeight(bottomContactUsView.getLayoutParams().height);

        // These views are looked up on the dialog, not the activity, because the activity's layout
        // also uses the id textView_com_title.
        textView_share_com_title = (TextView) shareDialog.findViewById(R.id.textView_com_title);
        textView_call_us = (TextView) shareDialog.findViewById(R.id.textView_call_us);
        textView_email_us = (TextView) shareDialog.findViewById(R.id.textView_email_us);
        textView_share_apps_url = (TextView) shareDialog.findViewById(R.id.textView_share_apps_url);
        button_cancel = (Button) shareDialog.findViewById(R.id.button_cancel);

        /* Set initial text */
        textView_share_com_title.setVisibility(View.GONE);
        // The three options are relabelled in order as email, SMS and WhatsApp sharing, and
        // onClick sends by those same channels.
        textView_call_us.setText(getResources().getString(R.string.email_share_text));
        textView_email_us.setText(getResources().getString(R.string.sms_share_text));
        textView_share_apps_url.setText(getResources().getString(R.string.whatsapp_share_text));

        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet fully down dismisses the dialog instead of leaving an empty,
                // hidden one showing.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        shareDialog.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
        bsBehavior.setBottomSheetCallback(bottomSheetCallback);
        /* End For Bottom Sheet Dialog UI */

        map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // The map loads asynchronously, and onMapReady runs later on the main thread, after
        // onCreate has set latLng and the camera updates.
        map_fragment.getMapAsync(this);

        latLng = new LatLng(latitude, longitude);

        // A number that is empty or only spaces hides the icon, the number and the tap target
        // together.
        if (!contact_number.trim().isEmpty()) {
            textView_logo_call.setVisibility(View.VISIBLE);
            textView_phone_number.setVisibility(View.VISIBLE);
            text_tap_call.setVisibility(View.VISIBLE);
        } else {
            textView_logo_call.setVisibility(View.GONE);
            textView_phone_number.setVisibility(View.GONE);
            text_tap_call.setVisibility(View.GONE);
        }

        // Camera updates need the maps library initialised, so they are only built on SUCCESS.
        if(MapsInitializer.initialize(this) == ConnectionResult.SUCCESS){
            center = CameraUpdateFactory.newLatLng(latLng);
            zoom = CameraUpdateFactory.zoomTo(15);
        }else{
            Toast.makeText(this, "Google Play service Not Available", Toast.LENGTH_SHORT).show();
        }

        textView_logo_call.setTypeface(typefaceFa);

        textView_com_title.setText(company_name);
        textView_full_address.setText(address);
        textView_phone_number.setText(contact_number);
        // The number is kept as the tap view's content description, and onClick reads it back to
        // build the dial URI.
        text_tap_call.setContentDescription(contact_number);

        if (MainActivity.theme_color != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.circle_shape);
            if (drawable != null) {
                if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
                    // SRC_IN keeps the circle's shape and replaces its colour with the theme
                    // colour.
                    drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(MainActivity.theme_color), PorterDuff.Mode.SRC_IN));
                } else {
                    drawable.setColorFilter(new PorterDuffColorFilter(UniversalVariable.default_color, PorterDuff.Mode.SRC_IN));
                }
                textView_redirect_to_map.setBackgroundDrawable(drawable);
            }
        }

        // Every listener here is this activity, and onClick dispatches on the clicked view.
        textView_redirect_to_map.setOnClickListener(this);
        text_tap_call.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        textView_un_menu.setOnClickListener(this);
        textView_call_us.setOnClickListener(this);
        textView_email_us.setOnClickListener(this);
        textView_share_apps_url.setOnClickListener(this);
        button_cancel.setOnClickListener(this);

        // The dialog is built ahead of time so the permission callback only has to show it.
        onBuildDialogUI();
    }

    /**
     * Builds the dialog shown after location permission is refused with no further prompting
     * possible. The positive button opens this app's system details page, where the user can grant
     * the permission by hand. The negative button closes the dialog and shows a toast.
     */
    void onBuildDialogUI() {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.location_notice_title))
                .setMessage(getResources().getString(R.string.location_rationale_prompting))
                .setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        // NEW_TASK starts the settings screen in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.permit_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(MapAndLocation.this, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialog = builder.create();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Gestures are off so the map stays fixed on the place.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(company_name)).setDraggable(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Jump to the place first, then animate the zoom in, so the zoom ends centred on the
        // marker.
        // center and zoom are null when the maps library failed to initialise.
        if (center != null) {
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
        }

        /* Initiate Location Manager */
        locationPermissionGrantedEvent();
    }

    /**
     * On Android O and later either fine or coarse location is enough; below O only fine location
     * is checked. When the permission is missing, a request is made and the method returns, and
     * the answer comes back through onRequestPermissionsResult. When it is held, the activity
     * registers for network provider updates with zero minimum time and distance, so every fix
     * reaches onLocationChanged.
     */
    private void locationPermissionGrantedEvent() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MapAndLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION_GROUP);
            } else {
                if (locationManager != null) {
                    // Only the network provider is used; GPS fixes are not requested.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MapAndLocation.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION_UNDER_O);
            } else {
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION_GROUP:
                // Either permission is enough, as in locationPermissionGrantedEvent; calling back
                // into it now passes the checks and starts updates.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    locationPermissionGrantedEvent();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    onRequestPermissionDialog();
                } else {
                    Toast.makeText(MapAndLocation.this, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_LOCATION_PERMISSION_UNDER_O:
                // Below O only fine location was requested, so only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGrantedEvent();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(MapAndLocation.this, getResources().getString(R.string.location_permission_notice), Toast.LENGTH_SHORT).show();
                } else {
                    onRequestPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionDialog() {
        alertDialog.show();
    }

    public void directToMap(LatLng latLng) {
        // The place becomes a daddr destination, so 3.139, 101.6869 gives
        // ".../maps?&daddr=3.139,101.6869", handled by whatever app takes ACTION_VIEW for that
        // URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr=" + String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude))));
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();
        // The device position is passed first and the place second; the returned text replaces the
        // distance label on each fix.
        textView_distance.setText(FragmentLocate.getDistance(currentLat, currentLng, latitude, longitude));
        Log.i("distance", "lat: " + Double.toString(currentLat) + " long: " + Double.toString(currentLng));
    }

    @Override
    protected void onDestroy() {
        // onDestroy removes this activity from the location manager, even when updates were never
        // started.
        super.onDestroy();
        // Location updates started in locationPermissionGrantedEvent end with the screen.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Builds the share text one line per non-empty part. For name "Cafe", address "1 Road",
     * coordinates 3.1, 101.6, tel "123" and share URL "u", the result is "Cafe\n1 Road\nLatitude
     * and Longitude: 3.1, 101.6\n(Tel: 123)\nu". With no name, the text starts with a newline.
     */
    private String onReturnMessageBody(){
        String message = "";
        if (company_name != null && !company_name.trim().isEmpty()) {
            message = message + company_name;
        }
        if (address != null && !address.trim().isEmpty()) {
            message = message + "\n" + address;
        }
        if (latitude != null && longitude != null) {
            message = message + "\nLatitude and Longitude: " + latitude + ", " + longitude;
        }
        if (contact_number != null && !contact_number.trim().isEmpty()) {
            message = message + "\n(Tel: " + contact_number + ")";
        }
        if (MainActivity.share_url != null && !MainActivity.share_url.trim().isEmpty()) {
            // Only the Tel line's closing parenthesis, which ends the message, is taken off.
            message = message.replaceAll("\\)$","");
            if (contact_number != null && !contact_number.trim().isEmpty()) {
                // The parenthesis removed above is restored here, followed by the share URL on its
                // own line.
                message = message + ")\n" + MainActivity.share_url;
            }else{
                message = message + "\n" + MainActivity.share_url;
            }
        }
        return message;
    }

    @Override
    public void onClick(View view) {
        if (view == textView_redirect_to_map) {
            directToMap(latLng);
        }else if(view == text_tap_call){
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            dialIntent.setData(Uri.parse("tel:" + text_tap_call.getContentDescription().toString()));
            startActivity(dialIntent);
        } else if (view == textView_back_action) {
            finish();
        }else if(view == textView_un_menu){
            shareDialog.show();
        }else if(view == textView_call_us){
            // This option carries the email label set in onCreate and sends the message by email.
            String message = onReturnMessageBody();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // A bare "mailto:" with ACTION_SENDTO limits the chooser to email apps and leaves the
            // recipient blank.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Find me at " + company_name);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the intent, startActivity throws
                // ActivityNotFoundException and the user sees a toast.
                Toast.makeText(this, getResources().getString(R.string.no_app_to_share), Toast.LENGTH_SHORT).show();
            }
        }else if(view == textView_email_us){
            // This option carries the SMS label and opens a messaging app with the body filled in.
            String message = onReturnMessageBody();
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", message);
            // The "vnd.android-dir/mms-sms" type together with the sms_body extra is what
            // messaging apps read to fill in the text.
            sendIntent.setType("vnd.android-dir/mms-sms");
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.no_app_to_share), Toast.LENGTH_SHORT).show();
            }
        }else if(view == textView_share_apps_url){
            String message = onReturnMessageBody();
            message = "whatsapp://send?text=Find me at " + message;
            // Only '&' is encoded as %26, so it cannot end the text parameter early. The URL is
            // passed with the WhatsApp package name and its store link.
            eaRedirect.onExternalAppRedirect(message.replaceAll("&","%26"), "com.whatsapp", "market://details?id=com.whatsapp");
        }else if(view == button_cancel){
            // The cancel button closes the sheet without sending anything.
            shareDialog.dismiss();
        }
    }
}
