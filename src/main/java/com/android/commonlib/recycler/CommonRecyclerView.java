/*
 * RecyclerView that owns a private adapter over an item list filled by a Callback. loadData clears
 * the list and lets the callback append rows. On the first call it attaches the adapter, and later
 * calls only notify it; notifyDataChanged just redraws the current list. The adapter uses each
 * item's type as the view type, asks the callback for a holder per type and binds BaseViewHolders
 * with their item.
 */
package com.android.commonlib.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.commonlib.recycler.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with its own adapter: the callback fills the items and creates the holders,
 * the row view type is the item's getType() and each BaseViewHolder is bound with its item.
 */
public class CommonRecyclerView extends RecyclerView {

    public interface Callback {
        void fillItems(List<RecyclerItem> out);

        RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);
    }

    /**
     * The adapter reads this list directly, so a change to it shows only after a notify or
     * setAdapter.
     */
    private final List<RecyclerItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private Callback callback;

    public CommonRecyclerView(Context context) {
        super(context);
    }

    public CommonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Asks the callback for the items again and shows them. */
    public void loadData() {
        // Cleared before the callback runs, so the callback always appends to an empty list; with
        // no callback the list stays empty.
        items.clear();
        if (callback != null) {
            callback.fillItems(items);
        }
        // setAdapter runs only while another adapter or none is set; after that,
        // notifyDataSetChanged is enough to redraw.
        if (getAdapter() != adapter) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    private final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With no callback set, every row gets the empty placeholder view.
            RecyclerView.ViewHolder holder = callback == null ? null
                    : callback.createViewHolder(getContext(), parent, viewType);
            // A type the callback does not know gets an empty row.
            return holder != null ? holder : new RecyclerView.ViewHolder(new View(getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders that do not extend BaseViewHolder are never bound, so they show whatever
            // createViewHolder gave them.
            if (holder instanceof BaseViewHolder) {
                ((BaseViewHolder) holder).bind(items.get(position));
            }
        }
    }
}
