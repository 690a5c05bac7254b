/*
 * Shows the header of one preview group in an expandable list: the folder name between slashes,
 * the child count with a resource text, the summed size of the children, a check image and an
 * expand arrow. bindGroup reads all of these from the PreviewGroup's fileItem and its children.
 * updateGroupCheck stores the derived state in the PreviewGroup itself rather than in the file
 * item. Check-image clicks go to onGroupCheckClick and other clicks go to onGroupRowClick, each
 * with the last bound group.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.selmevio.model.PreviewGroup;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

import java.util.Locale;

public final class RubbishGroupHolder2 extends GroupViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private RubbishGroupListener listener;

    private ImageView arrowView;
    private ImageView checkView;
    private TextView titleView;
    private TextView countView;
    private TextView sizeView;

    private FileItem item;//the item of this data.
    /**
     * The last bound group, passed to the listener and updated by updateGroupCheck.
     */
    PreviewGroup group;

    @Override
    public void bindGroup(ExpandableGroup data, int pos) {

        group = (PreviewGroup) data;

        if (group == null)
            return;

        item = group.fileItem;

        if (item == null)
            return;

        String title = item.name;
        if (titleView != null) {
            // A name of DCIM is shown as "/DCIM/".
            titleView.setText("/" + title + "/");
        }

        if (item != null && item.children != null && countView != null) {

            // Joins the child count and the resource text with one space; 12 children give "12 "
            // followed by that text.
            String textContent = String.format(Locale.US, "%1$s %2$s",
                    item.children.size(),
                    context.getResources().getString(R.string.rubbish_clean_advice_no_picture_content));

            countView.setText(textContent);
        }

        // Sizes are summed per child, so children of 100 and 250 bytes show 350 bytes. With no
        // children the size text is left from the previous bind.
        if (item != null && sizeView != null && item.children != null && item.children.size() > 0) {
            // The total is the sum of the files' sizes.
            long size = 0;
            for (FileItem child : item.children) {
                size += child.size;
            }
            sizeView.setText(SizeFormatter.formatSize(size, false));
        }

        updateGroupCheck();

        if (group != null) {
            // The arrow follows the group's expanded flag: up while expanded, down while
            // collapsed.
            int arrowId = group.isExpand() ? (R.drawable.rubblish_list_item_arrow_up) : (R.drawable.rubblish_list_item_arrow_down);

            if (arrowView != null)
                arrowView.setImageResource(arrowId);
        }

    }

    public RubbishGroupHolder2(Context context, View itemView, RubbishGroupListener listener) {
        super(context, itemView);

        this.listener = listener;

        TextView titleTextView = itemView.findViewById(R.id.item_layout_lri_group_title);
        this.titleView = titleTextView;

        ImageView checkImageView = itemView.findViewById(R.id.item_layout_lri_group_checkbox);
        this.checkView = checkImageView;

        ImageView arrowImageView = itemView.findViewById(R.id.item_layout_lri_group_arrow);
        this.arrowView = arrowImageView;

        TextView countTextView = itemView.findViewById(R.id.item_layout_lri_group_count);
        this.countView = countTextView;

        TextView sizeTextView = itemView.findViewById(R.id.item_layout_lri_group_size);
        this.sizeView = sizeTextView;

        this.checkView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

    }

    /**
     * All children at 102 gives 102, none gives 101, and any other count gives 103; for example 2
     * of 5 gives 103. An empty child list counts as all selected. Unlike the duplicate header,
     * this sets no background and shows no toast.
     */
    private void updateGroupCheck() {

        if (item == null || checkView == null || item.children == null)
            return;

        int childSelected = 0;
        // The loop variable shadows the field item, so here item is a child.
        for (FileItem item : item.children) {
            if (item.checkState == 102) {
                childSelected = childSelected + 1;
            }
        }

        if (childSelected == item.children.size()) {

            group.checkState = 102;
            checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);

        } else if (childSelected == 0) {

            group.checkState = 101;
            checkView.setImageResource(com.selritec.cache.R.drawable.ic_appmanager_unselected);

        } else {

            group.checkState = 103;
            checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_partly_check);

        }

    }

    @Override
    public void onClick(View v) {

        // The check image goes to onGroupCheckClick; any other view goes to onGroupRowClick.
        if (v.getId() == R.id.item_layout_lri_group_checkbox) {
            if (listener != null)
                listener.onGroupCheckClick(group);
        } else {

            listener.onGroupRowClick(group);

        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Returning false leaves the long press unconsumed, so releasing it also delivers a click
        // to onClick.
        return false;
    }

    public interface RubbishGroupListener {
        void onGroupRowClick(PreviewGroup group);

        void onGroupCheckClick(PreviewGroup group);
    }
}
