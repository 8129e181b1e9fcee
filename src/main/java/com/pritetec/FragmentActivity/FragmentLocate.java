/*
 * Fetches the company's places with one network request and lists them through the inner
 * LocationAdapter. Loading waits until the view exists and the page has been shown, and both
 * callbacks that set those flags call tryViewCreatedFirstSight, so whichever comes last starts it.
 * LocationTask runs the request off the main thread, then parses the JSON on the main thread into
 * locationList, the list the adapter reads, or shows the no-data or disconnected panel. A row tap
 * passes its adapter position to onLocationClick, which picks the target screen from intent_mode.
 */
package com.pritetec.FragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.FontManager;
import com.pritetec.Helper.PostRequest;
import com.pritetec.R;
import com.pritetec.RedirectActivities.IntentFragActivity;
import com.pritetec.RedirectActivities.MapAndLocation;
import com.pritetec.UniversalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the company's places in one request, no paging. A tap shows the place on MapAndLocation,
 * or, with argument intent_mode 1, opens that place's Contact Us instead.
 */
public class FragmentLocate extends Fragment implements View.OnClickListener {

    /**
     * Set by the first visible hint; together with mViewCreated it allows one load per view.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    Context context;
    RecyclerView recyclerView_item_list;
    LinearLayoutManager llManager;
    DividerItemDecoration diDecoration;
    TableLayout layout_header_menu;
    TextView textView_font_sign, textView_data_plain;
    RelativeLayout layout_no_data, layout_disconnected;
    ProgressBar progressBar_loading;
    Button button_retry;
    Typeface typefaceIco;

    /**
     * Rows as maps keyed by the TAG_ constants; LocationAdapter and onLocationClick read this list
     * directly, so each change must be followed by notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> locationList;
    LocationAdapter locationAdapter;
    /**
     * Stays 0 unless the arguments carry intent_mode; only 1 changes what a tap does.
     */
    int intent_mode = 0;

    /**
     * Each key names both the JSON field read from a place and the map key it is stored under.
     */
    public static final String TAG_ID = "id", TAG_TITLE = "title", TAG_ADDRESS = "address",
            TAG_TEL = "tel", TAG_LATITUDE = "latitude", TAG_LONGITUDE = "longitude";

