/*
 * Feeds a RecyclerView from a list of RecyclerItem objects, each of which names its own row type
 * number. getItemViewType hands that number to onCreateViewHolder, which uses it twice, first to
 * inflate a layout and then to pick the holder class wrapping it, and onBindViewHolder passes the
 * item at the position to that holder's bind. The items list is the one the caller passed in and
 * is public, so whoever changes it must also call the matching notify method, as removeItem does.
 * Every item's type must be one of the numbers handled in both switches of onCreateViewHolder.
 */
package com.selmevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.selmevio.holder.AdCardHolder;
import com.selmevio.holder.AppCleanerItemViewHolder;
import com.selmevio.holder.AppCleanerListViewHolder;
import com.selmevio.holder.AppItemHolder;
import com.selmevio.holder.BasicItemHolder;
import com.selmevio.holder.BigFilesCardHolder;
import com.selmevio.holder.CleanCardHolder;
import com.selmevio.holder.SelmeVioItemHolder;
import com.selmevio.holder.SelmeVioItemHolder2;
import com.selmevio.holder.DuplicateFilesHolder;
import com.selmevio.holder.DuplicateFilesViewHolder;
import com.selmevio.holder.FacebookFilesViewHolder;
import com.selmevio.holder.HorizontalItemViewHolder;
import com.selmevio.holder.JunkScanCardHolder;
import com.selmevio.holder.NotificationCleanHolder;
import com.selmevio.holder.StorageHeaderViewHolder;
import com.selmevio.holder.UnusedAppsItemHolder;
import com.selmevio.holder.VideoItemHolder;
import com.albeno.security.pro.selmevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row layout and holder are chosen from each item's getType(). Every holder created here must
 * be a BaseViewHolder, because onBindViewHolder casts to it.
 */
public final class SelmeVioAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * The empty list is replaced by the constructor argument, so the adapter reads and removes
     * from the caller's own list.
     */
    public List<RecyclerItem> items = new ArrayList<RecyclerItem>();
    /**
     * Overwritten on each onBindViewHolder call with the holder just bound.
     */
    private BaseViewHolder currentHolder;

    public SelmeVioAdapter(Context c, List<RecyclerItem> l) {
        context = c;
        items = l;
    }

    /**
     * The row is removed from the shared list first and only then reported, so the RecyclerView
     * sees the new count when it animates just this row out instead of rebinding every row. The
     * position must be in range or List.remove throws.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context c = this.context;
        View v = null;
        // Several types share one layout: 1, 2, 4, 5, 6, 7, 9 and 11 all use
        // layout_dc_horizontal_item, and 51, 52, 53 and 55 share the app cleaner layout. The
        // holder class picked in the next switch gives each type its own behaviour on top of it.
        switch (viewType) {
            case 1:
            case 2:
                v = LayoutInflater.from(c).inflate(R.layout
                        .layout_dc_horizontal_item, viewGroup, false);
                break;
            case 4:
            case 5:
            case 7:
            case 9:
            case 11:
                v = LayoutInflater.from(c).inflate(R.layout
                        .layout_dc_horizontal_item, viewGroup, false);
                break;
            case 12:
                v = LayoutInflater.from(c).inflate(R.layout.layout_dc_lri_item,
                        viewGroup, false);
                break;
            case 6:
                v = LayoutInflater.from(c).inflate(R.layout
                        .layout_dc_horizontal_item, viewGroup, false);
                break;
            case 8:
                v = LayoutInflater.from(c).inflate(R.layout.layout_dc_junk_item,
                        viewGroup, false);
                break;
            case 10:
                v = LayoutInflater.from(c).inflate(R.layout.layout_dc_header_item,
                        viewGroup, false);
                break;
            case 51:
            case 52:
            case 53:
            case 55:
                v = LayoutInflater.from(c).inflate(R.layout.layout_dc_app_cleaner_item,viewGroup,false);
                break;
            case 100:
                v = LayoutInflater.from(c).inflate(R.layout.layout_dc_item_apk_item, viewGroup, false);
                break;
            case 201:
                v = LayoutInflater.from(c).inflate(R.layout.layout_dc_gap_item, viewGroup, false);
                break;
            case 54:
                v= LayoutInflater.from(c).inflate(R.layout.layout_deep_clean_item_ad, viewGroup, false);
                break;

        }
        // This switch has to cover the same numbers as the layout switch above, because each
        // holder is built around the view v inflated there; a number handled only here would get a
        // null view.
        switch (viewType) {
            case 1:
                // Example: types 1 and 2 inflate the same horizontal layout but get different
                // holders, BasicItemHolder and UnusedAppsItemHolder.
                return new BasicItemHolder(c, v);
            case 2:
                return new UnusedAppsItemHolder(c, v);
            case 5:
                return new SelmeVioItemHolder(c, v);
            case 4:
                return new BigFilesCardHolder(c, v);
            case 6:
                return new HorizontalItemViewHolder(c, v);
            case 7:
                return new VideoItemHolder(c, v);
            case 9:
                return new SelmeVioItemHolder2(c, v);
            case 10:
                return new StorageHeaderViewHolder(c, v);
            case 11:
                return new DuplicateFilesViewHolder(c, v);
            case 12:
                return new DuplicateFilesHolder(c, v);
            case 8:
                return new JunkScanCardHolder(c, v);
            case 100:
                return new AppItemHolder(c, v);
            case 201:
                return new CleanCardHolder(c, v);
            case 51:
                return new AppCleanerItemViewHolder(c,v);
            case 52:
                return new FacebookFilesViewHolder(c,v);
            case 53:
                return new AppCleanerListViewHolder(c,v);
            case 54:
                return new AdCardHolder(c,v);
            case 55:
                return new NotificationCleanHolder(c,v);
            default:
                return null;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A missing holder or a null entry in the list returns without binding, so the row keeps
        // whatever content its holder last showed.
        if (holder == null) {
            return;
        }
        RecyclerItem recyclerItem = this.items.get(position);
        if(recyclerItem==null){
            return;
        }
        currentHolder = (BaseViewHolder) holder;
        // The holder's bind decides what the row shows; the adapter passes only the item.
        currentHolder.bind(recyclerItem);
    }



    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The number returned here is the viewType that onCreateViewHolder receives. Example: an
        // item whose getType is 8 gets layout_dc_junk_item and a JunkScanCardHolder.
        return items.get(position).getType();
    }
}
