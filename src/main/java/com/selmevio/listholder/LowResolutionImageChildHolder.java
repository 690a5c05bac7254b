/*
 * Shows one low-resolution image as a cell in a five-column grid under an expandable group and
 * forwards its clicks. bindChild records the group and child positions, sets the check image from
 * the item's checkState, loads the file at item.path with Glide, and hides the outer grid lines of
 * edge cells. Check-image clicks and long presses pass the bound FileItem to the listener, while
 * other clicks pass the stored positions instead.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.bumptech.glide.Glide;
import com.selmevio.view.SquareImageView;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

import java.util.ArrayList;
import java.util.List;

public final class LowResolutionImageChildHolder extends ChildViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private ImageChildListener listener;

    private SquareImageView imageView;
    private ImageView checkView;
    private FileItem item;
    private ExpandableGroup parentGroup;
    private View topDivider;
    private View leftDivider;
    private View rightDivider;
    private int groupIndex;
    /**
     * Kept from the latest bind so onImageClick can report where the cell sits rather than which
     * item it holds.
     */
    private int childIndex;

    /**
     * Debug logging of each bound position, off unless this flag is changed.
     */
    private boolean logEnabled = false;

    private List<FileItem> pendingItems = new ArrayList<>();

    public LowResolutionImageChildHolder(Context context, View itemView, ImageChildListener listener) {
        super(context, itemView);
        this.listener = listener;

        this.checkView = itemView.findViewById(R.id.layout_item_checkbox);
        this.topDivider = itemView.findViewById(R.id.top);
        this.rightDivider = itemView.findViewById(R.id.right);
        this.leftDivider = itemView.findViewById(R.id.left);
        this.checkView.setOnClickListener(this);

        this.imageView = itemView.findViewById(R.id.layout_item_img);
        itemView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bindChild(ExpandableGroup parentData, ExpandableChild childData, int groupPosition, int childPosition) {
        this.groupIndex = groupPosition;
        this.childIndex = childPosition;

        if (logEnabled) {
            Log.d("LowResolutionImageChildHolder", ": childPosition" + childPosition);
        }


        parentGroup = parentData;

        item = (FileItem) childData;

        if (item != null && this.checkView != null) {

            // 101, 102 and 103 select the unselected, selected and partly checked images; other
            // values keep the previous image.
            switch (item.checkState) {
                case 101: {

                    checkView.setImageResource(com.selritec.cache.R.drawable.ic_appmanager_unselected);
                    break;
                }
                case 102: {
                    checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
                    break;
                }
                case 103: {
                    checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_partly_check);
                    break;
                }
            }
        }
        if (this.imageView != null) {

            // A new into call on the same ImageView makes Glide drop its earlier request for that
            // view, so a recycled cell does not end up with the old image.
            Glide.with(context)
                    .load(item.path).into(imageView);
        }


        // Both side lines are shown first, since a recycled cell may have had one hidden.
        leftDivider.setVisibility(View.VISIBLE);
        rightDivider.setVisibility(View.VISIBLE);
        // five images per row: hide the outer dividers of the first and last column
        int mod = childPosition % 5;
        // For example childPosition 5 gives mod 0 and starts the second row without a left line, 9
        // gives 4 and drops the right line, and 7 keeps both.
        if (mod == 0) {
            leftDivider.setVisibility(View.GONE);
        } else if (mod == 4) {
            rightDivider.setVisibility(View.GONE);
        }

        // Positions 0 to 4 form the first row, which has no line above it.
        if (childPosition < 5) {
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        // The check image reports the item; any other click reports the stored positions.
        if (v.getId() == R.id.layout_item_checkbox) {
            if (listener != null) {
                listener.onCheckClick(item);
            }
        } else {
            if (listener != null) {
                listener.onImageClick(groupIndex, childIndex);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onItemLongClick(item);
        }
        // Returning true after notifying consumes the long press, so no click follows on release.
        return true;
    }

    /**
     * onImageClick identifies the cell by position; the other two callbacks receive the FileItem
     * from the latest bind.
     */
    public interface ImageChildListener {

        void onImageClick(int groupIndex, int childIndex);

        void onCheckClick(FileItem item);

        void onItemLongClick(FileItem item);

    }
}
