/*
 * Feeds an expandable list from BatteryGroupItem models, keeping its own copy of the group list.
 * Group rows and the pinned sticky header share one layout and one binding: getGroupView gets a
 * view from getHeaderView and fills it with updateHeader. The group check box hands the whole
 * group to CheckHelper.onGroupChecked. App rows take their label and icon from PackageManager and
 * send taps to the childClickListener of the group's manager. onGroupClick swallows group taps, so
 * groups stay as they are.
 */
package com.valdeza.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.widget.expandable.StickyHeaderExpandableListView;
import com.apusapps.turbocleaner.R;
import com.apus.taskmanager.processclear.ProcessRunningInfo;
import com.valdeza.data.model.BatteryChildItem;
import com.valdeza.data.model.BatteryGroupItem;
import com.valdeza.helper.CheckHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery list: a row per group (its use, its app count and a check box for all its apps)
 * and a row per app (icon, name, check mark). Groups stay open.
 */
public class BatteryListAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener, StickyHeaderExpandableListView.HeaderAdapter {

    /**
     * Indexed by BatteryGroupItem.getType(), so a group type must be 0, 1 or 2, in the order high,
     * medium, low.
     */
    private static final int[] GROUP_TITLES = {R.string.battery_group_high, R.string.battery_group_medium,
            R.string.battery_group_low};

    private final Context context;
    private final List<BatteryGroupItem> groups = new ArrayList<>();

    public BatteryListAdapter(Context context, List<BatteryGroupItem> groups) {
        this.context = context;
        updateData(groups);
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen here; the list
     * redraws only when notifyDataSetChanged is called, which this method does not do.
     */
    public void updateData(List<BatteryGroupItem> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildrenList().size();
    }

    @Override
    public BatteryGroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public BatteryChildItem getChild(int groupPosition, int childPosition) {
        // The cast holds because ProcessDataManager.group only ever adds BatteryChildItem rows to
        // a group's children.
        return (BatteryChildItem) groups.get(groupPosition).getChildrenList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and shift when the data changes, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Binding the row with the header's own methods keeps the pinned copy identical to the row
        // it covers.
        View view = getHeaderView(groupPosition, convertView, parent);
        updateHeader(view, groupPosition);
        return view;
    }

    @Override
    public View getHeaderView(int group, View convertView, ViewGroup parent) {
        return convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_battery_group, parent, false);
    }

    @Override
    public void updateHeader(View header, final int groupPosition) {
        final BatteryGroupItem group = groups.get(groupPosition);
        ((TextView) header.findViewById(R.id.battery_group_title)).setText(GROUP_TITLES[group.getType()]);
        ((TextView) header.findViewById(R.id.battery_group_count)).setText(String.valueOf(group.members.size()));
        // An empty group never counts as all checked, so tapping its box passes true. With 3
        // members and 3 selected this is true, and the tap passes false to uncheck them all.
        final boolean allChecked = !group.members.isEmpty() && group.selected.size() == group.members.size();
        CheckBox check = header.findViewById(R.id.battery_group_check);
        check.setChecked(allChecked);
        // The pinned copy of this row is drawn off the window, where the check animation never runs.
        check.jumpDrawablesToCurrentState();
        // A new listener is set on every bind and captures this group, its position and the
        // current allChecked value; it only sees a changed selection after the next bind.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckHelper.onGroupChecked(group, groupPosition, !allChecked);
            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_battery_child, parent, false);
        final BatteryGroupItem group = groups.get(groupPosition);
        final BatteryChildItem child = getChild(groupPosition, childPosition);
        // Each row carries exactly one process, so only the first is read; an empty processes list
        // would throw here.
        ProcessRunningInfo process = child.processes.get(0);
        PackageManager pm = context.getPackageManager();
        ImageView icon = view.findViewById(R.id.battery_child_icon);
        TextView label = view.findViewById(R.id.battery_child_label);
        // If the app was removed after the scan, NameNotFoundException shows the package name
        // instead and clears the icon, so a recycled row never keeps another app's icon.
        try {
            label.setText(pm.getApplicationLabel(pm.getApplicationInfo(process.packageName, 0)));
            icon.setImageDrawable(pm.getApplicationIcon(process.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            label.setText(process.packageName);
            icon.setImageDrawable(null);
        }
        ((CheckBox) view.findViewById(R.id.battery_child_check)).setChecked(process.isChecked());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // childIndex is always 0 because a row holds a single process.
                group.manager.childClickListener.onChildClick(child, groupPosition, 0);
            }
        });
        return view;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so the list never collapses or expands a group on
        // tap.
        return true;
    }
}
