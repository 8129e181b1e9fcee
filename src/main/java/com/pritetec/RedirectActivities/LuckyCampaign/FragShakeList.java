/*
 * Shows one shake campaign's records as a paged list. The server returns one page per request. The
 * first load waits until the view exists and the fragment has been shown to the user;
 * setUserVisibleHint and onViewCreated both call tryViewCreatedFirstSight to check this.
 * ShakeListTask posts an encrypted payload and the device id, then parses the JSON reply into
 * shakeList. The first non-empty page creates the ShakeRecordAdapter, and the adapter then calls
 * ScrollMore to fetch later pages. loadPage, restartMode and isPageContinueLoaded are shared
 * between the retry button, ScrollMore and the task, and decide how each response is shown.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.FontManager;
import com.pritetec.Helper.MCrypt;
import com.pritetec.R;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.ShakeRecordAdapter;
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

/**
 * Listens for clicks on the back and retry views, and receives the adapter's load-more callback
 * through ScrollMore.
 */
public class FragShakeList extends Fragment implements View.OnClickListener, ShakeRecordAdapter.OnLoadMoreListener
{
    // View & layout variable
    RecyclerView recyclerView_item_list;
    LinearLayoutManager llManager;
    DividerItemDecoration diDecoration;
    TextView textView_font_sign;
    TextView textView_data_plain;
    RelativeLayout layout_no_data;
    RelativeLayout layout_disconnected;
    ProgressBar progressBar_loading;
    Button button_retry;
    // Variable
    Context context;
    /**
     * The same list object is given to the adapter, so changes made here reach the screen only
     * after a notify call. Each map holds the keys "shake_results" and "date", and a null entry
     * may sit last while a next page loads.
     */
    ArrayList<HashMap<String,String>> shakeList;
    ShakeRecordAdapter srAdapter;
    Typeface typefaceIco;
    Handler handler;
    /**
     * Page number used by ScrollMore. It starts at 1, is reset to 1 on retry and on each view
     * rebuild, and is incremented before each next-page request.
     */
    int loadPage = 1;
    /**
     * Set false when a page comes back blank, empty or failed, and set true on each non-empty
     * page; ScrollMore requests more pages only while it is true.
     */
    boolean isPageContinueLoaded = true;
    /**
     * True after a retry: the task then clears the old rows and shows the full progress bar
     * instead of adding a null footer row. ScrollMore sets it back to false.
     */
    boolean restartMode = false;

    // passing parameter
    String cam_id = "";
    String cam_title = "";

    String theme_color;

    // Header menu
    Typeface typefaceFA;
    TableLayout layout_header_menu;
    TextView textView_back_action;
    TextView textView_bar_title;
    ImageView imageView_more_menu;

    // passing parameter key
    public static final String INTENT_SHAKE = "intent_shake";
    /**
     * Argument keys for the campaign id and the header title; a title of "-1" hides the header.
     */
    public static final String INTENT_RECORD_CAM_TITLE = "intent_record_cam_title";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Both flags must be true before the first load runs; onDestroyView clears both.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible counts, so later visibility changes do
        // not reload until onDestroyView resets the flag.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // Arguments are read here, not in onCreate, because the header views they style exist only
        // after onCreateView.
        if(getArguments() != null)
        {
            cam_id = getArguments().getString(INTENT_SHAKE);
            cam_title = getArguments().getString(INTENT_RECORD_CAM_TITLE);
            if(cam_title.equals("-1"))
            {
                layout_header_menu.setVisibility(View.GONE);
            }
            else
            {
                layout_header_menu.setVisibility(View.VISIBLE);
                // Bootstrap
                textView_back_action.setTypeface(typefaceFA);
                textView_bar_title.setText(cam_title);
                imageView_more_menu.setVisibility(View.INVISIBLE);
            }

            // get color
            theme_color = getArguments().getString("theme_color");
            // A non-blank value is passed to Color.parseColor as given, for example "#FF5722". A
            // null or blank value falls back to the app's default color.
            if(theme_color != null && !theme_color.trim().isEmpty())
            {
                layout_header_menu.setBackgroundColor(Color.parseColor(theme_color));
            }
            else{
                layout_header_menu.setBackgroundColor(UniversalVariable.default_color);
            }
        }

