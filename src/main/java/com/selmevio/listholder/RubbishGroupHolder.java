/*
 * Binds a group header of the file list: the total size of its files, the file count, and a check
 * icon that reflects the group's check state. Taps on the check icon go to a GroupClickListener.
 * The holder stores the bound group, so the click handler reports the group bound last.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;

import java.util.List;
import java.util.Locale;

public final class RubbishGroupHolder extends GroupViewHolder implements View
        .OnClickListener {


    private TextView titleView;
    private TextView countView;
    private ImageView checkView;
    private RelativeLayout rootView;
    /**
     * Last group bound; it is null before the first bind, and clicks are dropped until then.
     */
    private ListGroupItemForRubbish group;
    private GroupClickListener listener;
    private Context context;

    public interface GroupClickListener {
        void onGroupClick(ListGroupItemForRubbish group);
    }


    public RubbishGroupHolder(Context context, View view, GroupClickListener group) {
        super(context, view);
        this.context = context;
        this.listener = group;
        if (view != null) {
            titleView = view.findViewById(R.id.item_layout_uninstall_group_tv);
            countView = view.findViewById(R.id.item_layout_uninstall_group_des);
            checkView = view.findViewById(R.id.item_layout_uninstall_group_iv);
            checkView.setOnClickListener(this);

            rootView = view.findViewById(R.id.item_layout_uninstall_root);
            rootView.setOnClickListener(this);
        }
    }


    @Override
    public void bindGroup(ExpandableGroup expandableGroup,
            int position) {
        // Any other group type leaves the header as it was.
        if (expandableGroup == null || (!(expandableGroup instanceof ListGroupItemForRubbish))) {
            return;
        }

        this.group = (ListGroupItemForRubbish) expandableGroup;


        if (titleView != null && group!= null) {
            // Sums the children's sizes, so an empty list shows a formatted zero. For example,
            // files of 1000, 2000 and 3000 bytes give 6000, which is then formatted by
            // SizeFormatter.
            long totalSize = 0;
            List<FileItem> items = group.getChildrenList();
            for (FileItem item : items) {
                totalSize += item.size;
            }
            titleView.setText(SizeFormatter.formatSize(totalSize, false));
        }

        // The child count is turned into a string and passed as the argument of string_n_files.
        countView.setText(String.format(Locale.US,
                context.getResources()
                                                          .getString(R.string.string_n_files),
                ""+group.getChildrenList().size()));

        // 101 shows the unselected icon, 102 the selected one and 103 the partly checked one;
        // other values keep the icon from the previous bind. Unlike the child rows, the header
        // background is not changed.
        switch (group.checkState){
            case 101:
                checkView.setImageResource(R.drawable.ic_appmanager_unselected);
                break;
            case 102:
                checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
                break;
            case 103:
                checkView.setImageResource(R.drawable.rubblish_list_item_partly_check);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Only a click on the check icon reaches the listener; a click on the root is received but
        // reports nothing.
        if(v.getId()== R.id.item_layout_uninstall_group_iv) {
            if (group != null && listener != null) {
                listener.onGroupClick(group);
            }
        }
        if(v.getId()== R.id.item_layout_uninstall_group_iv) {
        }
    }
}
