/*
 * Binds a list of session maps into a RecyclerView, where each non-null map becomes a session row
 * and each null entry becomes a progress-bar footer. getItemViewType picks the row kind from
 * nullness, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills session
 * rows. On reaching the last position, onBindViewHolder asks the load-more listener for more data
 * once, then not again until loading_status is cleared. Clicks on a session row are forwarded with
 * the row view and adapter position to the registered click listener.
 */
package com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritetec.Helper.FontManager;
import com.pritetec.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GameSessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    /**
     * Rows to show. The adapter keeps the caller's list itself, not a copy, so the caller adds or
     * removes entries (including null footer markers) and must notify the adapter.
     */
    private ArrayList<HashMap<String, String>> gsList;

    private GameSessionAdapter.OnLoadMoreListener onLoadMoreListener;
    private onSessionClick onSessionClick;

    private Typeface typeface;

    /**
     * Guards the load-more callback. It is set true when ScrollMore fires and is never cleared
     * inside this adapter, so the owner must set it back to false after new data arrives to allow
     * the next trigger.
     */
    public boolean loading_status = false;

    /**
     * Keys read from each session map; the SESSION_STATE value "1" marks a running session in the
     * bind below.
     */
    public static final String SESSION_DATE_START = "date_start";
    public static final String SESSION_DATE_END = "date_end";
    public static final String SESSION_TIME = "session";
    public static final String SESSION_CHANCES = "chances";
    public static final String SESSION_STATE = "active";
    public static final String SESSION_ID = "id";

    public void setOnLoadMoreListener(GameSessionAdapter.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onSetItemClickListener(GameSessionAdapter.onSessionClick onSessionClick){
        this.onSessionClick = onSessionClick;
    }

    public GameSessionAdapter(Context context, ArrayList<HashMap<String, String>> gsList){

        this.context = context;

        this.gsList = gsList;

        // The icon font is loaded once here and applied to each session row's time icon in
        // SessionHolder.
        typeface = FontManager.getTypeface(context, "icofont.ttf");

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Type 1 comes from getItemViewType for non-null entries; any other type gets the loading
        // footer layout.
        if(viewType == 1){

            view = LayoutInflater.from(context).inflate(R.layout.game_session_custom, parent, false);

            return new GameSessionAdapter.SessionHolder(view);

        }else{

            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);

            return new GameSessionAdapter.LoadingFooterHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int pos) {

        // For a footer position this is null; it is only dereferenced inside the SessionHolder
        // branch.
        HashMap<String, String> data = gsList.get(pos);

        if(holder instanceof GameSessionAdapter.SessionHolder){

            GameSessionAdapter.SessionHolder sessionHolder = (GameSessionAdapter.SessionHolder) holder;

            /** Display session information */
            sessionHolder.textView_campaign_duration.setText(data.get(SESSION_DATE_START) + " - " + data.get(SESSION_DATE_END));
            sessionHolder.textView_campaign_time_limit.setText(data.get(SESSION_TIME));
            sessionHolder.textView_period_chances.setText(data.get(SESSION_CHANCES));
            // The session id is stored as the chances view's content description, so it stays
            // attached to the row view.
            sessionHolder.textView_period_chances.setContentDescription(data.get(SESSION_ID));

            // The map must contain the active key, or equals throws a NullPointerException. Both
            // branches set the indicator and both text colours, so a recycled row does not keep
            // the previous session's styling.
            if(data.get(SESSION_STATE).equals("1")){
                sessionHolder.view_running_indicator.setVisibility(View.VISIBLE);
                sessionHolder.textView_period_chances.setTextColor(ContextCompat.getColor(context, R.color.operational_green));
                sessionHolder.textView_chances_text.setTextColor(ContextCompat.getColor(context, R.color.operational_green));
            }else{
                sessionHolder.view_running_indicator.setVisibility(View.GONE);
                sessionHolder.textView_period_chances.setTextColor(ContextCompat.getColor(context, R.color.default_grey_text));
                sessionHolder.textView_chances_text.setTextColor(ContextCompat.getColor(context, R.color.default_grey_text));
            }
        }

        // Fires when the last position binds; for example, with 10 items, position 9 triggers it.
        // This also happens when the last entry is the null footer, and loading_status stops
        // repeat calls while the footer stays on screen.
        if(pos >= getItemCount() -1 && !loading_status && onLoadMoreListener != null){
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }


    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks the loading footer row (type 0); anything else is a session row (type
        // 1).
        if(gsList.get(position) != null){
            return 1;
        }else{
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        return gsList.size();
    }

    class SessionHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textView_campaign_duration, textView_campaign_time_limit, textView_chances_text, textView_icon_time;

        TextView textView_period_chances;

        View view_running_indicator;

        SessionHolder(View view){

            super(view);

            textView_icon_time = (TextView) view.findViewById(R.id.textView_icon_time);

            textView_campaign_duration = (TextView) view.findViewById(R.id.textView_campaign_duration);
            textView_campaign_time_limit = (TextView) view.findViewById(R.id.textView_campaign_time_limit);

            textView_period_chances = (TextView) view.findViewById(R.id.textView_period_chances);

            textView_chances_text = (TextView) view.findViewById(R.id.textView_chances_text);

            view_running_indicator = view.findViewById(R.id.view_running_indicator);

            /** Apply icon font */
            textView_icon_time.setTypeface(typeface);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(onSessionClick != null){
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or rebound, so listeners should check it before indexing the list.
                onSessionClick.onItemClick(itemView, getAdapterPosition());
            }
        }

    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;

        LoadingFooterHolder(View view){

            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_loading);

        }

    }

    /**
     * Implemented by the owner to fetch the next page when the end of the list is bound.
     */
    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public interface onSessionClick{

        void onItemClick(View view, int pos);
    }

}