        // Marks the view as ready; if the fragment was already seen, the load starts now.
        mViewCreated = true;
        tryViewCreatedFirstSight();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes a rebuilt view wait again for visibility before it loads.
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        // For example, in a pager setUserVisibleHint(true) can arrive before the view exists. The
        // load then waits until onViewCreated sets mViewCreated.
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    void onLoadMainContent()
    {
        // check internet connection
        if(CheckNetworkStatus.isNetworkAvailable(context))
        {
            // This request always asks for page 1, whatever loadPage holds; later pages come only
            // from ScrollMore.
            new ShakeListTask().execute("https://www.shop-api.example/customer/native_api/v1/merchant/"+UniversalVariable.company_id +"/shake_campaign/"+ cam_id + "/records/"+"1");
        }// end-if internet connection
        else{
            // The disconnected layout holds the retry button, which calls onRestartAction.
            onDisconnectActionTaken();
        }

    }

    void onDisconnectActionTaken()
    {
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates with the context saved in onAttach, not the inflater passed in.
        View st_view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        // variable
        layout_header_menu = (TableLayout) st_view.findViewById(R.id.layout_header_menu);
        recyclerView_item_list = (RecyclerView) st_view.findViewById(R.id.recyclerView_item_list);
        layout_no_data = (RelativeLayout) st_view.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView) st_view.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) st_view.findViewById(R.id.textView_data_plain);
        layout_disconnected = (RelativeLayout) st_view.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar) st_view.findViewById(R.id.progressBar_loading);
        button_retry = (Button) st_view.findViewById(R.id.button_retry);
        textView_back_action = (TextView) st_view.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) st_view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = (ImageView) st_view.findViewById(R.id.imageView_more_menu);

        // Bootstrap
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        // icofont set
        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        // initialize recyclerView
        llManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        // item ui set
        diDecoration = new DividerItemDecoration(context,DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context,R.drawable.line_divider);
        // The divider is added only when the drawable resolves, so a missing drawable leaves the
        // list without separators.
        if(divider != null)
        {
            // SRC_IN keeps the drawable's shape and paints it grey.
            divider.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.background_grey), PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(divider);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }

        // initialize array
        shakeList =new ArrayList<HashMap<String,String>>();
        // A rebuilt view starts over: its new list gets a new adapter, paged from page 1.
        srAdapter = null;
        loadPage = 1;


        // add onClick listener
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        return st_view;
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by identity because only two views have this listener.
        if(v == textView_back_action)
        {
            if(getActivity() != null)
            {
                getActivity().finish();
            }
        }
        else if(v == button_retry)
        {
            onRestartAction();
        }
    }

    public void onRestartAction()
    {
        // Retry reloads from page 1 in restart mode, so the task first empties the list and hides
        // the error overlays.
        restartMode = true;
        loadPage = 1;
        onLoadMainContent();
    }

    // Asynctasks
    private class ShakeListTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // A restart shows the full-screen bar, hides both overlays and empties the list before
            // the new first page arrives.
            if(restartMode)
            {
                progressBar_loading.setVisibility(View.VISIBLE);

                if(layout_disconnected.getVisibility() == View.VISIBLE)
                {
                    layout_disconnected.setVisibility(View.GONE);

                }

                if(layout_no_data.getVisibility() == View.VISIBLE)
                {
                    layout_no_data.setVisibility(View.GONE);
                }

                // clear out old dataset
                if(srAdapter != null && shakeList.size() > 0)
                {
                    shakeList.clear();
                    srAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                if(srAdapter != null)
                {
                    if(shakeList.size() > 0)
                    {
                        // When paging, a null entry is appended as the last row. The insert
                        // notification is posted to the main thread's queue so it runs outside the
                        // current call, which may be the adapter's scroll callback.
                        shakeList.add(null);
                        handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                srAdapter.notifyItemInserted(shakeList.size() - 1);
                            }
                        };
                        handler.post(runnable);
                    }
                    else
                    {
                        // No rows yet, so the full progress bar is used instead of a footer row.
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
            String result;

            try {
                MCrypt mc = new MCrypt();

                // push data
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mc.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URLConnection conn = (new URL(params[0])).openConnection();

                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);

                // Enabling output makes this connection send the body as a POST.
                conn.setDoOutput(true);


                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                wr.close();
                reader.close();

                // A literal "null" reply becomes an empty string, which onPostExecute treats as
                // the end of paging.
                if (sb.toString().equals("null")) {
                    result = "";
                } else {
                    result = sb.toString();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure is returned as text starting with "Exception", which onPostExecute
                // checks with startsWith.
                result = "Exception: " + ex.getMessage();
            }



            return result;
        }

        @Override
        protected void onPostExecute(String argResult)
        {
            super.onPostExecute(argResult);

            // The full-screen bar is hidden for every response.
            progressBar_loading.setVisibility(View.GONE);
            if(!restartMode)
            {
                if(srAdapter != null )
                {
                    if(shakeList.size() > 0)
                    {
                        // Removes the null row added in onPreExecute. With 20 records plus the
                        // null row, size is 21; index 20 is removed and notifyItemRemoved(20) uses
                        // the new size. Clearing loading_status lets the adapter ask for more
                        // again.
                        shakeList.remove(shakeList.size() - 1);
                        srAdapter.notifyItemRemoved(shakeList.size());
                        srAdapter.loading_status = false;
                    }
                    else{
                        progressBar_loading.setVisibility(View.GONE);
                    }
                }
                else
                {
                    progressBar_loading.setVisibility(View.GONE);
                }
            }

            // A blank reply stops paging and changes no views.
            if(argResult.trim().isEmpty())
            {
                isPageContinueLoaded = false;

            }
            else{
                if(argResult.startsWith("Exception"))
                {
                    layout_disconnected.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    isPageContinueLoaded = false;
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(argResult);
                        String status = jsonObject.getString("status");
                        // A status other than "1" falls through and leaves the views unchanged.
                        if(status.equals("1"))
                        {
                            // The server sends "data" as a string when there are no records, so
                            // only the no-data layout is shown.
                            if(jsonObject.get("data") instanceof String)
                            {
                                layout_no_data.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                if(layout_no_data.getVisibility() == View.VISIBLE)
                                {
                                    layout_no_data.setVisibility(View.GONE);
                                }

                                JSONArray recordArray = jsonObject.getJSONArray("data");
                                // The first non-empty page creates the adapter and registers this
                                // fragment for load-more; later pages reuse the adapter and call
                                // notifyDataSetChanged.
                                if(recordArray.length() > 0)
                                {
                                    isPageContinueLoaded = true;
                                    for(int m =0; m <recordArray.length(); m++)
                                    {
                                        JSONObject myObject = recordArray.getJSONObject(m);
                                        HashMap<String,String> map =new HashMap<String,String>();
                                        map.put("shake_results",myObject.getString("shake_results"));
                                        map.put("date",myObject.getString("date"));
                                        shakeList.add(map);
                                    }
                                    if(srAdapter != null)
                                    {
                                        srAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        srAdapter = new ShakeRecordAdapter(context,shakeList);
                                        recyclerView_item_list.setAdapter(srAdapter);
                                        onSetAdapterFunction(srAdapter);
                                    }
                                }
                                else{
                                    // An empty array shows the no-data layout only if nothing was
                                    // loaded before, but it stops paging in both cases.
                                    if(shakeList.size() <= 0)
                                    {
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }

                                    isPageContinueLoaded = false;
                                }

                            }
                        }//end status
                    }
                    catch (JSONException jx)
                    {
                        jx.printStackTrace();
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }



    }

    @Override
    public void ScrollMore() {
        // Requests the next page only when the visible rows end exactly one before the last item.
        // For example, first visible 10 plus 9 children gives 19, which equals an item count of 20
        // minus 1.
        if((llManager.findFirstVisibleItemPosition() + llManager.getChildCount()) == (srAdapter.getItemCount() - 1))
        {
            if(CheckNetworkStatus.isNetworkAvailable(context))
            {
                if(isPageContinueLoaded)
                {
                    restartMode = false;
                    // Incremented before the request, so after the first page the URL ends in 2.
                    ++loadPage;

                    new ShakeListTask().execute("https://www.shop-api.example/customer/native_api/v1/merchant/"+UniversalVariable.company_id +"/shake_campaign/"+ cam_id + "/records/"+loadPage);
                }
            }
            else
            {
                // When offline, only a toast is shown and no request is made.
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // Not at the end yet: loading_status is reset so the adapter can call again on a later
            // scroll.
            srAdapter.loading_status = false;
        }
    }

    /**
     * Called once, when the first non-empty page creates the adapter.
     */
    void onSetAdapterFunction(ShakeRecordAdapter adapter)
    {
        adapter.setOnLoadMoreListener(this);
    }
}
