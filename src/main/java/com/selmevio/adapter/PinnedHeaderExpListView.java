/*
 * Keeps a separate header view pinned over an expandable list, showing the group that owns the
 * first visible row. Each scroll event and each layout pass calls updatePinnedHeader with the
 * first visible flat position, which is mapped to a group, bound into the header by the adapter,
 * and turned into a vertical offset. When the last row of a group reaches the top, the header is
 * moved up so the next group's header row pushes it out. The adapter must be an
 * UninstallExpListAdapter, since setAdapter casts to it and the header code calls its
 * bindGroupHeader and getGroupCount.
 */
package com.selmevio.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PinnedHeaderExpListView extends ExpandableListView {

    private View pinnedHeader;

    private UninstallExpListAdapter adapter;

    /**
     * Y position handed to setY: zero while the header sits at the top, negative while the next
     * group's row pushes it up.
     */
    private int headerOffset = 0;
    private boolean pinnedVisible;
    private OnScrollListener scrollListener = null;

    public PinnedHeaderExpListView(Context context) {
        super(context);
        initScrollListener();
    }

    public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public PinnedHeaderExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    /**
     * Every constructor calls this, and the null check keeps it to one listener; a listener set
     * later through setOnScrollListener replaces it, and the header then stops following
     * scrolling.
     */
    private void initScrollListener() {
        if (scrollListener == null) {
            scrollListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    updatePinnedHeader(firstVisibleItem);
                }
            };
            setOnScrollListener(scrollListener);
        }
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type throws ClassCastException here.
        this.adapter = (UninstallExpListAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            // layout errors are ignored
        }
        // Refreshing after each layout keeps the header right for changes that come without
        // scrolling, such as a group expanding or collapsing.
        if (pinnedHeader != null) {
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public void updatePinnedHeader(int firstVisibleChildPosition) {
        // The flat index is turned into a packed position, and the group part of it picks the
        // group whose data the header shows.
        long flatFirstVisibleChildPosition = getExpandableListPosition(firstVisibleChildPosition);
        final int groupPosition = getPackedPositionGroup(flatFirstVisibleChildPosition);
        if (pinnedHeader == null) {
            return;
        }
        // A new listener is attached on every call, so a tap toggles whichever group the header
        // currently shows; expandGroup returns false for an already expanded group, which is then
        // collapsed.
        pinnedHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!expandGroup(groupPosition)) {
                    collapseGroup(groupPosition);
                }
            }
        });

        // Flat index of the next group's header row, or -1 when there is no next group.
        int nextChildPositionFlat = getFlatListPosition(getPackedPositionForGroup(groupPosition + 1));
        int groupCount = adapter.getGroupCount();
        int viewType;
        // Case -1 stops updating the header, case 1 pins it at the top, and case 2 means the first
        // visible row sits just before the next group's header. Example: with group 1's header at
        // flat index 8 and row 7 first visible, the case is 2.
        if (groupCount == 0 || firstVisibleChildPosition < 0) {
            viewType = -1;
        } else if (nextChildPositionFlat == -1
                || firstVisibleChildPosition != nextChildPositionFlat - 1) {
            viewType = 1;
        } else {
            viewType = 2;
        }
        switch (viewType) {
            case 1:
                adapter.bindGroupHeader(pinnedHeader, groupPosition);
                headerOffset = 0;
                pinnedVisible = true;
                break;
            case 2:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    headerOffset = 0;
                    pinnedVisible = true;
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = firstView.getHeight();
                headerHeight = pinnedHeader.getHeight();
                int top2 = 0;
                // Example: with the first row's bottom at 30 px and a 48 px header, top2 is -18,
                // so the header is drawn 18 px above the list top and its lower edge meets the
                // next header; at a bottom of 48 or more it stays at 0.
                if (bottom < headerHeight) {
                    top2 = bottom - headerHeight;
                }
                adapter.bindGroupHeader(pinnedHeader, groupPosition);
                if (pinnedHeader.getY() != top2) {
                    headerOffset = top2;
                }
                pinnedVisible = true;
                break;
            default:
                pinnedVisible = false;
                break;
        }
        // For case -1 the header is left where it was.
        if (pinnedVisible) {
            pinnedHeader.setY(headerOffset);
            pinnedHeader.invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
