/*
 * Binds a group header of the expandable junk list. The title shows the total size of the group's
 * FileItem children, the count line shows how many children it has, and the icon reflects the
 * group's check state. Tapping the icon sends the bound group to a GroupClickListener.
 */
package com.selmevio.rubbish;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;

public final class RubbishGroupHolder extends GroupViewHolder implements View.OnClickListener {
    private TextView titleView;
    private TextView countView;
    private ImageView iconView;
    private GroupClickListener listener;
    private RelativeLayout rootLayout;

    public interface GroupClickListener{
        void onGroupIconClicked( ListGroupItemForRubbish itemForRubbish);
    }
    private Context context;
    /**
     * Group from the latest bindGroup; it is null before the first bind, so onClick ignores icon
     * taps until then.
     */
    private ListGroupItemForRubbish group;
    public RubbishGroupHolder(Context context, View itemView, GroupClickListener listener) {
        super(context, itemView);
        this.context = context;
        this.listener = listener;
        if (itemView != null) {
            titleView = itemView.findViewById(R.id.item_layout_uninstall_group_tv);
            countView = itemView.findViewById(R.id.item_layout_uninstall_group_des);
            iconView = itemView.findViewById(R.id.item_layout_uninstall_group_iv);
            iconView.setOnClickListener(this);
            rootLayout = itemView.findViewById(R.id.item_layout_uninstall_root);
            rootLayout.setOnClickListener(this);
        }
    }

    @Override
    public final void bindGroup(ExpandableGroup group, int position) {
        if (group == null || !(group instanceof ListGroupItemForRubbish)) { return; }

        this.group = (ListGroupItemForRubbish) group;

        ListGroupItemForRubbish g = this.group;
        if (titleView != null && g != null) {
            // Child sizes are summed as a long; for example, children of 300 and 0 give 300, and
            // an empty child list gives 0.
            long size = 0;
            for (FileItem item : g.getChildrenList()) {
                size += item.size;
            }
            titleView.setText(SizeFormatter.formatSize(size, false));
            // A zero total, including a group with no children, hides the check icon so it cannot
            // be tapped; any other total makes it visible again, which a recycled holder needs.
            if (size == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
        }

        // Count text is the child count, a space, then the junk_apk string; for example, 3
        // children give "3 " followed by that string.
        countView.setText(
                g.getChildrenList().size() + " " + context.getResources().getString(R.string.junk_apk));

        // Same three states as the child rows; an unknown value leaves the previous image.
        switch (this.group.checkState) {
            case 101:
                iconView.setImageResource(R.drawable.ic_appmanager_unselected);
                break;
            case 102:
                iconView.setImageResource(
                        com.selritec.cache.R.drawable.rubblish_list_item_selected);
                break;
            case 103:
                iconView.setImageResource(
                        R.drawable.rubblish_list_item_partly_check);
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        // Root layout clicks also arrive here, but only the icon id calls the listener, so taps
        // elsewhere on the header do nothing in this holder.
        if (view.getId() == R.id.item_layout_uninstall_group_iv && group != null && listener != null) {
            listener.onGroupIconClicked(group);
        }
    }
}
