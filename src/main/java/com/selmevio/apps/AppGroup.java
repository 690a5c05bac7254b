/*
 * Holds the AppItem rows of one list section and reports view type 0. setIsExpand stores its flag,
 * but the section is displayed as always expanded.
 */
package com.selmevio.apps;

import java.util.ArrayList;
import java.util.List;

import com.android.commonlib.widget.expandable.model.ExpandableGroup;

public final class AppGroup extends ExpandableGroup {
	/**
	 * getChildrenList returns this same list, so any changes to it show in the list.
	 */
	public List<AppItem> children = new ArrayList<>();
	public boolean expanded = true;
	public AppGroupViewHolder.GroupClickListener listener;

	@Override
	public int getType() {
		return 0;
	}

	public AppGroup() {

	}

	/** Groups are always shown expanded; the stored flag is not consulted. */
	@Override
	public boolean isExpand() {
		return true;
	}

	@Override
	public void setIsExpand(boolean expand) {
		this.expanded = expand;
	}

	public final List<AppItem> getChildrenList() {
		return children;
	}
}
