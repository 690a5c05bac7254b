/*
 * Holds one row of the cleaner's expandable lists, with a three-way check state that moves both
 * ways. changeCheckState and applyCheckState push a state down through the children, recursively.
 * refreshState pulls a state up from the children through stateOf, the rule
 * ListGroupItemForRubbish uses for its groups too. Rows nest through children, and parentGroup
 * links a row back to the group that lists it.
 */
package com.albeno.ui.listitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.commonlib.widget.expandable.model.ExpandableChild;

import java.util.List;

/**
 * One scanned file, APK or junk entry. It also stands for a folder of low-resolution images
 * (name is the folder, path the first image, children the images) and for a set of duplicate
 * files (children are all copies, the first one is kept).
 */
public class FileItem extends ExpandableChild implements ListParentItem {

    public String path;
    /**
     * Defaults to "" rather than null, so getTitle returns "" when neither title nor name was set.
     */
    public String name = "";
    public String title;
    public String displayName;
    public String packageName;
    public String versionName;
    public boolean installed;
    public String description;
    public String thumbnailPath;
    public String coverPath;
    /** Play time in ms, 0 until known. */
    public long duration;

    public long size;
    public long modifiedTime;
    /** 101 unchecked, 102 checked, 103 partly checked. */
    public int checkState = 101;
    /** Category: 3 is not selected by default (its size is in extraSize), 101 is an APK file. */
    public int type;
    /** Row view type. */
    public int itemType = 0;
    public long extraSize;
    public long cleanSize;

    /**
     * Null or empty for a plain file; refreshState and applyCheckState then leave this item's own
     * state alone.
     */
    public List<FileItem> children;
    public ListGroupItemForRubbish parentGroup;

    public int displayMode;
    public int imageLoaderType;
    public boolean loadWithGlide;
    public String iconPath;
    /**
     * Read by ListGroupItemForRubbish.getChildrenForDisplay: a folded item is listed without its
     * children.
     */
    public boolean folded;

    @Override
    public int getType() {
        return itemType;
    }

    public boolean isChecked() {
        return checkState == 102;
    }

    @Override
    public ListGroupItemForRubbish getParent() {
        return parentGroup;
    }

    /** Recomputes the check state from the children; an item without children keeps its own. */
    @Override
    public void refreshState() {
        // A leaf has nothing to derive from, so its state changes only through changeCheckState or
        // a parent's push.
        if (children == null || children.isEmpty()) {
            return;
        }
        checkState = stateOf(children);
    }

    /**
     * The icon this item keeps. Items keep none: the rows load APK and app icons through
     * GlideModel from path and packageName.
     */
    public Drawable getIcon() {
        return null;
    }

    /** -1 toggles between checked and unchecked; any other value is taken as the new state. */
    public void changeCheckState(int state) {
        if (state == -1) {
            // A partly checked item (103) toggles to checked (102), since only 102 counts as
            // checked here.
            checkState = checkState == 102 ? 101 : 102;
        } else {
            checkState = state;
        }
    }

    /** Gives every child this item's check state. */
    public void applyCheckState() {
        if (children == null) {
            return;
        }
        // Recurses through every level, so a folder's images and a duplicate set's copies all take
        // the new state.
        for (FileItem child : children) {
            child.checkState = checkState;
            child.applyCheckState();
        }
    }

    public CharSequence getTitle(Context context) {
        // Prefers title and falls back to name when title is null or "".
        return TextUtils.isEmpty(title) ? name : title;
    }

    /** 102 when all items are checked, 101 when none is checked or partly checked, else 103. */
    static int stateOf(List<FileItem> items) {
        int checked = 0;
        boolean partly = false;
        for (FileItem item : items) {
            if (item.checkState == 102) {
                checked++;
            } else if (item.checkState == 103) {
                partly = true;
            }
        }
        // An empty list gives checked == 0 == size and so returns 102; both refreshState methods
        // check for emptiness before calling this.
        if (checked == items.size()) {
            return 102;
        }
        // Example: states [102, 101] give checked = 1, so 103. States [101, 103] set partly, so
        // 103. States [101, 101] give 101.
        return checked == 0 && !partly ? 101 : 103;
    }
}
