/*
 * Turns a campaign's winner maps into RecyclerView rows with the winner's name, prize title, date
 * and a Picasso-loaded prize picture. A null entry becomes a progress-bar footer. The view type
 * from getItemViewType (1 for a row, 0 for the footer) chooses the layout in onCreateViewHolder.
 * Binding the final position calls ScrollMore once, and it is not called again until the owner
 * clears loading_status. A row tap passes its adapter position to the onSessionClick listener.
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
 * Adapter for a campaign's winners, one map (winner_name, prize_title, prize_image, date) per row.
 * A null entry in itemList is a loading footer row.
 */
public class WinnerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    /**
     * The owner's list, held by reference; the owner appends to it and notifies the adapter.
     */
    private ArrayList<HashMap<String, String>> itemList;

    private WinnerListAdapter.OnLoadMoreListener onLoadMoreListener;
    /**
     * May be null; taps are then ignored.
     */
    private WinnerListAdapter.onSessionClick onSessionClick;

    // Pictures are decoded at this size (60dp square).
    private int image_size;

    /**
     * Set true when the last row binds and more rows are asked for; the owner sets it back.
     */
    public boolean loading_status = false;

    public void setOnLoadMoreListener(WinnerListAdapter.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onSetItemClickListener(WinnerListAdapter.onSessionClick onSessionClick){
        this.onSessionClick = onSessionClick;
    }

    public WinnerListAdapter(Context context, ArrayList<HashMap<String, String>> itemList){
        this.context = context;
        this.itemList = itemList;
        // 60dp in pixels, e.g. 90 at density 1.5.
        image_size = Math.round(60 * context.getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Type 1 gets the winner layout, and any other type the footer.
        if(viewType == 1){
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.winner_list_custom, parent, false));
        }else{
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        // Null only for the footer, whose holder type skips the branch below.
        HashMap<String, String> data = itemList.get(pos);

        if(holder instanceof ItemHolder){

            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.textView_winner_name.setText(data.get("winner_name"));
            itemHolder.textView_prize_title.setText(data.get("prize_title"));
            // The date string is shown exactly as received.
            itemHolder.textView_win_date.setText(data.get("date"));

            // Picasso refuses a blank path, so a row without a picture shows the placeholder.
            String image_url = data.get("prize_image");
            if(image_url == null || image_url.trim().isEmpty()){
                itemHolder.imageView_prize_image.setImageResource(R.drawable.image_placeholder);
            }else{
                // The picture is decoded at the image_size square and fitted inside it with its
                // aspect ratio kept; the placeholder shows while it loads.
                Picasso.get()
                        .load(image_url)
                        .resize(image_size, image_size)
                        .centerInside()
                        .placeholder(R.drawable.image_placeholder)
                        .into(itemHolder.imageView_prize_image);
            }
        }

        // Binding the last row asks for the next page once.
        if(pos >= getItemCount() -1 && !loading_status && onLoadMoreListener != null){
            // The footer counts as the last position too: with 6 entries, binding position 5
            // triggers the request once.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer row.
        return itemList.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Views of one winner row; the row itself takes the click.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView_prize_image;

        TextView textView_winner_name, textView_prize_title, textView_win_date;;

        ItemHolder(View view){
            super(view);
            imageView_prize_image = (ImageView) view.findViewById(R.id.imageView_prize_image);
            textView_winner_name = (TextView) view.findViewById(R.id.textView_winner_name);
            textView_prize_title = (TextView) view.findViewById(R.id.textView_prize_title);
            textView_win_date = (TextView) view.findViewById(R.id.textView_win_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onSessionClick != null){
                // The position can be -1 while the row is being removed, so the listener has to
                // check it.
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

    public interface OnLoadMoreListener {
        /**
         * Called on the UI thread from onBindViewHolder.
         */
        void ScrollMore();
    }

    public interface onSessionClick{

        void onItemClick(View view, int pos);
    }
}
