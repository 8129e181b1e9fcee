/*
 * Abstract base for list screens backed by one merchant API call. A subclass supplies the path
 * after the company segment (onGetPath), may add form fields (onGetExtraFields) and may show the
 * header bar (onSetHeader). Loading starts in tryViewCreatedFirstSight once the view exists and
 * the page has been seen; PlainListTask then clears the list, sends the request with the extra
 * fields, and on the main thread turns each "data" element's title and description into a map row
 * shown through PlainListAdapter.
 */
package com.pritetec.FragmentActivity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritetec.Adapter.PlainListAdapter;
import com.pritetec.Helper.CheckNetworkStatus;
import com.pritetec.Helper.FontManager;
import com.pritetec.Helper.PostRequest;
import com.pritetec.R;
import com.pritetec.UniversalVariable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plain list screens: one request to the merchant API at the path a subclass gives,
 * its rows (title, description) listed through PlainListAdapter, no paging. Content loads only once
 * the view exists and the page has been shown to the user.
 */
public abstract class PlainListFrag extends Fragment
{
    // View & layout variable
    RecyclerView recyclerView_item_list;
    TextView textView_font_sign, textView_data_plain;
    RelativeLayout layout_no_data, layout_disconnected;
    ProgressBar progressBar_loading;
    Button button_retry;

    // Header menu, hidden unless a subclass shows it in onSetHeader
    protected TableLayout layout_header_menu;
    /**
     * Bound in onCreateView before onSetHeader runs, so an override can set them up.
     */
    protected TextView textView_back_action, textView_bar_title;
    protected ImageView imageView_more_menu;

    // Variable
    protected Context context;
    /**
     * Handed to PlainListAdapter by reference; PlainListTask clears and fills this same list and
     * then notifies the adapter.
     */
    ArrayList<HashMap<String, String>> plainList;
    PlainListAdapter plAdapter;

    /**
     * Set by the first visible hint; together with mViewCreated it allows one load per view.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    /** The path after .../merchant/{company_id}, such as "/timeline". */
    protected abstract String onGetPath();

    /** Extra form fields as name, value pairs; none by default. */
    protected String[] onGetExtraFields()
    {
        // PlainListTask passes this to PostRequest.onPost from its background thread, so an
        // override runs off the main thread.
        return new String[0];
    }

    /** Hides the header bar; a subclass may show it instead. */
    protected void onSetHeader()
    {
        // Called from onCreateView once all views are bound, so layout_header_menu is set here.
        layout_header_menu.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used to inflate in onCreateView and for toasts; onAttach runs before onCreateView, so it
        // is set there.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint counts. The host may send it before the view exists.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Whichever of this and the first visible hint comes second starts the load.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags reset, so a recreated view loads again the next time it is seen.
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Both conditions are needed: loading before the view exists would reach progressBar_loading
     * and plainList while they are still null, and loading on creation alone would fetch for a
     * page that is created but not yet shown.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    void onLoadMainContent()
    {
        if(CheckNetworkStatus.isNetworkAvailable(context))
        {
            // The URL ends with the subclass path, e.g. "/timeline" from TimelineFrag.
            new PlainListTask().execute("https://www.api.example/customer/native_api/v1/merchant/" + UniversalVariable.company_id + onGetPath());
        }
        else
        {
            // Offline, no task runs and the disconnected panel with its retry button appears.
            layout_disconnected.setVisibility(View.VISIBLE);
            Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        layout_header_menu = (TableLayout) v.findViewById(R.id.layout_header_menu);
        textView_back_action = (TextView) v.findViewById(R.id.textView_back_action);
        textView_bar_title = (TextView) v.findViewById(R.id.textView_bar_title);
        imageView_more_menu = (ImageView) v.findViewById(R.id.imageView_more_menu);
        recyclerView_item_list = (RecyclerView) v.findViewById(R.id.recyclerView_item_list);
        layout_no_data = (RelativeLayout) v.findViewById(R.id.layout_no_data);
        textView_font_sign = (TextView) v.findViewById(R.id.textView_font_sign);
        textView_data_plain = (TextView) v.findViewById(R.id.textView_data_plain);
        layout_disconnected = (RelativeLayout) v.findViewById(R.id.layout_disconnected);
        progressBar_loading = (ProgressBar) v.findViewById(R.id.progressBar_loading);
        button_retry = (Button) v.findViewById(R.id.button_retry);

        onSetHeader();

        // icofont set
        Typeface typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        // initialize recyclerView
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The divider is tinted background_grey with SRC_IN, keeping its shape and replacing its
        // colour, and is only added when the drawable resolves.
        DividerItemDecoration diDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        if(divider != null)
        {
            divider.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.background_grey), PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(divider);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }

        // Created per view, so a recreated view starts with an empty list and a fresh adapter.
        plainList = new ArrayList<>();
        plAdapter = new PlainListAdapter(context, plainList);
        recyclerView_item_list.setAdapter(plAdapter);

        // Retry sends the request again, replacing whatever is listed.
        button_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No clearing here, since onPreExecute of the new task empties the list and hides
                // both panels.
                onLoadMainContent();
            }
        });

        return v;
    }

    // Asynctasks
    private class PlainListTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Every request starts from an empty list with both status panels hidden.
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
            plainList.clear();
            // Notifying right after clear keeps the adapter's count in step with the emptied list
            // while the request runs.
            plAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The extra fields go with the URL; only the response text comes back, to be read on
            // the main thread.
            return PostRequest.onPost(params[0], onGetExtraFields());
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // The result is handled in three ways: blank means no data, a leading "Exception"
            // means the connection failed, and anything else is parsed as JSON.
            progressBar_loading.setVisibility(View.GONE);

            if(result.trim().isEmpty())
            {
                layout_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }
            else if(result.startsWith("Exception"))
            {
                // Together with the offline check, the only place the retry panel is shown.
                layout_disconnected.setVisibility(View.VISIBLE);
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    // Malformed text makes the constructor throw into the catch below, as does a
                    // missing "status" key on getString.
                    JSONObject result_obj = new JSONObject(result);

                    // Any status other than "1" shows the no-data panel and a toast.
                    if(result_obj.getString("status").equals("1"))
                    {
                        // "data" is a string when there is nothing to list, otherwise an array.
                        if(result_obj.get("data") instanceof String || result_obj.getJSONArray("data").length() <= 0)
                        {
                            // Reached when "data" is a string or an empty array; the || means
                            // getJSONArray only runs for a non-string value, and one that is not
                            // an array throws into the catch.
                            layout_no_data.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            JSONArray data_array = result_obj.getJSONArray("data");
                            for(int i = 0; i < data_array.length(); i++)
                            {
                                JSONObject inner_object = data_array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                // getString throws when a row lacks title or description, ending
                                // the loop in the catch with the earlier rows already added.
                                map.put("title", inner_object.getString("title"));
                                map.put("description", inner_object.getString("description"));
                                plainList.add(map);
                            }
                            // Rows added above show only after this notify.
                            plAdapter.notifyDataSetChanged();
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
                    // A malformed body or a row missing a key lists nothing.
                    plainList.clear();
                    plAdapter.notifyDataSetChanged();
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
