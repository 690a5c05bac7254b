/*
 * Models one group of the junk and file lists, holding the group's FileItem rows. Its check state
 * follows the same three values and stateOf rule as FileItem. getLoadingGroups seeds the junk
 * screen with placeholder groups in state 100 until results arrive. removeCheckedElement splits
 * checked rows off into a new group. getChildrenForDisplay flattens rows and unfolded sub-rows
 * into a cached list that isSubDataVaild keeps current.
 */
package com.albeno.ui.listitem;

import android.content.Context;

import com.albeno.launcher.stats.report.StatsReporter;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selritec.cache.R;
import com.selritec.cache.scanner.CacheScanManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One group of junk or files in the expandable lists. The junk groups carry the display types
 * that CacheScanManager gives its junk results.
 */
public class ListGroupItemForRubbish extends ExpandableGroup implements ListParentItem {

    public String title;
    /** 1003 APK files, 1006 large files, 1008 video, 1009 audio, 1010 downloads, else a junk type. */
    public int displayType;
    /**
     * The group's byte total, kept in step with the children by removeCheckedElement.
     */
    public long size;
    public List<FileItem> children;
    /** 101 unchecked, 102 checked, 103 partly checked; 100 while the group is still loading. */
    public int checkState = 101;
    /** Row view type. */
    public int type = 2;
    /** False once the children to display have to be collected again. */
    public boolean isSubDataVaild;

    /**
     * The flattened list from getChildrenForDisplay, reused until isSubDataVaild turns false.
     */
    private List<FileItem> displayChildren;

    /** One loading group per junk display type, in display order. The list may be changed. */
    public static List<ListGroupItemForRubbish> getLoadingGroups(Context context) {
        // The add order below is the display order; every group starts in the loading state, 100.
        List<ListGroupItemForRubbish> groups = new ArrayList<>();
        groups.add(loadingGroup(context, CacheScanManager.TYPE_CACHE, R.string.junk_cache));
        groups.add(loadingGroup(context, CacheScanManager.TYPE_RESIDUAL, R.string.junk_residual));
        groups.add(loadingGroup(context, CacheScanManager.TYPE_AD, R.string.junk_ad));
        groups.add(loadingGroup(context, CacheScanManager.TYPE_APK, R.string.junk_apk));
        groups.add(loadingGroup(context, CacheScanManager.TYPE_MORE, R.string.junk_more));
        return groups;
    }

    private static ListGroupItemForRubbish loadingGroup(Context context, int displayType, int titleRes) {
        ListGroupItemForRubbish group = new ListGroupItemForRubbish();
        group.displayType = displayType;
        group.title = context.getString(titleRes);
        // 100 marks a group that is still loading; the first refreshState or onStateChanged
        // replaces it.
        group.checkState = 100;
        return group;
    }

    @Override
    public List<FileItem> getChildrenList() {
        // Created on first use, so callers always get a list, and rows they add to it land in this
        // group.
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void refreshState() {
        // An empty group counts as unchecked here, unlike stateOf, which returns 102 for an empty
        // list.
        checkState = children == null || children.isEmpty() ? 101 : FileItem.stateOf(children);
    }

    @Override
    public ListParentItem getParent() {
        return null;
    }

    /** Takes the checked children out of this group and returns them as a group of their own. */
    public ListGroupItemForRubbish removeCheckedElement(Context context) {
        ListGroupItemForRubbish removed = new ListGroupItemForRubbish();
        removed.title = title;
        removed.displayType = displayType;
        // The new group copies title, displayType and type, so it renders like the group it came
        // from.
        removed.type = type;
        removed.children = new ArrayList<>();
        if (children != null) {
            for (Iterator<FileItem> it = children.iterator(); it.hasNext(); ) {
                FileItem item = it.next();
                // Only state 102 counts, so a partly checked row (103) stays in this group.
                if (item.isChecked()) {
                    // Removing through the iterator lets the loop drop rows from the list it walks
                    // without a ConcurrentModificationException.
                    it.remove();
                    removed.children.add(item);
                    // Sizes move with each row. Example: sizes 300 and 200 with only the first
                    // checked leave 200 here and put 300 in the new group.
                    removed.size += item.size;
                    size -= item.size;
                }
            }
        }
        // Both groups re-derive their state; after the split, this one can no longer be fully
        // checked unless it is empty.
        removed.refreshState();
        refreshState();
        // The rows have changed, so the cached display list is rebuilt on the next
        // getChildrenForDisplay.
        isSubDataVaild = false;
        return removed;
    }

    /** -1 toggles the group between checked and unchecked; the children follow. */
    public void onStateChanged(int state) {
        if (state == -1) {
            // A partly checked group (103) toggles to checked, so one tap always selects the whole
            // group.
            checkState = checkState == 102 ? 101 : 102;
        } else {
            checkState = state;
        }
        for (FileItem item : getChildrenList()) {
            item.checkState = checkState;
            // Pushes the state to every nested level, so sub-rows such as duplicate copies follow
            // the group.
            item.applyCheckState();
        }
    }

    public void logGrpClicked(Context context) {
        StatsReporter.logEvent("Junk Files", "Group Click", title);
    }

    /** The children followed, under each unfolded child, by that child's own children. */
    public List<FileItem> getChildrenForDisplay() {
        // The list is rebuilt on the first call and whenever isSubDataVaild was cleared; otherwise
        // the same list object is returned.
        if (!isSubDataVaild || displayChildren == null) {
            displayChildren = new ArrayList<>();
            for (FileItem item : getChildrenList()) {
                displayChildren.add(item);
                // Example: rows A (unfolded, children a1 and a2) and B (folded, child b1) give [A,
                // a1, a2, B]. Only one level is expanded, so a1's own children never appear.
                if (item.children != null && !item.folded) {
                    displayChildren.addAll(item.children);
                }
            }
            isSubDataVaild = true;
        }
        return displayChildren;
    }
}
