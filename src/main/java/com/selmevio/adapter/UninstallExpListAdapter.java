/*
 * Backs an expandable list of rubbish groups, where each group is a ListGroupItemForRubbish and
 * its displayed children are FileItem rows. Group and child rows show a title, a formatted size
 * and a check icon picked from check states 101, 102 and 103, while a group in state 100 shows no
 * size and the unselected icon. Tapping a check icon changes the model through the item's own
 * methods, refreshes parents upward for a child, then calls notifyDataSetChanged so every visible
 * row is rebuilt from the new states. bindGroupHeader repeats the group row binding for an outside
 * header view, such as the one PinnedHeaderExpListView pins.
 */
package com.selmevio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.image.ImageLoader;
import com.android.commonlib.utils.SizeFormatter;
import com.bumptech.glide.Glide;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.albeno.ui.listitem.ListParentItem;

import java.util.List;

public final class UninstallExpListAdapter extends BaseExpandableListAdapter {
    Context context;
    ExpandableListView listView;
    /**
     * Declares no methods; the callback field typed with it is only tested against null in a child
     * row click.
     */
    public abstract interface GroupCallback {
    }

    protected UninstallExpListAdapter.GroupCallback callback;
    /**
     * Each entry is one group, and its index serves as both the group position and the group id.
     */
    List<ListGroupItemForRubbish> groups;
    ImageLoader imageLoader;

