/*
 * Pins a copy of the current group's header over an always-expanded ExpandableListView.
 * setAdapters installs both adapters and expands every group, again after each data change. Every
 * scroll, layout or refresh runs updateHeader. It asks the HeaderAdapter for the header of the
 * first visible row's group, measures and lays that header out by hand, and computes how far the
 * next group's row pushes it up. dispatchDraw paints it over the children, and dispatchTouchEvent
 * claims gestures that start on it so taps reach its clickable views.
 */
package com.android.commonlib.widget.expandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups stay expanded and whose top shows the header of the group
 * the first visible row belongs to. The header is drawn over the list; a tap on it clicks the
 * clickable view under the finger (for example the group's check box).
 */
public class StickyHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface HeaderAdapter {
        View getHeaderView(int group, View convertView, ViewGroup parent);

        void updateHeader(View header, int group);
    }

    private HeaderAdapter headerAdapter;
    /**
     * Detached view reused as convertView on each update; it is never added as a child, so it is
     * measured, laid out and drawn by hand.
     */
    private View header;
    private boolean headerVisible;
    /**
     * Zero or negative: the number of pixels the header is shifted up while the next group's row
     * pushes it.
     */
    private int headerOffset;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean headerTouched;

    public StickyHeaderExpandableListView(Context context) {
        super(context);
        // The list listens to its own scrolling; a later setOnScrollListener call replaces this
        // listener, and the header then stops following scrolls.
        setOnScrollListener(this);
    }

    public StickyHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setAdapters(ExpandableListAdapter adapter, HeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        // Dropped so that a view built by the previous HeaderAdapter is not handed to the new one
        // as convertView.
        header = null;
        setAdapter(adapter);
        // Each call registers another observer on the given adapter; the work is posted so it runs
        // after the list has handled the change itself.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        expandGroups();
                        refreshHeaders();
                    }
                });
            }
        });
        expandGroups();
        refreshHeaders();
    }

    /** Redraws the pinned header from the first visible group. */
    public void refreshHeaders() {
        updateHeader(getFirstVisiblePosition());
    }

    private void expandGroups() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // The adapter check covers the case of no adapter set; groups that are already expanded
        // are skipped.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            if (!isGroupExpanded(i)) {
                expandGroup(i);
            }
        }
    }

    private void updateHeader(int firstVisible) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // A negative position, as on an empty list, gives group -1 and hides the header.
        int group = firstVisible < 0 ? -1 : getPackedPositionGroup(getExpandableListPosition(firstVisible));
        // The header is also hidden while the view has no width; onLayout calls this again once it
        // has one.
        if (headerAdapter == null || adapter == null || group < 0 || group >= adapter.getGroupCount()
                || getWidth() == 0) {
            headerVisible = false;
            invalidate();
            return;
        }
        header = headerAdapter.getHeaderView(group, header, this);
        headerAdapter.updateHeader(header, group);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Width is forced to the list's inner width; a positive layout height is used exactly,
        // otherwise the header takes its natural height.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        // The next group's row pushes the header up as it reaches the top.
        headerOffset = 0;
        int nextGroupRow = getFlatListPosition(getPackedPositionForGroup(group + 1));
        View first = getChildAt(0);
        // Example: the header is 60 px high, the next group's row is second on screen, and the
        // first row's bottom is at 40, so headerOffset is 40 - 60 = -20 and the header is drawn 20
        // px above the top.
        if (nextGroupRow == firstVisible + 1 && first != null && first.getBottom() < header.getMeasuredHeight()) {
            headerOffset = first.getBottom() - header.getMeasuredHeight();
        }
        headerVisible = true;
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader(firstVisibleItem);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the children are placed, so child positions and the width are current.
        updateHeader(getFirstVisiblePosition());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the header covers the rows beneath it, moved by the left
        // padding and the push-up offset.
        super.dispatchDraw(canvas);
        if (headerVisible && header != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            header.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The header band reaches from the top down to headerOffset plus its height, so a
            // pushed-up header catches a smaller band.
            headerTouched = headerVisible && header != null
                    && ev.getY() < headerOffset + header.getMeasuredHeight();
        }
        // Gestures that began elsewhere go to the list as usual; those that began on the header
        // are all consumed and never scroll the list.
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are made relative to the header by undoing the padding and offset
            // used when drawing.
            View target = findClickable(header, (int) ev.getX() - getPaddingLeft(), (int) ev.getY() - headerOffset);
            if (target != null) {
                target.performClick();
                // Refreshed because the click may have changed the group state the header shows,
                // such as a check box.
                refreshHeaders();
            }
        }
        return true;
    }

    /**
     * Searches children from last to first, the order in which later-drawn views lie on top, and
     * descends into visible children that contain the point. The deepest clickable view wins, then
     * the view itself if it is clickable, else null.
     */
    private static View findClickable(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    // Translates the point into the child's own frame: x 100 with a child left of
                    // 80 becomes 20.
                    View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return view.isClickable() ? view : null;
    }
}
