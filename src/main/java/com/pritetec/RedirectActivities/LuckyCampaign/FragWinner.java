/*
 * Shows a paged list for one campaign, either its winners or, when a list_mode argument is
 * present, its prizes. The first load waits until the view exists and the page is visible to the
 * user, and either callback can arrive second. Each page is fetched by one of two AsyncTasks. The
 * task POSTs an encrypted payload and the device id, parses the JSON reply into row maps plus
 * matching Image entries, and creates the adapter on the first non-empty page. loadPage,
 * restartMode and isPageContinueLoaded are shared by both tasks and by the retry and scroll
 * handlers, and they decide whether a request replaces the rows or appends to them. Clicking a row
 * opens an image dialog indexed by row position.
 */
package com.pritetec.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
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
import com.pritetec.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.pritetec.Helper.ImageDialogViewHelper.Objects.Image;
import com.pritetec.Helper.MCrypt;
import com.pritetec.R;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.PrizeListAdapter;
import com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter.WinnerListAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance only ever uses one of the two adapters, chosen by list_mode, but implements both
 * adapters' click and load-more callbacks so either can register it.
 */
public class FragWinner extends Fragment implements WinnerListAdapter.onSessionClick,View.OnClickListener
        ,WinnerListAdapter.OnLoadMoreListener,PrizeListAdapter.onSessionClick, PrizeListAdapter.OnLoadMoreListener {
    /**
     * Set in onAttach and used for inflation, resources, toasts and network checks, so none of
     * those work before attachment.
     */
    Context context;
    public static final String INTENT_WINNER_LIST_CAM_ID = "cam_id" ;
    /**
     * Any non-null value stored under this key switches the fragment to the prize list; without it
     * the winner list is loaded.
     */
    public static final String INTENT_LIST_MODE = "list_mode" ;
    /**
     * Both flags must be true before the first load runs; onDestroyView resets both, so a rebuilt
     * view loads again only after the next visible hint.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;
    //UI
    TableLayout layout_header_menu;
    RecyclerView recyclerView_item_list;
    RelativeLayout layout_no_data;
    TextView textView_data_plain, textView_font_sign;
    RelativeLayout layout_disconnected;
    ProgressBar progressBar_loading;
    Button button_retry;
    //recyclerView
    DividerItemDecoration diDecoration;
    LinearLayoutManager llManager;
    Handler handler;
    //font typeface
    Typeface typefaceIco;
    //winner list
    ArrayList<HashMap<String, String>> winnerList;
    //instance adapter
    WinnerListAdapter wlAdapter;
    //prize list
    ArrayList<HashMap<String, String>> prizeList;
    //instance adapter
    PrizeListAdapter plAdapter;

    //intent params
    String cam_id,list_mode;
    //page loading control
    int loadPage = 1;
    /**
     * Cleared when a page comes back empty, blank or failed, which stops ScrollMore from
     * requesting more pages; set again by any page that has items.
     */
    boolean isPageContinueLoaded = true;
    /**
     * True only for retry and onRestartAction requests: it makes onPreExecute clear the old rows
     * instead of adding a loading row, and onPostExecute resets it so later pages append.
     */
    boolean restartMode = false;
    //store campaign image to dialog
    List<Image> campaign_image_list;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Only the first visible hint counts; later true or false hints do not reload, because
     * mUserSeen stays true until the view is destroyed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    /**
     * Resetting mUserSeen here means a recreated view waits for a fresh visible hint before it
     * loads anything.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = mUserSeen = false;
    }

    /**
     * Called from both lifecycle callbacks; only the one that completes the pair starts the load,
     * so content is fetched once per view lifetime.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * Always requests page 1 by putting it in the URL, whatever loadPage holds, and shows the
     * disconnected view without making a request when there is no network.
     */
    void onLoadMainContent(){
        if (CheckNetworkStatus.isNetworkAvailable(context)){
            if (list_mode == null) {
                new ShowAllWinnerTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/"+ cam_id +"/winners/1");
            }else{
                new PrizeListTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/"+ cam_id +"/prizes/1");
            }
        }else {
            onRunDisconnectView();
        }
    }

    /**
     * Reloads from scratch: restartMode makes the task clear existing rows and images, and
     * loadPage is reset so that later scroll pages count up from 1.
     */
    public void onRestartAction(){
        restartMode = true;
        loadPage = 1;
        onLoadMainContent();
    }

    /**
     * The disconnected layout holds the retry button handled in onClick.
     */
    void onRunDisconnectView(){
        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(context).inflate(R.layout.plain_list,container,false);
        // Arguments are read on every view creation; without them cam_id and list_mode stay null,
        // and a null list_mode selects the winner list.
        if (getArguments() != null){
            cam_id = getArguments().getString(INTENT_WINNER_LIST_CAM_ID);
            list_mode = getArguments().getString(INTENT_LIST_MODE);
        }
        //UI
        layout_header_menu = (TableLayout) view.findViewById(R.id.layout_header_menu);
        recyclerView_item_list = (RecyclerView) view.findViewById(R.id.recyclerView_item_list);
        layout_no_data = (RelativeLayout) view.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView) view.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) view.findViewById(R.id.textView_data_plain);
        layout_disconnected = (RelativeLayout) view.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar) view.findViewById(R.id.progressBar_loading);
        button_retry = (Button) view.findViewById(R.id.button_retry);
        //set font typeface
        typefaceIco = FontManager.getTypeface(context,"icofont.ttf");

        //hide header menu
        layout_header_menu.setVisibility(View.GONE);
        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        //recyclerView
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        recyclerView_item_list.setLayoutManager(llManager);
        diDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context,R.drawable.line_divider);
        // The divider decoration is added only when the drawable resolves; it is tinted grey
        // first.
        if (divider != null){
            divider.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context,R.color.background_grey), PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(divider);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }
        //set list
        winnerList = new ArrayList<>();
        prizeList = new ArrayList<>();
        // A rebuilt view starts over: its new list gets a new adapter, paged from page 1.
        wlAdapter = null;
        plAdapter = null;
        loadPage = 1;
        //image
        campaign_image_list = new ArrayList<>();
        //set action
        button_retry.setOnClickListener(this);

        return view;
    }

    /**
     * Serves clicks from either adapter; position indexes campaign_image_list because each parsed
     * row appends one Image in the same order as its list row.
     */
    @Override
    public void onItemClick(View view, int position) {
        new ImageDialogViewHelper(context,campaign_image_list,position).show();
    }

    @Override
    public void onClick(View view) {
        // Same effect as onRestartAction, but the URL page comes from loadPage, which has just
        // been set to 1.
        if (view == button_retry){
            restartMode = true;
            loadPage = 1;
            if (CheckNetworkStatus.isNetworkAvailable(context)){
                if (list_mode == null) {
                    new ShowAllWinnerTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/winners/" + loadPage);
                }else{
                    new PrizeListTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/prizes/" + loadPage);
                }
            }else {
                onRunDisconnectView();
            }
        }
    }

    /**
     * Called by the adapter's load-more listener. The adapter exists by then, because the listener
     * is registered only when the adapter is created. A page is requested when first visible index
     * plus visible child count equals item count minus one: first visible 7, 3 children, 11 items
     * gives 10 == 10, so loadPage goes up and the next page is fetched. Otherwise loading_status
     * is cleared so the adapter can fire again.
     */
    @Override
    public void ScrollMore() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            if (list_mode == null) {
                // While isPageContinueLoaded is false, a match here does nothing and loadPage is
                // not incremented.
                if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == (wlAdapter.getItemCount() - 1)) {
                    if (isPageContinueLoaded) {
                        loadPage += 1;
                        new ShowAllWinnerTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/winners/" + loadPage);
                    }
                } else {
                    wlAdapter.loading_status = false;
                }
            }else{
                if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == (plAdapter.getItemCount() - 1)) {
                    if (isPageContinueLoaded) {
                        loadPage += 1;
                        new PrizeListTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/prizes/" + loadPage);
                    }
                } else {
                    plAdapter.loading_status = false;
                }
            }
        }else{
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one page request for the winner list; onPreExecute and onPostExecute run on the main
     * thread around the background request.
     */
    private class ShowAllWinnerTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A restart replaces everything: the progress bar shows, the disconnected and no-data
            // overlays are hidden, and the old rows and images are dropped so page 1 starts clean.
            if (restartMode){
                //very first loaded
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE){
                    //hide
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }
                if (wlAdapter != null){
                    //clear old list
                    if (winnerList.size() > 0) {
                        winnerList.clear();
                        wlAdapter.notifyDataSetChanged();
                    }
                }
                //campaign image
                if (campaign_image_list.size() > 0){
                    campaign_image_list.clear();
                }
            }else{
                //auto scroll list
                if (wlAdapter != null){
                    // Only a list that already has rows gets a trailing loading row; an empty or
                    // not-yet-adapted list uses the full-screen progress bar instead.
                    if (winnerList.size()>0) {
                        //null entry is shown as the loading row at the end of the list
                        winnerList.add(null);
                        //set loading sign
                        handler = new Handler();
                        // The insert notification is posted through a Handler, so it runs as a
                        // later main-thread message rather than inside the callback that started
                        // this task.
                        final Runnable notifyRunnable = new Runnable() {
                            @Override
                            public void run() {
                                wlAdapter.notifyItemInserted(winnerList.size() - 1);
                            }
                        };
                        handler.post(notifyRunnable);
                    }else{
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Sends a form-encoded POST with the hex-encoded encrypted payload and the device id, then
         * reads the whole reply into one string with its line breaks dropped. A literal "null"
         * reply becomes "", and any exception becomes an "Exception: ..." string that
         * onPostExecute checks for.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                //do action encryption for paramater
                MCrypt mCrypt = new MCrypt();
                String raw_role = "YOUR_PAYLOAD_ROLE";
                String encrypted_role = MCrypt.bytesToHex(mCrypt.encrypt(raw_role));
                //build post body
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted_role, "UTF-8");
                //get parameter
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url = new URL(strings[0]);
                //open connection
                URLConnection conn = url.openConnection();
                //set timeout connection
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                //enable request body
                conn.setDoOutput(true);
                //open writer
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //write the data
                wr.write(data);
                //flush writer
                wr.flush();
                //build output data
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // The writer is closed only after the reply has been read.
                wr.close();
                reader.close();
                String result = sb.toString();
                return result.equals("null") ? "" : result;
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * Each reply first removes the loading row, then chooses one outcome: the end of paging,
         * the disconnected view, the no-data view, appended rows or an error toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar_loading.setVisibility(View.GONE);
            // For a scroll page, the last element is the null loading row added in onPreExecute.
            // With 10 rows plus that null, index 10 is removed and notifyItemRemoved(10) is sent
            // before new rows are appended.
            if (!restartMode){
                if (wlAdapter != null){
                    if (winnerList.size() > 0){
                        winnerList.remove(winnerList.size() - 1);
                        wlAdapter.notifyItemRemoved(winnerList.size());
                        wlAdapter.loading_status = false;
                    }else{
                        progressBar_loading.setVisibility(View.GONE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.GONE);
                }
            }
            // Cleared before parsing so that every later request, including scroll pages, appends.
            restartMode = false;
            // An empty or "null" reply means there are no more pages; nothing else changes on
            // screen.
            if (s.trim().isEmpty()) {
                isPageContinueLoaded = false;
            }else {
                // A network or IO failure shows the disconnected layout with its retry button and
                // stops paging.
                if (s.startsWith("Exception")) {
                    layout_disconnected.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    isPageContinueLoaded = false;
                } else {
                    try {
                        JSONObject json = new JSONObject(s);
                        // Rows are read only when status is "1"; a string in "data" means the
                        // server has nothing to list, and any other status shows the no-data view
                        // with a toast.
                        if (json.getString("status").equals("1")) {
                            if (json.get("data") instanceof String) {
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                JSONArray array = json.getJSONArray("data");
                                if (array.length() > 0) {
                                    isPageContinueLoaded = true;
                                    for (int i = 0; i < array.length(); i++) {
                                        //create winner map and parse the value
                                        HashMap<String, String> map = new HashMap<>();
                                        JSONObject result = array.getJSONObject(i);
                                        map.put("id", result.getString("id"));
                                        // Html.fromHtml turns markup and entities in names into
                                        // plain text; the flagged overload exists only from API 24
                                        // (N), so older devices use the one-argument form.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            map.put("winner_name", Html.fromHtml(result.getString("winner_name"), Html.FROM_HTML_MODE_LEGACY).toString());
                                            map.put("prize_title", Html.fromHtml(result.getString("prize_title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                        } else {
                                            map.put("winner_name", Html.fromHtml(result.getString("winner_name")).toString());
                                            map.put("prize_title", Html.fromHtml(result.getString("prize_title")).toString());
                                        }
                                        map.put("prize_image",result.getString("prize_image"));
                                        map.put("date", result.getString("date"));
                                        //add to list
                                        winnerList.add(map);
                                        //set image
                                        Image image = new Image(Html.fromHtml(result.getString("prize_title")).toString(),result.getString("prize_image"),"");
                                        campaign_image_list.add(image);
                                    }
                                    // The first non-empty page creates the adapter and registers
                                    // the listeners; later pages only notify the existing adapter
                                    // of the appended rows.
                                    if (wlAdapter != null) {
                                        wlAdapter.notifyDataSetChanged();
                                    } else {
                                        wlAdapter = new WinnerListAdapter(context, winnerList);
                                        recyclerView_item_list.setAdapter(wlAdapter);
                                        onSetItemClickAction(wlAdapter);
                                    }
                                } else {
                                    // An empty page shows the no-data view only when nothing was
                                    // loaded before; for example, an empty page 3 after two full
                                    // pages keeps those rows and just stops paging.
                                    if (winnerList.size() <= 0){
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                    isPageContinueLoaded = false;
                                }
                            }
                        }else {
                            layout_no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Called once, when the winner adapter is created, so that row clicks reach onItemClick and
     * load-more events reach ScrollMore.
     */
    private void onSetItemClickAction(WinnerListAdapter adapter){
        adapter.onSetItemClickListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * Mirrors ShowAllWinnerTask step for step, but uses prizeList and plAdapter, and each row
     * holds id, name, total_prize, remaining and prize_image.
     */
    private class PrizeListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (restartMode){
                //very first loaded
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE){
                    //hide
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }
                if (plAdapter != null){
                    //clear old list
                    if (prizeList.size() > 0) {
                        prizeList.clear();
                        plAdapter.notifyDataSetChanged();
                    }
                }
                //campaign image
                if (campaign_image_list.size() > 0){
                    campaign_image_list.clear();
                }
            }else{
                //auto scroll list
                if (plAdapter != null){
                    // As in the winner task, a trailing null row marks loading only when rows
                    // already exist; its insert notification is posted rather than sent directly.
                    if (prizeList.size()>0) {
                        //null entry is shown as the loading row at the end of the list
                        prizeList.add(null);
                        //set loading sign
                        handler = new Handler();
                        final Runnable notifyRunnable = new Runnable() {
                            @Override
                            public void run() {
                                plAdapter.notifyItemInserted(prizeList.size() - 1);
                            }
                        };
                        handler.post(notifyRunnable);
                    }else{
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                //do action encryption for paramater
                MCrypt mCrypt = new MCrypt();
                String raw_role = "YOUR_PAYLOAD_ROLE";
                String encrypted_role = MCrypt.bytesToHex(mCrypt.encrypt(raw_role));
                //build post body
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted_role, "UTF-8");
                //get parameter
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL url = new URL(strings[0]);
                //open connection
                URLConnection conn = url.openConnection();
                //set timeout connection
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                //enable request body
                conn.setDoOutput(true);
                //open writer
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                //write the data
                wr.write(data);
                //flush writer
                wr.flush();
                //build output data
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                wr.close();
                reader.close();
                String result = sb.toString();
                return result.equals("null") ? "" : result;
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Logs the raw reply under the prize_list tag before any handling.
            Log.i("prize_list",s);
            progressBar_loading.setVisibility(View.GONE);
            // The last prize element here is the loading row added in onPreExecute, and it is
            // removed before new rows are appended.
            if (!restartMode){
                if (plAdapter != null){
                    if (prizeList.size() > 0){
                        prizeList.remove(prizeList.size() - 1);
                        plAdapter.notifyItemRemoved(prizeList.size());
                        plAdapter.loading_status = false;
                    }else{
                        progressBar_loading.setVisibility(View.GONE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.GONE);
                }
            }
            restartMode = false;
            if (s.trim().isEmpty()) {
                isPageContinueLoaded = false;
            }else {
                if (s.startsWith("Exception")) {
                    layout_disconnected.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    isPageContinueLoaded = false;
                } else {
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.getString("status").equals("1")) {
                            if (json.get("data") instanceof String) {
                                layout_no_data.setVisibility(View.VISIBLE);
                            } else {
                                JSONArray array = json.getJSONArray("data");
                                if (array.length() > 0) {
                                    isPageContinueLoaded = true;
                                    for (int i = 0; i < array.length(); i++) {
                                        //create prize map and parse the value
                                        HashMap<String, String> map = new HashMap<>();
                                        JSONObject result = array.getJSONObject(i);
                                        map.put("id", result.getString("id"));
                                        // The same SDK split as in the winner task, applied to the
                                        // prize name.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            map.put("name", Html.fromHtml(result.getString("name"), Html.FROM_HTML_MODE_LEGACY).toString());
                                        } else {
                                            map.put("name", Html.fromHtml(result.getString("name")).toString());
                                        }
                                        map.put("total_prize",result.getString("total_prize"));
                                        map.put("remaining",result.getString("remaining"));
                                        map.put("prize_image",result.getString("prize_image"));
                                        //add to list
                                        prizeList.add(map);
                                        //set image
                                        Image image = new Image(Html.fromHtml(result.getString("name")).toString(),result.getString("prize_image"),"");
                                        campaign_image_list.add(image);
                                    }
                                    if (plAdapter != null) {
                                        plAdapter.notifyDataSetChanged();
                                    } else {
                                        plAdapter = new PrizeListAdapter(context, prizeList);
                                        recyclerView_item_list.setAdapter(plAdapter);
                                        onSetPrizeItemClickAction(plAdapter);
                                    }
                                } else {
                                    // No-data is shown only when no prizes were loaded before;
                                    // otherwise the existing rows stay and paging ends.
                                    if (prizeList.size() <= 0){
                                        layout_no_data.setVisibility(View.VISIBLE);
                                    }
                                    isPageContinueLoaded = false;
                                }
                            }
                        }else {
                            layout_no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Registers the fragment on the new prize adapter for clicks and load-more, once per adapter
     * creation.
     */
    private void onSetPrizeItemClickAction(PrizeListAdapter adapter){
        adapter.onSetItemClickListener(this);
        adapter.setOnLoadMoreListener(this);
    }

}