    /**
     * The great-circle distance between two points as text, e.g. "12.34 km".
     */
    public static String getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        // Metres divided by 1000 give kilometres at two decimals, e.g. 1500 m becomes "1.50 km";
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.2f km", results[0] / 1000.0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflating views, toasts and intents; onAttach runs before onCreateView, so it
        // is set by the time views are built.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint counts; it can arrive before the view exists, in which case
        // onViewCreated starts the load later.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // getInt gives 0 when the key is missing, which keeps the map mode.
        if (getArguments() != null) intent_mode = getArguments().getInt("intent_mode");

        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags makes a recreated view load again the next time it is shown.
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    void onLoadMainContent() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            // The URL is the merchant locations endpoint for UniversalVariable.company_id; execute
            // hands it to doInBackground as params[0].
            new LocationTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/locations");
        } else {
            // Offline, no request is made; the disconnected panel holds the retry button.
            layout_disconnected.setVisibility(View.VISIBLE);
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the attached context into the shared plain_list layout, which also holds
        // the header bar, the empty and disconnected panels and the progress bar.
        View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        layout_header_menu = (TableLayout) v.findViewById(R.id.layout_header_menu);
        recyclerView_item_list = (RecyclerView) v.findViewById(R.id.recyclerView_item_list);
        layout_no_data = (RelativeLayout) v.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView) v.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) v.findViewById(R.id.textView_data_plain);
        layout_disconnected = (RelativeLayout) v.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);
        button_retry = (Button) v.findViewById(R.id.button_retry);

        // The icon font renders the fa_warning_ico text set just below.
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        // This screen never shows the header bar of the shared layout.
        layout_header_menu.setVisibility(View.GONE);

        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        diDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        // The divider is only added when the drawable resolves; it is tinted background_grey with
        // SRC_IN, which keeps its shape and replaces its colour.
        if (divider != null) {
            divider.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.background_grey), PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(divider);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }

        // A new list and adapter are made for each view, so a recreated view starts empty.
        locationList = new ArrayList<HashMap<String, String>>();
        locationAdapter = new LocationAdapter();
        recyclerView_item_list.setAdapter(locationAdapter);

        button_retry.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Retry hides both status panels and empties the list before loading again; LocationTask
        // itself never clears, so without this a second load would add to the first one's rows.
        if (v == button_retry) {
            layout_disconnected.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
            locationList.clear();
            locationAdapter.notifyDataSetChanged();
            onLoadMainContent();
        }
    }

    /**
     * Mode 1 opens the place's Contact Us; any other mode shows it on the map.
     */
    void onLocationClick(int pos) {
        // getAdapterPosition returns -1 (NO_POSITION) while a row is being rebound or removed, so
        // out-of-range taps are ignored.
        if (pos < 0 || pos >= locationList.size()) return;
        HashMap<String, String> place = locationList.get(pos);

        if (intent_mode == 1) {
            // Contact Us opens in IntentFragActivity, told by the place's id which branch to show.
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_USER_CONTACT_US);
            intent.putExtra("intent_mode", 1);
            intent.putExtra("branch_id_intent", place.get(TAG_ID));
            startActivity(intent);
        } else {
            double lat, lng;
            // Coordinates are stored as text; a missing value (null) or non-numeric text throws,
            // and the tap then ends with a toast instead of opening the map.
            try {
                lat = Double.parseDouble(place.get(TAG_LATITUDE));
                lng = Double.parseDouble(place.get(TAG_LONGITUDE));
            } catch (Exception e) {
                Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                return;
            }
            // MapAndLocation gets the coordinates as doubles plus the title, address and phone
            // text of the place.
            Intent intent = new Intent(context, MapAndLocation.class);
            intent.putExtra("latitude_value", lat);
            intent.putExtra("longitude_value", lng);
            intent.putExtra("title", place.get(TAG_TITLE));
            intent.putExtra("address", place.get(TAG_ADDRESS));
            intent.putExtra("tel", place.get(TAG_TEL));
            startActivity(intent);
        }
    }

    private class LocationTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; only the result string comes back, to be read on the main
            // thread in onPostExecute.
            return PostRequest.onPost(params[0]);
        }

        @Override
        protected void onPostExecute(String argResult) {
            super.onPostExecute(argResult);
            // The view may be gone by the time the answer comes.
            if (!isAdded()) return;

            // The result text is handled in three ways: blank means no data, a leading "Exception"
            // means the connection failed, and anything else is parsed as JSON.
            progressBar_loading.setVisibility(View.GONE);

            if (argResult.trim().isEmpty()) {
                layout_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (argResult.startsWith("Exception")) {
                layout_disconnected.setVisibility(View.VISIBLE);
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(argResult);
                    // getString throws when "status" is absent, which lands in the JSON catch.
                    if (jsonObject.getString("status").equals("1")) {
                        // A string in "data" means the company has no places.
                        if (jsonObject.get("data") instanceof String) {
                            layout_no_data.setVisibility(View.VISIBLE);
                        } else {
                            // Reached only when "data" is not a String; a value that is neither a
                            // string nor an array makes getJSONArray throw into the catch.
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for (int m = 0; m < dataArray.length(); m++) {
                                JSONObject myObject = dataArray.getJSONObject(m);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // id, title, latitude and longitude use getString, which throws
                                // when the field is absent and ends the whole parse in the catch;
                                // address and tel use optString, which gives an empty string
                                // instead.
                                map.put(TAG_ID, myObject.getString(TAG_ID));
                                map.put(TAG_TITLE, myObject.getString(TAG_TITLE));
                                map.put(TAG_ADDRESS, myObject.optString(TAG_ADDRESS));
                                map.put(TAG_TEL, myObject.optString(TAG_TEL));
                                map.put(TAG_LATITUDE, myObject.getString(TAG_LATITUDE));
                                map.put(TAG_LONGITUDE, myObject.getString(TAG_LONGITUDE));
                                locationList.add(map);
                            }
                            // An empty array leaves the list empty, so the no-data panel shows.
                            if (locationList.size() <= 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                            }
                            // Rows added in the loop only appear once the adapter is told here.
                            locationAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any status other than "1" gets the no-data panel and a toast.
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException jx) {
                    // A malformed body or a place missing a required field ends here.
                    jx.printStackTrace();
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * One row per place: title, address and phone number (hidden when blank).
     */
    class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationHolder> {

        @NonNull
        @Override
        public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.location_custom, parent, false);
            return new LocationHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LocationHolder holder, int pos) {
            HashMap<String, String> data = locationList.get(pos);
            holder.textView_location_title.setText(data.get(TAG_TITLE));
            holder.textView_location_address.setText(data.get(TAG_ADDRESS));
            String tel = data.get(TAG_TEL);
            // tel comes from optString, so a place without one holds an empty string and its row
            // hides the phone line instead of showing it blank; visibility is set in both branches
            // because holders are reused for other rows.
            if (tel != null && !tel.trim().isEmpty()) {
                holder.textView_location_tel.setText(tel);
                holder.textView_location_tel.setVisibility(View.VISIBLE);
            } else {
                holder.textView_location_tel.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return locationList.size();
        }

        class LocationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView textView_location_title, textView_location_address, textView_location_tel;

            LocationHolder(View view) {
                super(view);
                textView_location_title = (TextView) view.findViewById(R.id.textView_location_title);
                textView_location_address = (TextView) view.findViewById(R.id.textView_location_address);
                textView_location_tel = (TextView) view.findViewById(R.id.textView_location_tel);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it matches the row's
                // current place after the list changes.
                onLocationClick(getAdapterPosition());
            }
        }
    }
}
