/*
 * Binds a list of string maps to rows of the plain_row_custom layout, one row per map, putting the
 * "title" and "description" values into the row's two text views. The adapter keeps the caller's
 * list object rather than a copy, so the owner fills or clears that same list and then calls
 * notifyDataSetChanged for the rows to follow.
 */
package com.pritetec.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritetec.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for a plain list, one map per row with the keys "title" and "description".
 */
public class PlainListAdapter extends RecyclerView.Adapter<PlainListAdapter.RowHolder> {

    private Context context;
    /**
     * Same list object the owner changes; getItemCount and onBindViewHolder read it at the time
     * they are called.
     */
    private ArrayList<HashMap<String, String>> plainList;

    public PlainListAdapter(Context context, ArrayList<HashMap<String, String>> plainList) {
        this.context = context;
        this.plainList = plainList;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.plain_row_custom, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int pos) {
        HashMap<String, String> data = plainList.get(pos);
        holder.textView_row_title.setText(data.get("title"));
        holder.textView_row_description.setText(data.get("description"));
    }

    @Override
    public int getItemCount() {
        return plainList.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {

        TextView textView_row_title, textView_row_description;

        RowHolder(View view) {
            super(view);
            textView_row_title = (TextView) view.findViewById(R.id.textView_row_title);
            textView_row_description = (TextView) view.findViewById(R.id.textView_row_description);
        }
    }
}
