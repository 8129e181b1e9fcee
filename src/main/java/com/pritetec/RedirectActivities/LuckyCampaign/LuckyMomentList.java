/*
 * Shows a paged list of lucky-moment prize records fetched from a server, and opens a redeem
 * screen for a tapped row. onCreate sets up the header, fonts and RecyclerView, then onRunMainData
 * starts LuckyMomentListTask for page 1. ScrollMore, called back by the adapter, starts the same
 * task for the next page. The task posts an encrypted payload and the device id, then
 * onPostExecute parses the JSON "data" array into maps appended to lmList, which the adapter
 * displays. restartMode, loadPage and isPageContinueLoaded decide whether a response replaces the
 * list or extends it, and a successful result from the redeem screen reloads the list.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.FontManager;
import com.pritetec.Helper.MCrypt;
import com.pritetec.PublicClassCall.StatusBarCustom;
import com.pritetec.R;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.LuckyListAdapter;
import com.pritetec.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyMomentList extends AppCompatActivity implements View.OnClickListener, LuckyListAdapter.onLuckyItemClick, LuckyListAdapter.OnLoadMoreListener {

    //    widget layout declare
    RelativeLayout layout_content, layout_no_data, layout_disconnected;
    TableLayout layout_header_menu;
    RecyclerView recyclerView_item_list;
    TextView textView_back_action, textView_font_sign, textView_bar_title, textView_data_plain;
    ImageView imageView_more_menu;
    ProgressBar progressBar_loading;
    Button button_retry;
    Handler handler;
    //    recyclerView custom
    LuckyListAdapter llAdapter;
    LinearLayoutManager llManager;
    /**
     * Backing rows handed to LuckyListAdapter when it is created, so changes here must be followed
     * by an adapter notify call. While a following page loads, a null entry sits at the end as a
     * placeholder row.
     */
    ArrayList<HashMap<String, String>> lmList;
    StatusBarCustom sbCustom;
    //activity tag
    final int RESULT_UPDATE_REDEEM_STATE = 8666;
    Typeface typeface, typefaceIco;
    //    default variable declare
    Bundle bundle;
    /**
     * Colour string from the launching intent. When it is present and non-blank it goes through
     * Color.parseColor, so it must be in a format that method accepts, such as #RRGGBB.
     */
    String theme_color;
    /**
     * Page number of the latest request. It starts at 1, is raised by ScrollMore before each
     * next-page request and is reset to 1 by onRestartAction.
     */
    int loadPage = 1;
    /**
     * isPageContinueLoaded gates ScrollMore: it turns false on an empty body, an exception or an
     * empty data array, and true when a page returns rows. restartMode tells the task to clear the
     * list and use the full-screen progress bar instead of a placeholder row.
     */
    boolean isPageContinueLoaded = true, restartMode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);
        // Extras may be absent, in which case theme_color stays null and the header falls back to
        // the default colour.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            theme_color = bundle.getString("theme_color");
        }
        layout_content = findViewById(R.id.layout_content);
        layout_header_menu = findViewById(R.id.layout_header_menu);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        textView_data_plain = findViewById(R.id.textView_data_plain);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        progressBar_loading = findViewById(R.id.progressBar_loading);
        button_retry = findViewById(R.id.button_retry);
        //        change theme color
        if (theme_color != null && !theme_color.trim().isEmpty()) {
            layout_header_menu.setBackgroundColor(Color.parseColor(theme_color));
            // The status bar is only customised when a theme colour was given.
            sbCustom = new StatusBarCustom(this, theme_color);
        } else {
            layout_header_menu.setBackgroundColor(UniversalVariable.default_color);
        }
        //        set up bar title
        textView_bar_title.setText(getResources().getString(R.string.lucky_moment_text));
        // INVISIBLE rather than GONE, so the unused menu icon still takes its space in the header.
        imageView_more_menu.setVisibility(View.INVISIBLE);
        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);
        // Both typefaces draw icon glyphs from string resources: one for the back arrow, the other
        // for the empty-state sign.
        typeface = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");
        textView_back_action.setTypeface(typeface);
        textView_font_sign.setText(getResources().getString(R.string.fa_gift_box_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(getResources().getString(R.string.no_data_text));
        //        set divide on recyclerView
        DividerItemDecoration dItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divide_line = ContextCompat.getDrawable(this, R.drawable.line_divider);
        // The divider is only added if the drawable loads; it is tinted grey with SRC_IN so only
        // its shape is kept.
        if (divide_line != null) {
            divide_line.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.background_grey), PorterDuff.Mode.SRC_IN));
            dItemDecoration.setDrawable(divide_line);
            recyclerView_item_list.addItemDecoration(dItemDecoration);
        }
        // The list must exist before the first load, because the task's callbacks read and append
        // to it.
        lmList = new ArrayList<>();
        // On this first call restartMode is false and llAdapter is null, so onPreExecute shows the
        // full-screen progress bar.
        onRunMainData();
        //        action listener
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == textView_back_action) {
            finish();
        } else if (view == button_retry) {
            onRestartAction();
        }
    }

    /**
     * Used by the retry button and after a successful redeem. Setting restartMode before the task
     * starts makes onPreExecute hide the error and empty layouts and clear existing rows.
     */
    public void onRestartAction() {
        restartMode = true;
        loadPage = 1;
        onRunMainData();
    }

    /**
     * Always requests page 1, whatever loadPage holds. When offline it only shows the disconnected
     * layout and a toast, and leaves restartMode and loadPage unchanged.
     */
    void onRunMainData() {
        if (CheckNetworkStatus.isNetworkAvailable(this)) {
            new LuckyMomentListTask().execute("https://www.shop-api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/luckiest_moment/1");
        } else {
            layout_disconnected.setVisibility(View.VISIBLE);
            Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the redeem intent from the tapped row's views (visible text, content descriptions and
     * tags) rather than from lmList. It therefore depends on the adapter filling those view fields
     * with the record's id, image, contact details and options.
     */
    @Override
    public void onItemClick(View view, int i) {
        ImageView img_prize_pic = view.findViewById(R.id.imageView_prize_pic);
        TextView textView_prize_string = view.findViewById(R.id.textView_prize_string);
        TextView textView_redeem_status = view.findViewById(R.id.textView_redeem_status);
        TextView textView_lucky_moment = view.findViewById(R.id.textView_lucky_moment);
        TextView textView_redeem_date = view.findViewById(R.id.textView_redeem_date);
        TextView textView_campaign_name = view.findViewById(R.id.textView_campaign_name);
        Intent i_redeem = new Intent(this, RedeemPage.class);
        i_redeem.putExtra("intent_id", textView_prize_string.getContentDescription().toString());
        i_redeem.putExtra("intent_image", img_prize_pic.getContentDescription().toString());
        // Keeps the text after the first colon and the space that follows it. For "Campaign:
        // Summer" the colon is at index 8, so the substring starts at 10 and gives "Summer".
        // Without a colon, indexOf returns -1 and only the first character is dropped.
        i_redeem.putExtra("intent_title", textView_campaign_name.getText().toString().substring(textView_campaign_name.getText().toString().indexOf(":") + 2));
        i_redeem.putExtra("intent_date", textView_lucky_moment.getText().toString().substring(textView_lucky_moment.getText().toString().indexOf(":") + 2));
        i_redeem.putExtra("intent_prize_title", textView_prize_string.getText().toString());
        i_redeem.putExtra("intent_redeem_state", textView_redeem_status.getContentDescription().toString());
        i_redeem.putExtra("intent_user_name", textView_lucky_moment.getContentDescription().toString());
        i_redeem.putExtra("intent_user_email", textView_lucky_moment.getTag().toString());
        i_redeem.putExtra("intent_redeem_method", textView_redeem_date.getContentDescription().toString());
        i_redeem.putExtra("intent_user_phone", textView_campaign_name.getContentDescription().toString());
        i_redeem.putExtra("intent_user_address", textView_campaign_name.getTag().toString());
        i_redeem.putExtra("intent_redeem_options", img_prize_pic.getTag().toString());
        i_redeem.putExtra("redirect_to_form_mode", "lucky_list");
        // The result comes back through onActivityResult under RESULT_UPDATE_REDEEM_STATE.
        startActivityForResult(i_redeem, RESULT_UPDATE_REDEEM_STATE);
    }

    @Override
    public void ScrollMore() {
        // Fetches more only when the last visible row is the item just before the end. For
        // example, the first visible position 5 plus 10 children equals 16 items minus 1, which
        // triggers. In every other case the adapter's loading_status flag is cleared so it can
        // call again.
        if ((llManager.findFirstVisibleItemPosition() + llManager.getChildCount()) == (llAdapter.getItemCount() - 1)) {
            if (CheckNetworkStatus.isNetworkAvailable(this)) {
                if (isPageContinueLoaded) {
                    restartMode = false;
                    // loadPage is raised before the request is sent, so each accepted call asks
                    // for the page after the previous one.
                    loadPage += 1;
                    new LuckyMomentListTask().execute("https://www.shop-api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/luckiest_moment/" + loadPage);
                }
            } else {
                Toast.makeText(LuckyMomentList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            llAdapter.loading_status = false;
        }
    }

    /**
     * Called once, when the adapter is first created, to route row taps and load-more callbacks to
     * this activity.
     */
    private void onSetItemClickAction(LuckyListAdapter llAdapter) {
        llAdapter.onSetItemClickListener(this);
        llAdapter.setOnLoadMoreListener(this);
    }

    /**
     * Runs the HTTP request off the main thread; onPreExecute and onPostExecute run on the main
     * thread and may touch views and lmList.
     */
    private class LuckyMomentListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A restart hides the error and empty layouts and empties the existing rows, so the
            // response fills the list from scratch.
            if (restartMode) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }
                if (llAdapter != null && lmList.size() > 0) {
                    lmList.clear();
                    llAdapter.notifyDataSetChanged();
                }
            } else {
                if (llAdapter != null) {
                    // With rows already showing, a null placeholder row is appended. The insert
                    // notice is posted to the main looper, so it runs on a later pass of the
                    // message loop instead of inside the current call.
                    if(lmList.size() > 0){
                        lmList.add(null);
                        handler = new Handler();
                        final Runnable load_more_item = new Runnable() {
                            @Override
                            public void run() {
                                llAdapter.notifyItemInserted(lmList.size() - 1);
                            }
                        };
                        handler.post(load_more_item);
                    }else{
                        // An adapter with no rows gets the full-screen progress bar instead of a
                        // placeholder.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request body carries two form fields: payload, the hex form of an encrypted
                // constant, and device_id.
                MCrypt mcrypt = new MCrypt();
// Encrypt
                byte[] enc_page_role = mcrypt.encrypt("PAGE_ROLE_KEY_PLACEHOLDER");
                String enc_str_key_role = MCrypt.bytesToHex(enc_page_role);
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(enc_str_key_role, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url = new URL(strings[0]);
                URLConnection connection = url.openConnection();
                // Connect and read each get 15 seconds.
                connection.setConnectTimeout(UniversalVariable.second_15);
                connection.setReadTimeout(UniversalVariable.second_15);
                // Enabling output and writing the body makes the HTTP connection send a POST.
                connection.setDoOutput(true);
                OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream());
                os.write(data);
                os.flush();
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line response is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                os.close();
                reader.close();
                // A literal "null" body becomes an empty string, which onPostExecute reads as "no
                // more pages".
                return (builder.toString().equals("null")) ? "" : builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Failures travel back as text starting with "Exception", which onPostExecute
                // checks with startsWith. Any body that begins with that word takes the same path.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("lucky_list", result);
            progressBar_loading.setVisibility(View.GONE);
            // Outside restart mode, the last element is the null placeholder added in
            // onPreExecute, so it is removed first. With 21 items and the placeholder at 20,
            // removal leaves 20, and notifyItemRemoved(20) names the removed position.
            if (!restartMode) {
                if (llAdapter != null) {
                    if (lmList.size() > 0) {
                        lmList.remove(lmList.size() - 1);
                        llAdapter.notifyItemRemoved(lmList.size());
                        llAdapter.loading_status = false;
                    }else {
                        progressBar_loading.setVisibility(View.GONE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            }
            // An empty body only stops further paging; no layout changes.
            if (result.trim().isEmpty()) {
                isPageContinueLoaded = false;
            } else {
                if (result.startsWith("Exception")) {
                    layout_disconnected.setVisibility(View.VISIBLE);
                    Toast.makeText(LuckyMomentList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    isPageContinueLoaded = false;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status "1" is handled; any other status leaves the screen
                        // unchanged. A string in "data" instead of an array means there are no
                        // records.
                        if (jsonObject.getString("status").equals("1")) {
                            if (jsonObject.get("data") instanceof String) {
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                JSONArray jArray = jsonObject.getJSONArray("data");
                                if (jArray.length() > 0) {
                                    isPageContinueLoaded = true;
                                    for (int i = 0; i < jArray.length(); i++) {
                                        // Every key read below is required. A missing key throws
                                        // JSONException and jumps to the catch block, which stops
                                        // parsing the rest of the page.
                                        JSONObject list_object = jArray.getJSONObject(i);
                                        HashMap<String, String> hm = new HashMap<>();
                                        hm.put("id", list_object.getString("id"));
                                        hm.put("prize_image", list_object.getString("prize_image"));
                                        hm.put("redeem_status", list_object.getString("redeem_status"));
                                        hm.put("date_redeem", list_object.getString("date_redeem"));
                                        // Html.fromHtml turns markup and entities in these three
                                        // fields into plain text. From API 24 the mode-taking
                                        // overload is used, and older releases use the
                                        // single-argument form.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            hm.put("campaign_name", Html.fromHtml(list_object.getString("campaign_name"), Html.FROM_HTML_MODE_LEGACY).toString());
                                            hm.put("prize_title", Html.fromHtml(list_object.getString("prize_title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                            hm.put("user_name", Html.fromHtml(list_object.getString("user_name"), Html.FROM_HTML_MODE_LEGACY).toString());
                                        } else {
                                            hm.put("campaign_name", Html.fromHtml(list_object.getString("campaign_name")).toString());
                                            hm.put("prize_title", Html.fromHtml(list_object.getString("prize_title")).toString());
                                            hm.put("user_name", Html.fromHtml(list_object.getString("user_name")).toString());
                                        }
                                        hm.put("user_address", list_object.getString("user_address"));
                                        hm.put("user_email", list_object.getString("user_email"));
                                        hm.put("user_phone", list_object.getString("user_phone"));
                                        hm.put("user_redeem_method", list_object.getString("user_redeem_method"));
                                        hm.put("lucky_moment_date", list_object.getString("lucky_moment_date"));
                                        // Delivery options are joined with a trailing comma, so
                                        // ["pickup","post"] becomes "pickup,post," and an empty
                                        // array becomes "".
                                        StringBuilder strOptionsBuilder = new StringBuilder();
                                        JSONArray jOptionArray = list_object.getJSONArray("delivery_options");
                                        for (int o = 0; o < jOptionArray.length(); o++) {
                                            strOptionsBuilder.append(jOptionArray.getString(o)).append(",");
                                        }
                                        hm.put("delivery_options", strOptionsBuilder.toString());

                                        lmList.add(hm);
                                    }
                                    // The first successful page creates the adapter over lmList
                                    // and registers the callbacks; later pages only notify it.
                                    if (llAdapter != null) {
                                        llAdapter.notifyDataSetChanged();
                                    } else {
                                        llAdapter = new LuckyListAdapter(LuckyMomentList.this, lmList);
                                        recyclerView_item_list.setAdapter(llAdapter);
                                        onSetItemClickAction(llAdapter);
                                    }
                                } else {
                                    // An empty array shows the no-data layout only when nothing
                                    // has been loaded yet; in every case it stops further paging.
                                    if (lmList.size() <= 0) {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                    isPageContinueLoaded = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure shows the no-data layout and a toast, even if rows from
                        // earlier pages are still in the list.
                        e.printStackTrace();
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(LuckyMomentList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from RedeemPage reloads from page 1 to pick up the changed redeem
        // state; cancelling leaves the list as it is.
        if (requestCode == RESULT_UPDATE_REDEEM_STATE && resultCode == RESULT_OK) {
            onRestartAction();
        }
    }
}
