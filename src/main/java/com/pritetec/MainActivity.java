/*
 * Hosts the app's main screen: a five-page ViewPager kept in step with a bottom navigation bar
 * whose labels, icons and page URLs come from a remote API. Startup runs a fixed chain. onCreate
 * reads company settings from the intent extras and, if online, starts GetAppVersion. When that
 * finishes, it starts GetTabIconTask, which builds the tabs and pages and starts one GetImageTask
 * per tab icon. Between stages, a loading layout, a content layout and a disconnected layout are
 * shown or hidden, and the retry button relaunches the activity to run the chain again.
 */
package com.pritetec;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Adapter.FragmentAdapter;
import com.pritetec.FragmentActivity.FragmentDistribution.FragLocate;
import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.MCrypt;
import com.pritetec.PublicClassCall.StatusBarCustom;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three listener interfaces, so pager swipes, bottom-bar taps and button clicks all
 * come back to this one object.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    ViewPager frag_view_pager;
    BottomNavigationView bottom_navigation_view;
    Menu menu;
    MenuItem menuItem;
    RelativeLayout layout_loading, layout_disconnected;
    LinearLayout layout_content;
    StatusBarCustom sbCustom;
    FragmentAdapter fragmentAdapter;
    Bundle bundle;
    int[] color, text_color;
    Button button_retry, btn_not_now, btn_update;
    Dialog dialog_update;
    TextView text_content;


    /**
     * Company settings copied from the launching intent's extras. They are public static so other
     * classes can read them, and onClick passes them back as extras when relaunching.
     */
    public static String whatsApp_num, messenger_contact, banner_file, theme_color, com_name, email, contact_num, share_url, visitor, member_status;
    public static ArrayList<String> host_url_list;
    public static boolean isRunning;
    List<Fragment> fragList;

    /**
     * Holds one page URL per tab, in the order the icon API returns them. Index i here matches
     * tab_title_list index i and bottom menu item i.
     */
    public static List<String> url_to_tab;
    ArrayList<String> tab_title_list;

    /**
     * JSON keys read from the API responses. TAG_MEMBER_STATUS is also the extra key for
     * member_status.
     */
    public static final String TAG_APP_VERSION="version",TAG_ANDROID_INFO="android_info",
            TAG_STATUS="status",TAG_DATA="data",TAG_LABEL="label",TAG_ICON="icon",TAG_URL="url",TAG_MEMBER_STATUS="member_has_details";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without extras every static setting keeps its previous value, or null on a fresh
        // process.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            banner_file = bundle.getString("pic1");
            theme_color = bundle.getString("mobile_theme");
            whatsApp_num = bundle.getString("whatsapp");
            messenger_contact = bundle.getString("facebook_messenger");
            com_name = bundle.getString("company_name");
            email = bundle.getString("email");
            contact_num = bundle.getString("directcall");
            share_url = bundle.getString("share_app_download_link");
            visitor = bundle.getString("visitor");
            host_url_list = bundle.getStringArrayList("company_host");
            member_status=bundle.getString(TAG_MEMBER_STATUS);
             if(!messenger_contact.trim().isEmpty()) {
                 if (messenger_contact.startsWith("https://www.facebook.com")) {
                     messenger_contact = messenger_contact.replace("www.facebook.com", "m.me");
                 }
             }
        }

        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        //add fragments to Fragment
        frag_view_pager = (ViewPager) findViewById(R.id.frag_view_pager);
        //show bottom navigation icon
        bottom_navigation_view = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);

        layout_disconnected = (RelativeLayout) findViewById(R.id.layout_disconnected);
        button_retry = (Button) findViewById(R.id.button_retry);

        // theme_color must be a string Color.parseColor accepts, such as "#FF5722". When it is
        // null, the loading background keeps its layout colour.
        if(theme_color!=null) {
            sbCustom = new StatusBarCustom(this);
            layout_loading.setBackgroundColor(Color.parseColor(theme_color));
        }

        // Content stays hidden until GetTabIconTask shows it, so the loading layout covers the
        // screen while tabs are fetched.
        layout_content.setVisibility(View.GONE);

        // Pairs by index with the color and text_color arrays: entry 0 is used for unchecked items
        // and entry 1 for the checked item.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

       if(theme_color!=null) {
           color = new int[]{ContextCompat.getColor(this, R.color.grey_tab_icon), Color.parseColor(theme_color)};
       }else {
           color = new int[]{ContextCompat.getColor(this, R.color.grey_tab_icon), ContextCompat.getColor(this, R.color.colorPrimary)};
       }

