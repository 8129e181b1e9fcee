package com.pritetec;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Records each insert a list's adapter announces past its own end, where no row can be. */
public final class RowInserts extends RecyclerView.AdapterDataObserver {
    private final RecyclerView.Adapter<?> adapter;
    public final List<Integer> pastTheEnd = new ArrayList<>();

    private RowInserts(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public static RowInserts watch(RecyclerView list) {
        RowInserts inserts = new RowInserts(list.getAdapter());
        list.getAdapter().registerAdapterDataObserver(inserts);
        return inserts;
    }

    @Override
    public void onItemRangeInserted(int start, int count) {
        if (start + count > adapter.getItemCount()) pastTheEnd.add(start);
    }
}
