/*
 * A popup whose four rows map to sort codes. setSortEnabled hides rows, setSelectedSort marks
 * exactly one row, and a tap marks the tapped row before calling the matching SortListener method.
 * Rows missing from the layout are null, and every helper skips them.
 */
package com.selmevio.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.albeno.security.pro.selmevio.R;

/**
 * The sort menu of the file and app lists: one row per sort code (0 newest first, 4 oldest first,
 * 1 largest first, 2 by name); the selected code is marked and a tap on a row calls its method.
 */
public class SortPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Public and read on each tap; MorePopup also reads it for its help row.
     */
    public SortListener sortListener;

    private final View newestRow;
    private final View oldestRow;
    private final View largestRow;
    private final View nameRow;

    public SortPopupWindow(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        newestRow = initRow(content, R.id.popup_sort_newest);
        oldestRow = initRow(content, R.id.popup_sort_oldest);
        largestRow = initRow(content, R.id.popup_sort_largest);
        nameRow = initRow(content, R.id.popup_sort_name);
    }

    /**
     * findViewById returns null when the layout lacks the id; such a row gets no click listener
     * and stays null.
     */
    private View initRow(View content, int id) {
        View row = content.findViewById(id);
        if (row != null) {
            row.setOnClickListener(this);
        }
        return row;
    }

    /** Shows or hides the rows of codes 1 (largest), 2 (name) and 4 (oldest); 0 is always shown. */
    public void setSortEnabled(boolean sizeRow, boolean nameRow, boolean oldestRow) {
        setRowVisible(largestRow, sizeRow);
        setRowVisible(this.nameRow, nameRow);
        setRowVisible(this.oldestRow, oldestRow);
    }

    /**
     * Any code other than 0, 1, 2 and 4 leaves every row unmarked.
     */
    public void setSelectedSort(int code) {
        setRowSelected(newestRow, code == 0);
        setRowSelected(largestRow, code == 1);
        setRowSelected(nameRow, code == 2);
        setRowSelected(oldestRow, code == 4);
    }

    private static void setRowVisible(View row, boolean visible) {
        if (row != null) {
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setRowSelected(View row, boolean selected) {
        if (row != null) {
            row.setSelected(selected);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view that is not the oldest, largest or name row counts as code 0, so the newest row
        // is matched by elimination. A tap on the oldest row gives 4, marks only that row and
        // calls onSortByDateAsc.
        int code = v == oldestRow ? 4 : v == largestRow ? 1 : v == nameRow ? 2 : 0;
        // The mark changes even when no listener is attached.
        setSelectedSort(code);
        if (sortListener == null) {
            return;
        }
        switch (code) {
            case 4:
                sortListener.onSortByDateAsc();
                break;
            case 1:
                sortListener.onSortBySize();
                break;
            case 2:
                sortListener.onSortByName();
                break;
            default:
                sortListener.onSortByDateDesc();
                break;
        }
    }

    public interface SortListener {
        void onSortByDateDesc();

        void onSortBySize();

        void onSortByName();

        void onSortByDateAsc();
    }
}
