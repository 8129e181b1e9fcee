/*
 * A fragment that fetches lucky campaigns from the server page by page and shows them in a
 * RecyclerView. Mode 0 lists campaigns and mode 1 lists campaigns with shake records; onCreateView
 * picks the mode from the arguments. Loading starts only when the view exists and the page is
 * visible, through onLoadMainContent, which runs a CampaignListTask on the URL for loadPage. The
 * task's onPreExecute shows a spinner or appends a null footer row. onPostExecute removes that
 * footer, parses the JSON into maps appended to lcList, and creates the adapter on the first page
 * that has rows. Later pages come from the adapter calling ScrollMore, while restartMode, loadPage
 * and isPageContinueLoaded coordinate restarting, paging and stopping.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.pritetec.MainActivity;
import com.pritetec.Helper.PostRequest;
import com.pritetec.R;
import com.pritetec.RedirectActivities.IntentFragActivity;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.LuckyCampaignListAdapter;
import com.pritetec.UniversalVariable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the lucky campaigns page by page (mode 0), or with the argument intent_shake_mode =
 * "shake_record" the campaigns this device has shake records in (mode 1). It loads on first
 * sight. A click opens the campaign's tabs in mode 0, or its shake records in mode 1.
 */
public class LuckyCampaignList extends Fragment implements LuckyCampaignListAdapter.onCampaignClick,
        LuckyCampaignListAdapter.OnLoadMoreListener, View.OnClickListener
{
    //Load once the view exists and the page has been seen.
    private boolean mUserSeen = false;
    /**
     * Set in onViewCreated and cleared in onDestroyView; together with mUserSeen it gates the
     * first load.
     */
    private boolean mViewCreated = false;

    Context context;
    LinearLayoutManager llManager;
    Typeface typefaceIco;
    /**
     * Created anew for each scroll load, to post the footer insertion to the main thread.
     */
    Handler handler;

    TableLayout layout_header_menu;
    RelativeLayout layout_no_data, layout_disconnected;
    TextView textView_font_sign, textView_data_plain;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;
    Button button_retry;

    /**
     * Null until the first page with rows arrives; onPreExecute and onPostExecute check it to tell
     * a first load from a scroll load.
     */
    LuckyCampaignListAdapter lclAdapter;
    /**
     * Shared with the adapter; while a scroll load runs, its last entry is a null footer.
     */
    ArrayList<HashMap<String, String>> lcList;

    public static final String INTENT_SHAKE_MODE = "intent_shake_mode";

    // 0 = campaign list, 1 = campaigns with shake records.
    int mode = 0;
    /**
     * The page number sent in the URL; it starts at 1 and rises by one per scroll load.
     */
    int loadPage = 1;
    /**
     * isPageContinueLoaded turns false when a reply is blank, fails or has no rows, and it blocks
     * scroll loads until a page with rows or a new view sets it true again; restartMode marks a
     * load that replaces the rows.
     */
    boolean isPageContinueLoaded = true, restartMode = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resources, toasts and inflation throughout the fragment.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can come before the view exists, so this only records that the page
        // was seen and tries to load; onViewCreated tries again.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // The view now exists; if the page was already seen, this starts the load.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Both flags are reset so that a recreated view loads again only after it is shown again.
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Whichever of the two callbacks comes second starts the load; the first one does nothing.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * Page 1 again, replacing the rows shown.
     */
    public void onRestartAction()
    {
        // The flag makes onPreExecute clear the old rows and show the spinner, and makes
        // onPostExecute skip footer removal.
        restartMode = true;
        loadPage = 1;
        onLoadMainContent();
    }

    void onLoadMainContent()
    {
        // With no network nothing is fetched and the disconnected panel shows; the retry button
        // then restarts from page 1.
        if(CheckNetworkStatus.isNetworkAvailable(context)) new CampaignListTask().execute(onGetPageUrl(loadPage));
        else onCallDisconnectAction();
    }

    String onGetPageUrl(int page)
    {
        // Mode 0 asks the list endpoint and mode 1 the records-list endpoint, both for the current
        // company id with the page number last.
        return "https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id
                + (mode == 0 ? "/shake_campaign/list/" : "/shake_campaign/records_list/") + page;
    }

    void onCallDisconnectAction()
    {
        // Stays visible until a restarted load hides it in onPreExecute.
        layout_disconnected.setVisibility(View.VISIBLE);
        Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        // Any other or missing argument keeps the mode as it is.
        if(getArguments() != null && "shake_record".equals(getArguments().getString(INTENT_SHAKE_MODE))) mode = 1;

        layout_header_menu = (TableLayout)v.findViewById(R.id.layout_header_menu);
        layout_no_data = (RelativeLayout)v.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView)v.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView)v.findViewById(R.id.textView_data_plain);
        recyclerView_item_list = (RecyclerView)v.findViewById(R.id.recyclerView_item_list);
        layout_disconnected = (RelativeLayout)v.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar)v.findViewById(R.id.progressBar_loading);
        button_retry = (Button)v.findViewById(R.id.button_retry);

        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        // The header menu of the shared plain_list layout is hidden for this list.
        layout_header_menu.setVisibility(View.GONE);

        // The empty-state panel gets a gift icon from the icon font and the no-data text.
        textView_font_sign.setText(context.getResources().getString(R.string.fa_gift_box_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        // A new view starts a new list, so the adapter of an older view is dropped.
        lcList = new ArrayList<>();
        lclAdapter = null;
        loadPage = 1;
        // Paging restarts too, so a recreated view fetches page 1 again and can page on from
        // there.
        isPageContinueLoaded = true;

        button_retry.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v)
    {
        // Retry reloads from page 1 and replaces any rows.
        if(v == button_retry) onRestartAction();
    }

    @Override
    public void onItemClick(View view, int pos, int from)
    {
        // Skips NO_POSITION (-1), positions past the end and the null footer row.
        if(pos < 0 || pos >= lcList.size() || lcList.get(pos) == null) return;

        HashMap<String, String> data = lcList.get(pos);

        Intent intent;

        if(mode == 0)
        {
            intent = new Intent(context, LuckyCampAllEvents.class);
            intent.putExtra(LuckyCampAllEvents.INTENT_LC_ID, data.get("id"));
            intent.putExtra(LuckyCampAllEvents.INTENT_LC_PIC_URL, data.get("thumbnails"));
            intent.putExtra(LuckyCampAllEvents.INTENT_LC_TITLE, data.get("title"));
            // If either date is missing, the joined text contains "null".
            intent.putExtra(LuckyCampAllEvents.INTENT_LC_FULL_DATE, data.get("date_start") + " - " + data.get("date_end"));
            intent.putExtra(LuckyCampAllEvents.INTENT_LC_DETAILS, data.get("details"));
            // LuckyCampAllEvents parses the colour and calls equals on the prize mode, so neither
            // may be null.
            intent.putExtra("theme_color", onGetColorString());
            intent.putExtra("delivery_options_intent", data.get("delivery_options"));
            intent.putExtra("prize_list_mode", data.get("prize_list_mode") != null ? data.get("prize_list_mode") : "0");
        }
        else
        {
            // Mode 1 opens this campaign's shake records in the generic fragment host, passing its
            // id, title and colour.
            intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST);
            intent.putExtra(IntentFragActivity.INTENT_CAM_ID_FOR_SHAKE_RECORD, data.get("id"));
            intent.putExtra(IntentFragActivity.INTENT_CAM_TITLE_FOR_SHAKE_RECORD, data.get("title"));
            intent.putExtra("color_intent", onGetColorString());
        }

        startActivity(intent);
    }

    /**
     * The app's theme colour, else the default colour as "#RRGGBB".
     */
    String onGetColorString()
    {
        // A null or blank theme colour falls back to the default.
        if(MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) return MainActivity.theme_color;
        // Masking drops the alpha byte and %06X pads to six hex digits, so 0xFF00A0E8 becomes
        // "#00A0E8".
        return String.format("#%06X", 0xFFFFFF & UniversalVariable.default_color);
    }

    @Override
    public void ScrollMore()
    {
        // Same end-of-list check as the other lists: otherwise the adapter may ask again.
        if((llManager.findFirstVisibleItemPosition() + llManager.getChildCount()) == (lclAdapter.getItemCount() - 1))
        {
            // Example: with 20 entries, first visible position 12 and 7 children, 12 + 7 = 19 = 20
            // - 1, so the next page loads.
            if(CheckNetworkStatus.isNetworkAvailable(context))
            {
                // Once a reply came back blank, failed or had no rows, the request is ignored here
                // and loading_status stays true, so the adapter stops asking; the no-network
                // branch also leaves it true.
                if(isPageContinueLoaded)
                {
                    // A scroll load appends, so the restart flag must be off for onPreExecute to
                    // add the footer.
                    restartMode = false;
                    ++loadPage;
                    new CampaignListTask().execute(onGetPageUrl(loadPage));
                }
            }
            else Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The list is not at its end, so the flag is cleared and the next bind of the last row
            // can ask again.
            lclAdapter.loading_status = false;
        }
    }

    /**
     * Fetches one page off the UI thread and applies it on the UI thread; each execute call uses a
     * new instance.
     */
    private class CampaignListTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On restart the spinner shows, any error panels hide, and the old rows are dropped
            // before the new page arrives.
            if(restartMode)
            {
                progressBar_loading.setVisibility(View.VISIBLE);

                if(layout_disconnected.getVisibility() == View.VISIBLE) layout_disconnected.setVisibility(View.GONE);
                if(layout_no_data.getVisibility() == View.VISIBLE) layout_no_data.setVisibility(View.GONE);

                if(lclAdapter != null && lcList.size() > 0)
                {
                    lcList.clear();
                    lclAdapter.notifyDataSetChanged();
                }
            }
            else if(lclAdapter != null && lcList.size() > 0)
            {
                // A null entry is the loading row; onPostExecute removes it.
                lcList.add(null);
                // ScrollMore runs inside onBindViewHolder, and execute calls onPreExecute
                // synchronously, so a direct notify would happen during RecyclerView's layout
                // pass, which RecyclerView rejects; posting delays it until after the pass.
                handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lclAdapter.notifyItemInserted(lcList.size());
                    }
                });
            }
            else
            {
                // On a first load with no adapter yet, only the full-screen spinner shows.
                progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on a background thread; the reply is then read as no data when blank and as a
            // network failure when it starts with "Exception".
            return PostRequest.onPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Hidden in every case, whether the spinner or a footer was used.
            progressBar_loading.setVisibility(View.GONE);

            // Remove the loading row a scroll load added.
            if(!restartMode && lclAdapter != null && lcList.size() > 0)
            {
                // The footer added in onPreExecute is the last entry, so this removes it: 11
                // entries become 10, and position 10 is reported removed.
                lcList.remove(lcList.size() - 1);
                lclAdapter.notifyItemRemoved(lcList.size());
                // Cleared so the adapter can request the next page once the new rows extend the
                // list.
                lclAdapter.loading_status = false;
            }
            // Reset here so the next load is treated as an append unless it is restarted again.
            restartMode = false;

            if(result.trim().isEmpty())
            {
                // A blank reply stops paging and only shows a toast.
                isPageContinueLoaded = false;
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }
            else if(result.startsWith("Exception"))
            {
                // A transport error shows the disconnected panel and stops paging.
                onCallDisconnectAction();
                isPageContinueLoaded = false;
            }
            else
            {
                try
                {
                    JSONObject result_obj = new JSONObject(result);

                    // Any status other than "1" is handled like bad data, with the no-data panel
                    // and a toast.
                    if(result_obj.getString("status").equals("1"))
                    {
                        //"data" is a string when there is nothing to list.
                        if(result_obj.get("data") instanceof String)
                        {
                            // The no-data panel shows only when no earlier page added rows; paging
                            // stops either way.
                            if(lcList.size() <= 0) layout_no_data.setVisibility(View.VISIBLE);
                            isPageContinueLoaded = false;
                        }
                        else
                        {
                            if(layout_no_data.getVisibility() == View.VISIBLE) layout_no_data.setVisibility(View.GONE);

                            JSONArray cam_array = result_obj.getJSONArray("data");

                            if(cam_array.length() > 0)
                            {
                                // A page with rows re-enables paging, even after an earlier stop.
                                isPageContinueLoaded = true;

                                for(int i = 0; i < cam_array.length(); i++)
                                {
                                    JSONObject cam = cam_array.getJSONObject(i);

                                    HashMap<String, String> listValue = new HashMap<>();
                                    // getString throws JSONException for any missing required key,
                                    // which sends the page to the catch below; total_records is
                                    // required in mode 1, and only prize_list_mode is optional,
                                    // defaulting to "0".
                                    listValue.put("id", cam.getString("id"));
                                    listValue.put("title", cam.getString("title"));
                                    listValue.put("date_start", cam.getString("date_start"));
                                    listValue.put("date_end", cam.getString("date_end"));
                                    listValue.put("thumbnails", cam.getString("thumbnails"));
                                    listValue.put("current_session", cam.getString("current_session"));
                                    listValue.put("current_chances", cam.getString("current_chances"));
                                    listValue.put("next_session", cam.getString("next_session"));
                                    listValue.put("next_chances", cam.getString("next_chances"));
                                    listValue.put("details", cam.getString("details"));
                                    listValue.put("status", cam.getString("status"));
                                    listValue.put("prize_list_mode", cam.optString("prize_list_mode", "0"));
                                    if(mode == 1) listValue.put("total_records", cam.getString("total_records"));

                                    // ["1","2"] is kept as "1,2," as LuckyMomentList keeps it.
                                    StringBuilder options = new StringBuilder();
                                    JSONArray option_array = cam.getJSONArray("delivery_options");
                                    // An empty array leaves an empty string.
                                    for(int o = 0; o < option_array.length(); o++) options.append(option_array.getString(o)).append(",");
                                    listValue.put("delivery_options", options.toString());

                                    lcList.add(listValue);
                                }

                                // Later pages reuse the adapter, which holds lcList, so one full
                                // refresh shows the appended rows.
                                if(lclAdapter != null) lclAdapter.notifyDataSetChanged();
                                else
                                {
                                    // The first page with rows creates the adapter and wires this
                                    // fragment as its click and load-more listener.
                                    lclAdapter = new LuckyCampaignListAdapter(context, lcList, mode);
                                    recyclerView_item_list.setAdapter(lclAdapter);
                                    lclAdapter.onSetItemClickListener(LuckyCampaignList.this);
                                    lclAdapter.setOnLoadMoreListener(LuckyCampaignList.this);
                                }
                            }
                            else
                            {
                                // An empty array is handled the same way as the string form of
                                // data.
                                if(lcList.size() <= 0) layout_no_data.setVisibility(View.VISIBLE);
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
                    // Malformed JSON or a missing key ends up here; rows already in the list stay.
                    e.printStackTrace();
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
