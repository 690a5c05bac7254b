/*
 * A sort popup with an extra help row. A tap on that row is forwarded only when the sort listener
 * also implements SortPopupListener; the sort rows behave as in the parent.
 */
package com.selmevio.view;

import android.view.View;

import com.albeno.security.pro.selmevio.R;

/**
 * The "more" menu of the duplicate and image lists: the four sort rows of the sort menu and a
 * row that explains the order. The sort rows call the listener as in SortPopupWindow.
 */
public class MorePopup extends SortPopupWindow {

    public MorePopup(View content) {
        super(content);
        View help = content.findViewById(R.id.popup_more_help);
        if (help != null) {
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sortListener is read at tap time, so it may be set after construction. A
                    // plain SortListener ignores the help tap.
                    if (sortListener instanceof SortPopupListener) {
                        ((SortPopupListener) sortListener).showSortHelp();
                    }
                }
            });
        }
    }

    public interface SortPopupListener extends SortPopupWindow.SortListener {
        void showSortHelp();
    }
}
