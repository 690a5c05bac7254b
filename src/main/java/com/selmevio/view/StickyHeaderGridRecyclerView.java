/*
 * Replaces the parent's layout with a five-column grid. Its span lookup gives each ExpandableChild
 * one cell and every other item a full line.
 */
package com.selmevio.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableChild;

/**
 * The expandable list as a grid of five columns: the children fill one cell each, group rows and
 * the footer take a whole line.
 */
public class StickyHeaderGridRecyclerView extends StickyHeaderRecyclerView {
    private static final int COLUMNS = 5;

    public StickyHeaderGridRecyclerView(Context context) {
        this(context, null);
    }

    public StickyHeaderGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GridLayoutManager layoutManager = new GridLayoutManager(context, COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looks the position up in the item list on each call. A group with seven children
                // lays out as the group line, a row of five and a row of two.
                return getRecyclerView().getItemList().get(position) instanceof ExpandableChild ? 1 : COLUMNS;
            }
        });
        setLayoutManager(layoutManager);
    }
}
