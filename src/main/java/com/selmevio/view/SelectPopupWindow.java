/*
 * A popup with a single select-all row whose selected state the owner sets through
 * setSelectAllChecked. A tap reads that state and calls onDeselectAll or onSelectAll.
 */
package com.selmevio.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.albeno.security.pro.selmevio.R;

/**
 * The file manager's select menu: one "select all" row, marked while everything is selected;
 * a tap selects all, or deselects all when it was marked.
 */
public class SelectPopupWindow extends PopupWindow implements View.OnClickListener {

    public SelectListener selectListener;
    private final View selectAllRow;

    public SelectPopupWindow(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background together with outside touch lets a tap outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        selectAllRow = content.findViewById(R.id.popup_select_all);
        selectAllRow.setOnClickListener(this);
    }

    public void setSelectAllChecked(boolean checked) {
        selectAllRow.setSelected(checked);
    }

    @Override
    public void onClick(View v) {
        if (selectListener == null) {
            return;
        }
        // The tap does not change the mark itself. The owner must call setSelectAllChecked after
        // acting, or the next tap repeats the same call.
        if (selectAllRow.isSelected()) {
            selectListener.onDeselectAll();
        } else {
            selectListener.onSelectAll();
        }
    }

    public interface SelectListener {
        void onSelectAll();

        void onDeselectAll();
    }
}
