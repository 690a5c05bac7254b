/*
 * createViewHolder picks the holder from the view type, and each holder keeps the model it last
 * bound so its clicks go to that model's listener. Both holders draw check marks through
 * checkIcon, which turns a state code into a drawable. The holders change nothing themselves:
 * every tap goes to the listener, which updates the state and asks for a redraw.
 */
package com.selmevio.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albeno.security.pro.selmevio.R;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selritec.file.util.CategoryMapper;

/**
 * The rows of a file-manager page: type 0 the folder header (path and select-all box), type 1 an
 * entry (icon, name, size and date, check box in multi-select, a grid cell when showAsGrid).
 */
public final class FileItemViewHolderFactory {

    private FileItemViewHolderFactory() {
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 0 builds a header; every other type builds an entry row.
        if (viewType == 0) {
            return new GroupHolder(context, inflater.inflate(R.layout.item_file_manager_group, parent, false));
        }
        return new ItemHolder(context, inflater.inflate(R.layout.item_file_manager_child, parent, false));
    }

    /**
     * 102 gives the checked mark and 103 the partial mark; every other value, 101 included, gives
     * the empty box.
     */
    private static int checkIcon(int state) {
        return state == 102 ? R.drawable.rubblish_list_item_selected
                : state == 103 ? R.drawable.rubblish_list_item_partly_check : R.drawable.ic_appmanager_unselected;
    }

    /**
     * Keeps the group from the last bind so the click reaches the right listener.
     */
    static final class GroupHolder extends GroupViewHolder implements View.OnClickListener {
        private final TextView pathView;
        private final ImageView checkView;
        private FileGroup group;

        GroupHolder(Context context, View itemView) {
            super(context, itemView);
            pathView = itemView.findViewById(R.id.file_group_path);
            checkView = itemView.findViewById(R.id.file_group_check);
            // Only the check box is clickable; a tap elsewhere on the header does nothing.
            checkView.setOnClickListener(this);
        }

        @Override
        public void bindGroup(ExpandableGroup expandableGroup, int groupIndex) {
            group = (FileGroup) expandableGroup;
            pathView.setText(group.path);
            checkView.setImageResource(checkIcon(group.state));
        }

        @Override
        public void onClick(View v) {
            // A click before the first bind, or on a group without a listener, is ignored.
            if (group != null && group.listener != null) {
                group.listener.onGroupClick(group);
            }
        }
    }

    static final class ItemHolder extends ChildViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private final LinearLayout rootView;
        private final ImageView iconView;
        private final View textsView;
        private final TextView nameView;
        private final TextView descView;
        private final ImageView checkView;
        private FileItem item;

        ItemHolder(Context context, View itemView) {
            super(context, itemView);
            // The root of item_file_manager_child has to be a LinearLayout, since binding switches
            // its orientation.
            rootView = (LinearLayout) itemView;
            iconView = itemView.findViewById(R.id.file_item_icon);
            textsView = itemView.findViewById(R.id.file_item_texts);
            nameView = itemView.findViewById(R.id.file_item_name);
            descView = itemView.findViewById(R.id.file_item_desc);
            checkView = itemView.findViewById(R.id.file_item_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The check box shares this click handler; onClick tells it apart from the row by the
            // view it gets.
            checkView.setOnClickListener(this);
        }

        @Override
        public void bindChild(ExpandableGroup group, ExpandableChild child, int groupIndex, int childIndex) {
            item = (FileItem) child;
            FileInfo info = item.info;
            // A grid cell stacks the icon over the name; a list row puts them side by side.
            rootView.setOrientation(item.showAsGrid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textsView.getLayoutParams();
            // In a list row, width 0 with weight 1 lets the texts fill the space beside the icon;
            // a grid cell wraps them instead.
            params.width = item.showAsGrid ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            params.weight = item.showAsGrid ? 0 : 1;
            textsView.setLayoutParams(params);
            // Folders get a fixed icon; files get one from the type CategoryMapper reads from the
            // path.
            iconView.setImageResource(info.isDirectory ? R.drawable.ic_file_type_folder
                    : FileIconResolver.getIconRes(CategoryMapper.getFileType(info.path)));
            nameView.setText(info.name);
            // Folders show only a date, files show the size and the date with two spaces between
            // them.
            descView.setText(info.isDirectory ? DateFormatter.formatDate(info.modifiedTime)
                    : SizeFormatter.formatSize(info.size, false) + "  " + DateFormatter.formatDate(info.modifiedTime));
            // A grid cell shows only the icon and the name.
            descView.setVisibility(item.showAsGrid ? View.GONE : View.VISIBLE);
            checkView.setVisibility(item.showCheckBox ? View.VISIBLE : View.GONE);
            checkView.setImageResource(checkIcon(item.state));
            // A background resource of 0 clears the tint left by an earlier checked bind, since
            // holders are reused.
            rootView.setBackgroundResource(item.isChecked() ? R.color.item_checked_back_color : 0);
        }

        @Override
        public void onClick(View v) {
            if (item == null || item.listener == null) {
                return;
            }
            // A tap on the box toggles the entry; a tap on the row goes to onItemClick, which
            // toggles only during multi-select.
            if (v == checkView) {
                item.listener.onItemToggled(item);
            } else {
                item.listener.onItemClick(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (item != null && item.listener != null) {
                item.listener.onItemSelected(item);
            }
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    }
}
