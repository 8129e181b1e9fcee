/*
 * Shows one campaign's game sessions as a paged list in a ViewPager page, fetching each page with
 * a form POST whose results are appended to a shared row list. The first load waits until the view
 * exists and the page has been shown; after that, the retry button or onRestartAction clears the
 * rows and reloads page 1, and the adapter's ScrollMore callback asks for the next page.
 * SessionListTask's pre and post steps run on the main thread and share gsList, loadPage,
 * restartMode and isPageContinueLoaded with the fragment. onPreExecute appends a null loading row
 * when paging, and onPostExecute removes it before it parses and appends the new rows.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.pritetec.Helper.MCrypt;
import com.pritetec.R;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.GameSessionAdapter;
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

public class GameSessionList extends Fragment implements GameSessionAdapter.OnLoadMoreListener, View.OnClickListener
{

    //Track visibility and view creation, so content loads the first time the page is seen inside the ViewPager.
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    /**
     * Set in onAttach and used for every inflate, toast, resource and network check here, so these
     * calls assume the fragment is attached.
     */
    Context context;
    DividerItemDecoration diDecoration;
    LinearLayoutManager llManager;
    Typeface typefaceIco;

    Handler handler;

    Button button_retry;

    ProgressBar progressBar_loading;

    RelativeLayout layout_disconnected, layout_no_data;

    RecyclerView recyclerView_item_list;

    GameSessionAdapter gsAdapter;

    TableLayout layout_header_menu;
    TextView textView_font_sign, textView_data_plain;

    /**
     * One map per session row, keyed id, date_start, date_end, active, session and chances; a null
     * entry is the temporary loading row.
     */
    ArrayList<HashMap<String, String>> gsList;
    String campaign_id = "";
    public static final String INTENT_CAM_ID = "campaign_id";
    /**
     * Page number put at the end of the request URL; it starts at 1 and ScrollMore raises it by
     * one before each further request.
     */
    int loadPage = 1;
    /**
     * isPageContinueLoaded turns false once a page comes back empty or fails, which stops
     * ScrollMore from asking for more. restartMode makes the next request clear the list rather
     * than append.
     */
    boolean isPageContinueLoaded = true, restartMode = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    //Set the mUserSeen Variable.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view exists. Only the first visible hint counts, and
        // mUserSeen stays true until onDestroyView.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    //Set the mViewCreated Variable.
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        //Get Bundle values here.
        if (getArguments() != null) campaign_id = getArguments().getString(INTENT_CAM_ID);

        // campaign_id is read from the arguments above before this flag is set, so a load started
        // by the call below already has it in its URL.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }
    //Reset the visibility flags.
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing both flags means a rebuilt view loads again only once it is created and seen
        // again.
        mViewCreated = false;
        mUserSeen = false;
    }
    //Load the content once the view is created and visible.
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    public void onRestartAction()
    {
        // With restartMode set, onPreExecute shows the full progress bar and empties the list
        // instead of adding a loading row.
        restartMode = true;
        loadPage = 1;

        onLoadMainContent();
    }

    void onLoadMainContent()
    {
        // Without a network the disconnected layout and a toast are shown, and no request is made.
        if(CheckNetworkStatus.isNetworkAvailable(context)) new SessionListTask().execute("https://www.furniture-api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + campaign_id + "/periods/" + loadPage);
        else onCallDisconnectAction();
    }

    void onCallDisconnectAction()
    {
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates through the attached context rather than the given inflater, so onAttach must
        // have run first.
        View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        layout_header_menu = (TableLayout)v.findViewById(R.id.layout_header_menu);
        layout_no_data = (RelativeLayout)v.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView)v.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView)v.findViewById(R.id.textView_data_plain);
        recyclerView_item_list = (RecyclerView)v.findViewById(R.id.recyclerView_item_list);
        layout_disconnected = (RelativeLayout)v.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar)v.findViewById(R.id.progressBar_loading);
        button_retry = (Button)v.findViewById(R.id.button_retry);

        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        layout_header_menu.setVisibility(View.GONE);

        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);

        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        diDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);

        // The divider is tinted grey and added only when the drawable resolves. Otherwise the list
        // has no dividers.
        Drawable divider_drawable = ContextCompat.getDrawable(context, R.drawable.line_divider);

        if(divider_drawable != null)
        {
            divider_drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.background_grey), PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(divider_drawable);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }

        gsList = new ArrayList<>();
        // A rebuilt view starts over: its new list gets a new adapter, paged from page 1.
        gsAdapter = null;
        loadPage = 1;

        button_retry.setOnClickListener(this);

        return v;
    }

    private class SessionListTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(restartMode)
            {
                progressBar_loading.setVisibility(View.VISIBLE);

                if(layout_disconnected.getVisibility() == View.VISIBLE) layout_disconnected.setVisibility(View.GONE);
                if(layout_no_data.getVisibility() == View.VISIBLE) layout_no_data.setVisibility(View.GONE);

                // When the list is cleared, the adapter is told so the old rows disappear before
                // page 1 arrives.
                if(gsAdapter != null && gsList.size() > 0)
                {
                    gsList.clear();
                    gsAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if(gsAdapter != null)
                {
                    if(gsList.size() > 0)
                    {
                        //Add a loading item at the end of the list
                        gsList.add(null);
                        // The null row added just above is the loading item. Its insert notice is
                        // posted through the handler, so it runs on a later pass of the main loop
                        // rather than inside the current call.
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                gsAdapter.notifyItemInserted(gsList.size() - 1);
                            }
                        };

                        handler.post(r);
                    }
                    else
                    {
                        // An adapter with no rows has nothing to append a loading row to, so the
                        // full progress bar is shown instead.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                MCrypt mcrypt = new MCrypt();
                // The body carries an encrypted string produced by MCrypt and passed through its
                // bytesToHex, plus the device id, both form-encoded as payload=...&device_id=....
                String encrypted_string = MCrypt.bytesToHex(mcrypt.encrypt("API_PASSPHRASE_PLACEHOLDER"));

                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted_string, "UTF-8");

                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URL url = new URL(params[0]);

                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                // Turning on output makes the connection send the written body, which for HTTP
                // makes the request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;

                // Lines are joined without separators, so a multi-line JSON reply still parses.
                while ((line = br.readLine()) != null) { sb.append(line); }
                wr.close();
                br.close();

                // A literal "null" reply becomes an empty string, which onPostExecute reads as the
                // end of paging.
                return (sb.toString().equals("null")) ? "" : sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, including a timeout after 15 seconds, becomes a string starting
                // with "Exception", which onPostExecute tests for.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            progressBar_loading.setVisibility(View.GONE);

            //Load More (Pagination) Part.
            if(!restartMode)
            {
                if(gsAdapter != null)
                {
                    // When paging, the last element is the null loading row from onPreExecute. For
                    // example, 10 rows plus the loading row give size 11; index 10 is removed and
                    // position 10 is reported removed.
                    if(gsList.size() > 0)
                    {
                        //Remove loading item
                        gsList.remove(gsList.size() - 1);
                        gsAdapter.notifyItemRemoved(gsList.size());
                        // Resets the adapter's loading_status flag, which ScrollMore also resets
                        // when the list is not at its end.
                        gsAdapter.loading_status = false;

                    }
                    else progressBar_loading.setVisibility(View.GONE);
                }
                else progressBar_loading.setVisibility(View.GONE);
            }
            // Cleared after each reply, so later requests page unless onRestartAction sets it
            // again.
            restartMode = false;

            // An empty reply only stops paging; no message or no-data layout is shown.
            if(result.trim().isEmpty())
            {
                isPageContinueLoaded = false;
            }
            else if(result.startsWith("Exception"))
            {
                onCallDisconnectAction();
                isPageContinueLoaded = false;
            }
            else
            {
                try
                {
                    JSONObject result_obj = new JSONObject(result);

                    // Any status other than "1" shows the no-data layout and a data-error toast.
                    if(result_obj.getString("status").equals("1"))
                    {
                        //"data" is a string when there is nothing to list, otherwise an array.
                        if(result_obj.get("data") instanceof String)
                        {
                            layout_no_data.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if(layout_no_data.getVisibility() == View.VISIBLE) layout_no_data.setVisibility(View.GONE);

                            final JSONArray session_array = result_obj.getJSONArray("data");

                            // The first non-empty page creates the adapter and registers this
                            // fragment as its load-more listener; later pages append and refresh
                            // the existing adapter.
                            if(session_array.length() > 0)
                            {
                                isPageContinueLoaded = true;

                                for(int i = 0; i< session_array.length(); i++)
                                {
                                    JSONObject inner_object = session_array.getJSONObject(i);

                                    HashMap<String, String> listValue = new HashMap<>();

                                    // Each field is read with getString, so a missing key throws a
                                    // JSONException, shows the no-data layout, and keeps any rows
                                    // already added from this page.
                                    listValue.put("id", inner_object.getString("id"));
                                    listValue.put("date_start", inner_object.getString("date_start"));
                                    listValue.put("date_end", inner_object.getString("date_end"));
                                    listValue.put("active", inner_object.getString("active"));
                                    listValue.put("session", inner_object.getString("session"));
                                    listValue.put("chances", inner_object.getString("chances"));

                                    gsList.add(listValue);
                                }

                                if(gsAdapter != null) gsAdapter.notifyDataSetChanged();
                                else
                                {
                                    gsAdapter = new GameSessionAdapter(context, gsList);
                                    recyclerView_item_list.setAdapter(gsAdapter);
                                    onScrollDetect(gsAdapter);
                                }
                            }
                            else
                            {
                                // An empty array after earlier pages keeps the shown rows. Only an
                                // empty list shows the no-data layout.
                                if(gsList.size() <= 0) layout_no_data.setVisibility(View.VISIBLE);
                                isPageContinueLoaded = false;
                            }
                        }
                    }
                    else
                    {
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void ScrollMore()
    {
        // Loads more only when the last visible position reaches the adapter's last item. For
        // example, first visible 7 with 5 children gives 12, which matches an item count of 13, so
        // page loadPage+1 is requested.
        if((llManager.findFirstVisibleItemPosition() + llManager.getChildCount()) == (gsAdapter.getItemCount() - 1))
        {
            if(isPageContinueLoaded)
            {
                restartMode = false;
                // Raised before the request, so the URL asks for the next page. For example, after
                // page 1 it requests page 2.
                ++loadPage;

                new SessionListTask().execute("https://www.furniture-api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + campaign_id + "/periods/" + loadPage);
            }
        }
        else
        {
            // When the list is not at its end, the adapter's flag is released so a later scroll
            // can call ScrollMore again.
            gsAdapter.loading_status = false;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the retry button is handled; it reloads from page 1 through the restart path.
        if(v == button_retry)
        {
            onRestartAction();
        }
    }

    void onScrollDetect(GameSessionAdapter adapter)
    {
        // Called once, when the adapter is first created, so ScrollMore calls come from that
        // adapter.
        adapter.setOnLoadMoreListener(this);
    }
}