    /**
     * Fills any view that uses the group layout's ids with the data at groupPosition; an out of
     * range position leaves the view untouched because getGroup then returns null. Unlike
     * getGroupView it attaches no expand or collapse listener to the row.
     */
    public void bindGroupHeader(View groupView, int groupPosition) {
        listView.isGroupExpanded(groupPosition);
        if (groupView == null) {
            return;
        }
        final ListGroupItemForRubbish group = (ListGroupItemForRubbish) getGroup(groupPosition);
        if (group != null) {
            TextView tvTitle = groupView.findViewById(R.id.item_layout_uninstall_group_tv);
            TextView tvCount = groupView.findViewById(R.id.item_layout_uninstall_group_des);
            ImageView checkView = groupView.findViewById(R.id.item_layout_uninstall_group_iv);

            // State 100 clears the row click listener, the size and the check icon, as a new row
            // has them.
            if (group.checkState == 100) {
                groupView.setOnClickListener(null);
                tvCount.setText(null);
                checkView.setImageResource(R.drawable.ic_appmanager_unselected);
            } else {
                // Other states show the group's total size; a state outside 101 to 103 keeps
                // whatever icon the view showed before, since the switch has no default.
                tvCount.setText(SizeFormatter.formatSize(group.size, false));

                switch (group.checkState){
                    case 101:
                        checkView.setImageResource(R.drawable.ic_appmanager_unselected);
                        break;
                    case 102:
                        checkView.setImageResource(R.drawable.rubblish_list_item_selected);
                        break;
                    case 103:
                        checkView.setImageResource(R.drawable.rubblish_list_item_partly_check);
                        break;
                }
            }

            // Here the check icon listener is attached in every state, including 100. A tap passes
            // -1 to onStateChanged, logs the click, and redraws all rows from the updated model.
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.onStateChanged(-1);
                    group.logGrpClicked(context);
                    notifyDataSetChanged();
                }
            });
            tvTitle.setText(group.title);
        }



    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null rather than throwing for an unknown group or child, and getChildView then
        // skips binding.
        if (groups == null || groupPosition >= groups.size()) return null;
        // Children come from getChildrenForDisplay, the same list that getChildrenCount measures,
        // so child positions stay in step with the counts the list view asked for.
        List<FileItem> childs = groups.get(groupPosition).getChildrenForDisplay();
        if (childPosition >= childs.size()) return null;
        return childs.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and with hasStableIds false the list view does not treat them
        // as identities across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final FileItem item = (FileItem) getChild(groupPosition, childPosition);
        if (item != null) {
            if (convertView == null) {
                // Inflating without a parent means the root's layout parameters from the XML are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_child, null);
            }

            View childRoot =convertView.findViewById(R.id.item_layout_uninstall_child_root);
            // Only displayMode 0 is drawn; any other mode hides the content root but still returns
            // the row view, so the list keeps its position count.
            if (item.displayMode == 0){
                childRoot.setVisibility(View.VISIBLE);

                ImageView iconView = childRoot.findViewById(R.id.item_layout_uninstall_child_iv);
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                TextView titleView = childRoot.findViewById(R.id.item_layout_uninstall_child_title);
                TextView sizeView = childRoot.findViewById(R.id.item_layout_uninstall_child_size);
                TextView uninstallView = childRoot.findViewById(R.id.item_layout_uninstall_child_des);
                ImageView stateView = childRoot.findViewById(R.id.item_layout_uninstall_child_check);

                sizeView.setText(SizeFormatter.formatSize(item.size, false));
                // As with groups, a state outside 101 to 103 leaves the previous icon on a
                // recycled row.
                switch (item.checkState){
                    case 101:
                        stateView.setImageResource(R.drawable.ic_appmanager_unselected);
                        break;
                    case 102:
                        stateView.setImageResource(R.drawable.rubblish_list_item_selected);
                        break;
                    case 103:
                        stateView.setImageResource(R.drawable.rubblish_list_item_partly_check);
                        break;
                }

                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap passes -1 to changeCheckState and applies it, then follows
                        // getParent links upward, calling refreshState on each ancestor from the
                        // nearest to the top, before redrawing the whole list.
                        item.changeCheckState(-1);
                        item.applyCheckState();
                        ListParentItem parent = item.getParent();
                        while(parent != null){
                            parent.refreshState();
                            parent = parent.getParent();
                        }
                        notifyDataSetChanged();
                    }
                });
                // TextUtils.isEmpty covers null as well, and GONE makes the line take no space.
                if (TextUtils.isEmpty(item.description)) {
                    uninstallView.setVisibility(View.GONE);
                } else {
                    uninstallView.setVisibility(View.VISIBLE);
                    uninstallView.setText(item.description);
                }
                // Icon source order: the item's ready Drawable wins; otherwise loader type 101
                // picks Glide or imageLoader by loadWithGlide, and any other type falls back to
                // Glide. Glide runs only when GlideUtils.canLoad passes and iconPath is non-empty;
                // otherwise a recycled icon view keeps its earlier image.
                Drawable appIcon = item.getIcon();
                if (appIcon != null) {
                    iconView.setImageDrawable(appIcon);
                } else if(item.imageLoaderType == 101){
                    if(item.loadWithGlide){
                        // Glide's view target keeps its request in the view tag, so any other tag
                        // left on a reused icon view is cleared first.
                        iconView.setTag(null);
                        Context context = this.context;
                        if (context != null && GlideUtils.canLoad(context) && iconView != null && !TextUtils.isEmpty(item.iconPath)) {
                            // DiskCacheStrategy.ALL stores both the source data and the
                            // transformed result on disk.
                            Glide.with(context).from(GlideModel.class).load(new GlideModel(item.iconPath)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(iconView);
                        }
                    }else{
                        imageLoader.loadImage(iconView, item.iconPath, item);
                    }
                }else if (context != null && GlideUtils.canLoad(context) && iconView != null && !TextUtils.isEmpty(item.iconPath)) {
                    Glide.with(context).from(GlideModel.class).load(new GlideModel(item.iconPath)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(iconView);
                }
                titleView.setText(item.getTitle(context));

                childRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callback != null && item != null){
                                final String filePath = item.path;
                            }
                            // Every tap flips folded, but the list is redrawn only when the item
                            // has children and a parent group; a childless item changes the flag
                            // silently.
                            item.folded = !item.folded;
                            // the parent's displayed children have to be rebuilt
                            if (item.children != null && !item.children.isEmpty()) {
                                ListGroupItemForRubbish group = item.getParent();
                                if(group != null){
                                    // Clearing this flag makes the group rebuild its display list
                                    // before notifyDataSetChanged asks for the counts again.
                                    group.isSubDataVaild = false;
                                    notifyDataSetChanged();
                                }
                            }
                        }
                });
            } else {
                childRoot.setVisibility(View.GONE);
            }
        }
        // The bound item, or null when getChild found nothing, becomes the row's tag, so code that
        // holds the row view can read its model.
        if (convertView != null) convertView.setTag(item);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An unknown group reports zero, so no children are requested for it.
        if (groups == null || groupPosition >= groups.size()) return 0;
        return groups.get(groupPosition).getChildrenForDisplay().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out of range positions, negative ones included, give null, which bindGroupHeader and
        // getGroupView treat as nothing to bind.
        if (groups == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return null;
        }
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final ListGroupItemForRubbish group = (ListGroupItemForRubbish) getGroup(groupPosition);

        if(group != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_group, null);
            }
            TextView tvTitle = convertView.findViewById(R.id.item_layout_uninstall_group_tv);
            TextView tvCount = convertView.findViewById(R.id.item_layout_uninstall_group_des);
            ImageView checkView = convertView.findViewById(R.id.item_layout_uninstall_group_iv);

            // State 100 removes both click listeners, so a recycled row keeps no earlier toggle or
            // check action, and it blanks the size.
            if (group.checkState == 100) {
                convertView.setOnClickListener(null);
                checkView.setOnClickListener(null);
                tvCount.setText(null);
                checkView.setImageResource(R.drawable.ic_appmanager_unselected);
            } else {
                tvCount.setText(SizeFormatter.formatSize(group.size, false));
                switch (group.checkState){
                    case 101:
                        checkView.setImageResource(R.drawable.ic_appmanager_unselected);
                        break;
                    case 102:
                        checkView.setImageResource(R.drawable.rubblish_list_item_selected);
                        break;
                    case 103:
                        checkView.setImageResource(R.drawable.rubblish_list_item_partly_check);
                        break;
                }
                checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        group.onStateChanged(-1);
                        group.logGrpClicked(context);
                        notifyDataSetChanged();
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // expandGroup returns false when the group is already expanded, so a row
                        // tap toggles it.
                        if (!listView.expandGroup(groupPosition)) {
                            listView.collapseGroup(groupPosition);
                        }
                    }
                });
            }
            tvTitle.setText(group.title);
        }

        if (convertView != null) {
            // As in getChildView, the group, or null, is kept as the row's tag.
            convertView.setTag(group);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list view deliver child click events.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

}
