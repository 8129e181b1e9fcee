/*
 * Turns the list of won prizes into RecyclerView rows, using a full prize row for a map and a
 * progress-bar footer for a null entry. Binding fills the visible texts, loads the prize picture
 * through Picasso, and places the row's other fields on its views. A tap passes the row's adapter
 * position to the onLuckyItemClick listener. Binding the final position calls
 * OnLoadMoreListener.ScrollMore once, and it is not called again until the owner clears
 * loading_status. The adapter keeps a reference to lmList, so the owner must notify it after
 * changing that list.
 */
package com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritetec.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the device's lucky moments (prizes won), one map per row. A null entry in lmList is
 * a loading footer row. Values a row does not show are kept in its views' content descriptions
 * and tags, where LuckyMomentList.onItemClick reads them back.
 */
public class LuckyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used to inflate rows and read resources; its display density also sets image_size.
     */
    private Context context;

    /**
     * Shared with the owner, which appends pages and a null footer to it; this adapter only reads
     * it.
     */
    private ArrayList<HashMap<String, String>> lmList;

    /**
     * Both listeners may stay null; binding and clicks then skip them.
     */
    private LuckyListAdapter.OnLoadMoreListener onLoadMoreListener;
    private LuckyListAdapter.onLuckyItemClick onLuckyItemClick;

    // Pictures are decoded at this size (60dp square).
    private int image_size;

    /**
     * Set true when the last row binds and more rows are asked for; the owner sets it back.
     */
    public boolean loading_status = false;

    public void setOnLoadMoreListener(LuckyListAdapter.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onSetItemClickListener(LuckyListAdapter.onLuckyItemClick onLuckyItemClick){
        this.onLuckyItemClick = onLuckyItemClick;
    }

    public LuckyListAdapter(Context context, ArrayList<HashMap<String, String>> lmList){
        this.context = context;
        this.lmList = lmList;
        // Converts 60dp to pixels: density 2.0 gives 120, and density 2.625 gives 157.5, which
        // rounds to 158.
        image_size = Math.round(60 * context.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 1 comes from getItemViewType for a non-null entry; any other type gets the footer
        // layout.
        if(viewType == 1){
            return new LuckyHolder(LayoutInflater.from(context).inflate(R.layout.lucky_moment_custom, parent, false));
        }else{
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        // Null for the footer row, but it is only used inside the LuckyHolder branch, which a null
        // entry never reaches.
        HashMap<String, String> data = lmList.get(pos);

        if(holder instanceof LuckyHolder){

            LuckyHolder luckyHolder = (LuckyHolder) holder;

            String image_url = data.get("prize_image");
            // Picasso refuses a blank path, so a row without a picture shows the placeholder.
            if(image_url == null || image_url.trim().isEmpty()){
                luckyHolder.imageView_prize_pic.setImageResource(R.drawable.image_placeholder);
            }else{
                // The picture is resized to fit inside an image_size square, so large pictures are
                // not decoded at full size; the placeholder shows while it loads.
                Picasso.get()
                        .load(image_url)
                        .resize(image_size, image_size)
                        .centerInside()
                        .placeholder(R.drawable.image_placeholder)
                        .into(luckyHolder.imageView_prize_pic);
            }
            // From here on, the content descriptions and tags carry fields the row does not show;
            // moving a key to another view changes what the click reader gets back.
            luckyHolder.imageView_prize_pic.setContentDescription(image_url);
            luckyHolder.imageView_prize_pic.setTag(data.get("delivery_options"));

            luckyHolder.textView_prize_string.setText(data.get("prize_title"));
            luckyHolder.textView_prize_string.setContentDescription(data.get("id"));

            // Same states as RedeemPage: 0 details incomplete, 1 redeemed, 2 pending, else sent.
            String redeem_status = data.get("redeem_status");
            int state_text;
            // A null or unknown code falls to the last case, so "3" and a missing status both show
            // the delivery-request-sent text.
            if("0".equals(redeem_status)) state_text = R.string.details_incomplete_state;
            else if("1".equals(redeem_status)) state_text = R.string.completed_redeem_state;
            else if("2".equals(redeem_status)) state_text = R.string.pending_redeem_state;
            else state_text = R.string.delivery_request_sent_state;
            // The chosen state label is inserted into the state_string template.
            luckyHolder.textView_redeem_status.setText(String.format(context.getResources().getString(R.string.state_string), context.getResources().getString(state_text)));
            // Keeps the raw code, which may be null, rather than the translated label.
            luckyHolder.textView_redeem_status.setContentDescription(redeem_status);

            // The reader takes the text after ": " of these two labels.
            luckyHolder.textView_lucky_moment.setText(String.format(context.getResources().getString(R.string.lucky_moment_with_value), data.get("lucky_moment_date")));
            luckyHolder.textView_lucky_moment.setContentDescription(data.get("user_name"));
            luckyHolder.textView_lucky_moment.setTag(data.get("user_email"));

            luckyHolder.textView_redeem_date.setText(data.get("date_redeem"));
            luckyHolder.textView_redeem_date.setContentDescription(data.get("user_redeem_method"));

            luckyHolder.textView_campaign_name.setText(String.format(context.getResources().getString(R.string.campaign_title_with_value), data.get("campaign_name")));
            luckyHolder.textView_campaign_name.setContentDescription(data.get("user_phone"));
            luckyHolder.textView_campaign_name.setTag(data.get("user_address"));
        }

        // Binding the last row asks for the next page once.
        if(pos >= getItemCount() -1 && !loading_status && onLoadMoreListener != null){
            // This also runs for the footer position: with 10 entries, binding position 9 calls
            // ScrollMore, and the flag then blocks repeats until the owner resets it.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a prize row and 0 for the null loading footer; onCreateViewHolder picks
        // its layout from this value.
        return lmList.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return lmList.size();
    }

    /**
     * Views of one prize row; the whole row is clickable.
     */
    class LuckyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView_prize_pic;

        TextView textView_prize_string, textView_redeem_status, textView_lucky_moment, textView_redeem_date, textView_campaign_name;

        LuckyHolder(View view){
            super(view);
            imageView_prize_pic = (ImageView) view.findViewById(R.id.imageView_prize_pic);
            textView_prize_string = (TextView) view.findViewById(R.id.textView_prize_string);
            textView_redeem_status = (TextView) view.findViewById(R.id.textView_redeem_status);
            textView_lucky_moment = (TextView) view.findViewById(R.id.textView_lucky_moment);
            textView_redeem_date = (TextView) view.findViewById(R.id.textView_redeem_date);
            textView_campaign_name = (TextView) view.findViewById(R.id.textView_campaign_name);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onLuckyItemClick != null){
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed, so the listener must check the index before using it.
                onLuckyItemClick.onItemClick(itemView, getAdapterPosition());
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
     * Called from onBindViewHolder on the UI thread when the last position binds.
     */
    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public interface onLuckyItemClick{

        /**
         * pos is the adapter position and may be -1; view is the whole row.
         */
        void onItemClick(View view, int pos);
    }
}
