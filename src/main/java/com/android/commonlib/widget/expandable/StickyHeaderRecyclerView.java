/*
 * Builds a grouped list inside a FrameLayout: an inner RecyclerView shows flat rows derived from
 * ExpandableGroup objects, and header holders added above it copy the current group's row. Groups
 * come from setItemList or from the callback in reloadData, and every swap and rebuild runs on the
 * main thread through runOnMain. refreshRows flattens the groups into rows plus two parallel index
 * lists, and RowAdapter serves those rows. bindRow routes each row to the matching holder type,
 * and updateStickyHeader, run after each rebuild and scroll, picks the header from the first
 * visible row.
 */
package com.android.commonlib.widget.expandable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.recycler.StableLinearLayoutManager;
import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An expandable list: each group row is followed, while the group is expanded, by its children.
 * The row view type is the item's getType(); the callback creates the holders and loads the
 * groups. With the sticky header on, a copy of the current group's row stays on top.
 */
public class StickyHeaderRecyclerView extends FrameLayout {

    public interface HeaderCallback {
        RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType);

        void onLoadItems(List<ExpandableGroup> out);
    }

    /** The inner list; getItemList() holds the flat rows, index 0 being the first group. */
    public static class ItemRecyclerView extends RecyclerView {
        /**
         * Filled only by refreshRows; the adapter's count and view types come from it, so it
         * changes in the same step as rowGroups and rowChildren.
         */
        private final List<RecyclerItem> itemList = new ArrayList<>();

        public ItemRecyclerView(Context context) {
            super(context);
        }

        public List<RecyclerItem> getItemList() {
            return itemList;
        }
    }

    /**
     * Bound to the main looper, so posted rebuilds run on the UI thread whatever thread asked for
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ItemRecyclerView recyclerView;
    private final RowAdapter adapter = new RowAdapter();
    /**
     * Replaced as a whole by setItemList and reloadData; null entries are allowed and get no row.
     */
    private List<ExpandableGroup> groups = new ArrayList<>();
    // For each row: the index of its group, and its index inside the group (-1 for a group row).
    private final List<Integer> rowGroups = new ArrayList<>();
    /**
     * Example: group 0 expanded with two children and group 1 collapsed give rows [g0, c0, c1,
     * g1], rowGroups [0, 0, 0, 1] and this list [-1, 0, 1, -1].
     */
    private final List<Integer> rowChildren = new ArrayList<>();
    /**
     * One header holder per group view type, created when first needed and kept as a child of this
     * layout; only the current one is visible.
     */
    private final SparseArray<RecyclerView.ViewHolder> headerHolders = new SparseArray<>();
    private HeaderCallback callback;
    private boolean useStickyHeader;

    public StickyHeaderRecyclerView(Context context) {
        this(context, null);
    }

    public StickyHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new ItemRecyclerView(context);
        // The stable manager logs an index error during layout instead of throwing it; the sticky
        // header relies on a LinearLayoutManager to find the first visible row.
        recyclerView.setLayoutManager(new StableLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                updateStickyHeader();
            }
        });
        // Added first, so header views added later are drawn above the list.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUseStickyHeader(boolean useStickyHeader) {
        this.useStickyHeader = useStickyHeader;
        // Turning it off leaves position at -1 in updateStickyHeader, which hides every header.
        updateStickyHeader();
    }

    /** Sets the callback; it does not load. */
    public void setCallback(HeaderCallback callback) {
        this.callback = callback;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // A manager that is not a LinearLayoutManager leaves the sticky header hidden.
        recyclerView.setLayoutManager(layoutManager);
    }

    public ItemRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Shows these groups (for example search results) instead of the loaded ones. */
    public void setItemList(List<? extends ExpandableGroup> list) {
        // Copied on the calling thread, so later adds or removes on the caller's list do not reach
        // the rows.
        final List<ExpandableGroup> newGroups = new ArrayList<>();
        if (list != null) {
            newGroups.addAll(list);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                groups = newGroups;
                refreshRows();
            }
        });
    }

    /** Rebuilds the list: the callback loads the groups on this thread, then they are shown. */
    public void reloadData() {
        final List<ExpandableGroup> newGroups = new ArrayList<>();
        if (callback != null) {
            // onLoadItems runs on the calling thread, which may be a worker thread; only the swap
            // and rebuild move to the main thread.
            callback.onLoadItems(newGroups);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                groups = newGroups;
                refreshRows();
            }
        });
    }

    /** Redraws the current groups, picking up changes to their children and states. */
    public void notifyDataChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Rows are rebuilt from the current groups, so expand flags and child lists edited
                // in place show up.
                refreshRows();
            }
        });
    }

    /** Removes a child row, and the child from its group. */
    public void removeItem(RecyclerItem item) {
        boolean removed = false;
        for (ExpandableGroup group : groups) {
            // remove uses the item's equals and stops at the first group that held it.
            List children = group == null ? null : group.getChildrenList();
            if (children != null && children.remove(item)) {
                removed = true;
                break;
            }
        }
        if (!removed) {
            // Otherwise the item is tried as a group; this edits groups on the calling thread
            // before the rebuild is sent to the main thread.
            groups.remove(item);
        }
        notifyDataChanged();
    }

    private void runOnMain(Runnable task) {
        // On the main thread the task runs at once; otherwise it is queued, and queued tasks keep
        // the order in which they were sent.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private void refreshRows() {
        List<RecyclerItem> rows = recyclerView.getItemList();
        rows.clear();
        rowGroups.clear();
        rowChildren.clear();
        // g also counts null groups, so rowGroups always indexes into groups even after skipped
        // entries.
        for (int g = 0; g < groups.size(); g++) {
            ExpandableGroup group = groups.get(g);
            if (group == null) {
                continue;
            }
            rows.add(group);
            rowGroups.add(g);
            rowChildren.add(-1);
            // A collapsed group, or one without a child list, adds only its own row.
            List children = group.isExpand() ? group.getChildrenList() : null;
            if (children == null) {
                continue;
            }
            for (int c = 0; c < children.size(); c++) {
                // Children are cast, so each child object must implement RecyclerItem or a
                // ClassCastException is thrown here.
                rows.add((RecyclerItem) children.get(c));
                rowGroups.add(g);
                rowChildren.add(c);
            }
        }
        // A full notify is used because rows can move anywhere; the header then follows the new
        // first row.
        adapter.notifyDataSetChanged();
        updateStickyHeader();
    }

    private RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = callback == null ? null
                : callback.onCreateViewHolder(getContext(), parent, viewType);
        // A type the callback does not know gets an empty row.
        return holder != null ? holder : new RecyclerView.ViewHolder(new View(getContext())) {
        };
    }

    private void bindRow(RecyclerView.ViewHolder holder, int position) {
        RecyclerItem item = recyclerView.getItemList().get(position);
        // The parallel lists give the group and child index without searching; a negative child
        // index marks a group row.
        int groupIndex = rowGroups.get(position);
        int childIndex = rowChildren.get(position);
        ExpandableGroup group = groups.get(groupIndex);
        // A group row goes to a GroupViewHolder, and a child row that is an ExpandableChild goes
        // to a ChildViewHolder. Anything else falls back to BaseViewHolder.bind with the raw item,
        // and other holders are left unbound.
        if (childIndex < 0 && holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bindGroup(group, groupIndex);
        } else if (holder instanceof ChildViewHolder && item instanceof ExpandableChild) {
            ((ChildViewHolder) holder).bindChild(group, (ExpandableChild) item, groupIndex, childIndex);
        } else if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind(item);
        }
    }

    /** Shows the row of the group the first visible row belongs to, unless that row is at the top. */
    private void updateStickyHeader() {
        int position = -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (useStickyHeader && layoutManager instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition gives -1 when there are no rows.
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        RecyclerView.ViewHolder shown = null;
        // The bound check also covers a layout that still shows positions from before the last
        // rebuild.
        if (position >= 0 && position < rowGroups.size()) {
            View first = layoutManager.findViewByPosition(position);
            // No copy is shown while the first row is a group row whose top is still on screen.
            // Once that row starts to scroll off, or a child row comes first, its group's header
            // shows. With rows [g0, c0, c1, g1], c0 first shows g0's header.
            boolean groupRowOnTop = rowChildren.get(position) < 0 && first != null && first.getTop() >= 0;
            if (!groupRowOnTop) {
                int groupIndex = rowGroups.get(position);
                ExpandableGroup group = groups.get(groupIndex);
                int type = group.getType();
                // Holders are cached by view type, so groups of one type share one header view,
                // rebound each time.
                shown = headerHolders.get(type);
                if (shown == null) {
                    shown = createHolder(this, type);
                    headerHolders.put(type, shown);
                    // Added to this FrameLayout after the list, at full width and its natural
                    // height, at the top.
                    addView(shown.itemView, new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                if (shown instanceof GroupViewHolder) {
                    ((GroupViewHolder) shown).bindGroup(group, groupIndex);
                }
            }
        }
        // Every header except the chosen one is hidden, and all of them are hidden when none is
        // chosen.
        for (int i = 0; i < headerHolders.size(); i++) {
            RecyclerView.ViewHolder holder = headerHolders.valueAt(i);
            holder.itemView.setVisibility(holder == shown ? View.VISIBLE : View.GONE);
        }
    }

    private final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The adapter reads the inner view's flat list, which refreshRows keeps in step with
            // rowGroups and rowChildren.
            return recyclerView.getItemList().size();
        }

        @Override
        public int getItemViewType(int position) {
            return recyclerView.getItemList().get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow(holder, position);
        }
    }
}