// Text Label Color
       if(theme_color!=null){
           text_color = new int[]{ContextCompat.getColor(this, R.color.text_grey666),
                   ContextCompat.getColor(this, R.color.text_grey666)};
       }else {
           text_color = new int[]{ContextCompat.getColor(this, R.color.text_grey666),
                   ContextCompat.getColor(this, R.color.text_grey666)};
       }

        // Unchecked icons are grey and the checked icon takes the theme colour, or colorPrimary
        // when no theme was passed.
        bottom_navigation_view.setItemIconTintList(new ColorStateList(states, color));
        bottom_navigation_view.setItemTextColor(new ColorStateList(states, text_color));
        menu = bottom_navigation_view.getMenu();

        // Built once here and shown later only if GetAppVersion finds a newer version. The title
        // is removed and the window background made transparent so only the custom layout is
        // drawn, sized to its content.
        dialog_update=new Dialog(this);
        dialog_update.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_update.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_update.setContentView(R.layout.dialog_update_check);
        dialog_update.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        text_content=(TextView)dialog_update.findViewById(R.id.text_content) ;
        btn_not_now=(Button)dialog_update.findViewById(R.id.btn_not_now);
        btn_update=(Button)dialog_update.findViewById(R.id.btn_update);

        // Starts the startup chain. If the device is offline at this point, no request is made and
        // the loading layout stays in place.
        if (CheckNetworkStatus.isNetworkAvailable(MainActivity.this)) {
          new GetAppVersion().execute("https://www.apphost.example/customer/native_api/"+UniversalVariable.post_mode+
                  "/merchant/"+UniversalVariable.company_id+"/app/info");
        }

        tab_title_list = new ArrayList<>();
        url_to_tab = new ArrayList<>();

        fragList = new ArrayList<>();
        frag_view_pager.addOnPageChangeListener(this);
        // select the bottom navigation menu based on click
        bottom_navigation_view.setOnNavigationItemSelectedListener(this);
        // With a limit of 5 on each side, all five tab pages stay alive, so switching tabs does
        // not recreate their fragments.
        frag_view_pager.setOffscreenPageLimit(5);

        button_retry.setOnClickListener(this);
        btn_not_now.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    /**
     * Swaps to the disconnected layout. When com_name is null no company data ever arrived, so
     * retrying would relaunch with the same empty extras; the retry button is hidden and a toast
     * explains instead.
     */
    void onDisconnectScreenVisible(){
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.GONE);
        if(com_name==null) {
            button_retry.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.no_data_at_beginning), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server for the latest Android version and shows the update dialog if the installed
     * one is older. It always ends by starting GetTabIconTask, or the disconnected screen when
     * offline.
     */
    private  class GetAppVersion extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            String result, data;
            try {
                // The form body is payload=<hex of the MCrypt-encrypted STRING_KEY>, URL-encoded.
                MCrypt mCrypt = new MCrypt();
                //Encrypt
                data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(UniversalVariable.STRING_KEY)), "UTF-8");
                /* URL of the web service */
                URL url = new URL(strings[0]);
                /* Open a connection to URL */
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(UniversalVariable.second_10);
                httpURLConnection.setReadTimeout(UniversalVariable.second_10);
                // Enabling output and writing a body makes HttpURLConnection send the request as
                // POST.
                httpURLConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
                wr.write(data);
                wr.flush();
                // Lines are joined without separators, so the JSON must not depend on line breaks.
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                wr.close();
                br.close();
                result = sb.toString();
                // A literal "null" body is turned into an empty string.
                if (result.equals("null")) {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as an "Exception: ..." string rather than thrown.
                // onPostExecute then fails to parse it as JSON, skips the version check and still
                // moves on to the tab request.
                result = "Exception: " + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("result",result);
            if(result!=null){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Expects a response like {"status":"1","android_info":{"version":"1.3.0"}}.
                    // Any other status skips the check.
                    if(jsonObject.getString(TAG_STATUS).equals("1")) {
                        JSONObject infoObject = jsonObject.getJSONObject(TAG_ANDROID_INFO);
                        String server_version=infoObject.getString(TAG_APP_VERSION).trim();
                        // The dialog text is filled in before the comparison, so it is ready if
                        // show() is called below.
                        text_content.setText(String.format(getResources().getString(R.string.update_message_text),
                                getResources().getString(R.string.app_name), server_version));
                        if (!server_version.trim().isEmpty()) {
                            // Versions are compared part by part as integers. For example,
                            // "1.10.0" splits into 1, 10, 0.
                            String[] availableVersionNumber =server_version.split("\\.");
                            PackageManager packageManager = getPackageManager();
                            try {
                                PackageInfo pinfo = packageManager.getPackageInfo(getPackageName(), 0);
                                String versionNumber = pinfo.versionName;
                                String[] currentVersionNumber = versionNumber.split("\\.");
                                // Only the shared number of parts is compared, and the first
                                // differing part decides. Installed 1.2.3 against server 1.3: 2 <
                                // 3, so the dialog shows. Installed 1.4 against server 1.3.9: 4 >
                                // 3, so the loop stops without showing it. Installed 1.2 against
                                // server 1.2.1: the two shared parts are equal, so no dialog.
                                int minNumber = Math.min(currentVersionNumber.length, availableVersionNumber.length);
                                boolean result_version=false;
                                for (int i = 0; i < minNumber; i++) {
                                   if(Integer.valueOf(currentVersionNumber[i])<Integer.valueOf(availableVersionNumber[i])){
                                       result_version=true;
                                       break;
                                   }
                                   // installed version is already newer at this position
                                   if(Integer.valueOf(currentVersionNumber[i])>Integer.valueOf(availableVersionNumber[i])){
                                       break;
                                   }
                                }
                                if(result_version) {
                                    dialog_update.show();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not the version check succeeded, so tabs load even when the version
            // response was an error.
            if(CheckNetworkStatus.isNetworkAvailable(MainActivity.this)) {
                new GetTabIconTask().execute("https://www.apphost.example/customer/native_api/"+UniversalVariable.post_mode+
                        "/merchant/"+UniversalVariable.company_id+"/icons/5");
            }else {
                onDisconnectScreenVisible();
            }
        }
    }

    private class GetTabIconTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Content is made visible before the fetch. The loading layout stays over it until the
            // delayed runnable below hides it.
            layout_content.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result, data;
            try {
                MCrypt mCrypt = new MCrypt();
                //Encrypt
                data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt(UniversalVariable.STRING_KEY)), "UTF-8");
                // The same encrypted payload as GetAppVersion, plus os_type=android.
                data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                /* URL of the web service */
                URL url = new URL(strings[0]);
                /* Open a connection to URL */
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Uses the 15-second timeouts from UniversalVariable, longer than the 10 seconds
                // used by the other requests.
                httpURLConnection.setConnectTimeout(UniversalVariable.second_15);
                httpURLConnection.setReadTimeout(UniversalVariable.second_15);
                httpURLConnection.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                wr.close();
                br.close();
                result = sb.toString();
                if (result.equals("null")) {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "Exception: " + e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Three outcomes: an empty or "null" body only shows a toast, a doInBackground error
            // shows the disconnected screen, and anything else is parsed as
            // {"status":"1","data":[{"label","icon","url"}...]}.
            if (s.trim().isEmpty()) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (s.startsWith("Exception")) {
                onDisconnectScreenVisible();
                layout_loading.setVisibility(View.GONE);
            }else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString(TAG_STATUS).equals("1")) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray(TAG_DATA);
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject jsonObjectIcon = jsonArrayData.getJSONObject(i);
                            tab_title_list.add(jsonObjectIcon.getString(TAG_LABEL));
                            // The image id is the icon file name up to its first dot, for example
                            // "home.png" gives "home". The full name is also appended to the
                            // request URL.
                            String img_url = jsonObjectIcon.getString(TAG_ICON).substring(0, jsonObjectIcon.getString(TAG_ICON).indexOf("."));
                            if (CheckNetworkStatus.isNetworkAvailable(MainActivity.this)) {
                                // The loop index is passed as a string, so each image lands on the
                                // menu item and title at the same position as this data entry.
                                new GetImageTask().execute("https://www.apphost.example/customer/native_api/"+UniversalVariable.post_mode+"/icon/image/" + img_url +
                                        "/width/100/height/100" + "/?=" + jsonObjectIcon.getString(TAG_ICON), String.valueOf(i));
                            }
                            url_to_tab.add(jsonObjectIcon.getString(TAG_URL));
                        }
                        // Pages are built from the whole URL list after the loop, so fragment
                        // order follows the response order, like the titles and icons.
                        FragLocate fragLocate = new FragLocate(MainActivity.this);
                        fragList.addAll(fragLocate.onSetFragmentToTab(url_to_tab));
                        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragList);
                        frag_view_pager.setAdapter(fragmentAdapter);

                        // Keeps the loading layout over the content for 2000 ms after the adapter
                        // is set before revealing the tabs.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout_loading.setVisibility(View.GONE);
                                layout_content.setVisibility(View.VISIBLE);
                            }
                        }, 2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached on malformed JSON or a missing key. Tabs already added before the
                    // failure stay in the lists, but no adapter is set.
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    private class GetImageTask extends AsyncTask<String,Void,Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute. It is the tab index sent by
         * GetTabIconTask, which selects both the menu item and its title.
         */
        String order;
        HttpURLConnection httpURL;
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                order = strings[1];
                httpURL = (HttpURLConnection) url.openConnection();
                httpURL.setConnectTimeout(UniversalVariable.second_10);
                httpURL.setReadTimeout(UniversalVariable.second_10);
                httpURL.connect();
                InputStream in = httpURL.getInputStream();
                // Returns null if the stream cannot be decoded as an image. Network errors are
                // caught below and also give null.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On failure the menu item keeps its layout icon and title, because the title is only
            // set together with a loaded icon.
            if (bitmap != null) {
                menuItem = menu.getItem(Integer.valueOf(order));
                BitmapDrawable icon=new BitmapDrawable(getResources(),bitmap);
                menuItem.setIcon(icon);
                menuItem.setTitle(tab_title_list.get(Integer.valueOf(order)));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Unchecks the last item stored in menuItem, or item 0 before any page change, then checks
        // and stores the item for the new page. menuItem is shared with GetImageTask, which also
        // assigns it as icons arrive.
        if (menuItem != null) {
            menuItem.setChecked(false);
        } else {
            bottom_navigation_view.getMenu().getItem(0).setChecked(false);
        }
        bottom_navigation_view.getMenu().getItem(position).setChecked(true);
        menuItem = bottom_navigation_view.getMenu().getItem(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Maps menu_1 to menu_4 to pages 0 to 3, and any other item id to page 4.
        switch (item.getItemId()) {
            case R.id.menu_1:
                frag_view_pager.setCurrentItem(0);
                break;

            case R.id.menu_2:
                frag_view_pager.setCurrentItem(1);
                break;

            case R.id.menu_3:
                frag_view_pager.setCurrentItem(2);
                break;

            case R.id.menu_4:
                frag_view_pager.setCurrentItem(3);
                break;

            default:
                frag_view_pager.setCurrentItem(4);
                break;
        }
        // Returning false stops the bar from marking the tapped item itself; the checked state is
        // set in onPageSelected when the page changes.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Relaunches this activity with the same extras and finishes the current one, restarting
        // the whole fetch chain. A null theme stays null, which onCreate skips.
        if(view==button_retry){
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.putExtra("pic1", banner_file);
            intent.putExtra("mobile_theme", theme_color);
            intent.putExtra("whatsapp", whatsApp_num);
            intent.putExtra("facebook_messenger", messenger_contact);
            intent.putExtra("company_name", com_name);
            intent.putExtra("email", email);
            intent.putExtra("directcall", contact_num);
            intent.putExtra("share_app_download_link", share_url);
            intent.putExtra("visitor", visitor);
            intent.putExtra("company_host", host_url_list);
            intent.putExtra("member_has_details",member_status);
            startActivity(intent);
            finish();
        }else if(view==btn_not_now){
            dialog_update.dismiss();
        }else if(view==btn_update){
            String app_package_name=getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
            }
            dialog_update.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press returns to the first tab; only on the first tab does back leave the
        // activity.
        if(frag_view_pager.getCurrentItem()!=0) {
            frag_view_pager.setCurrentItem(0);
        }else {
          super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag that other code can read. It is cleared only in onDestroy.
        isRunning=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning=true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning=false;
    }
}
