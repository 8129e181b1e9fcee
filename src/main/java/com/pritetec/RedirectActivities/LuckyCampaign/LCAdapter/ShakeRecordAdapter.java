/*
 * Shows a campaign's shake records as rows of two texts, with a null entry in the list shown as a
 * progress-bar footer. Binding the last position requests the next page through
 * OnLoadMoreListener, and does so only once until the owner clears loading_status. Rows have no
 * click handling, so this adapter has no item listener.
 */
package com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritetec.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for a campaign's shake records, one map (shake_results, date) per row. A null entry in
 * srList is a loading footer row.
 */
public class ShakeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    /**
     * The owner's list, which is read but never changed here; the owner notifies the adapter after
     * adding pages or the footer.
     */
    private ArrayList<HashMap<String, String>> srList;

    private ShakeRecordAdapter.OnLoadMoreListener onLoadMoreListener;

    /**
     * Set true when the last row binds and more rows are asked for; the owner sets it back.
     */
    public boolean loading_status = false;

    public void setOnLoadMoreListener(ShakeRecordAdapter.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public ShakeRecordAdapter(Context context, ArrayList<HashMap<String, String>> srList){
        this.context = context;
        this.srList = srList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 1 is a record row, and any other type is the footer.
        if(viewType == 1){
            return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.shake_record_custom, parent, false));
        }else{
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

        HashMap<String, String> data = srList.get(pos);

        if(holder instanceof RecordHolder){

            RecordHolder recordHolder = (RecordHolder) holder;

            // A missing key passes null to setText, which leaves the text empty.
            recordHolder.textView_shake_result.setText(data.get("shake_results"));
            recordHolder.textView_shake_date.setText(data.get("date"));
        }

        // Binding the last row asks for the next page once.
        if(pos >= getItemCount() -1 && !loading_status && onLoadMoreListener != null){
            // With 5 entries, binding position 4 calls ScrollMore; later binds skip it while the
            // flag stays true.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer.
        return srList.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return srList.size();
    }

    class RecordHolder extends RecyclerView.ViewHolder{

        TextView textView_shake_result, textView_shake_date;

        RecordHolder(View view){
            super(view);
            textView_shake_result = (TextView) view.findViewById(R.id.textView_shake_result);
            textView_shake_date = (TextView) view.findViewById(R.id.textView_shake_date);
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
         * Called from onBindViewHolder on the UI thread.
         */
        void ScrollMore();
    }
}
