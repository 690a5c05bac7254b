/*
 * Represents a section of the uninstall list holding UninstallChild rows, with view type 0. It
 * holds a listener for its check icon, a check state that defaults to 101, and the unusedApps and
 * selectable flags that UninstallGroupViewHolder uses to pick the summary text.
 */
package com.selmevio.appsize;

import java.util.ArrayList;
import java.util.List;

import com.android.commonlib.widget.expandable.model.ExpandableGroup;

public class UninstallGroup extends ExpandableGroup {
	public UninstallGroupViewHolder.UninstallGroupListener listener;
	public boolean expanded = true;
	public boolean unusedApps;
	public boolean selectable = true;
	public int checkState = 101;
	/**
	 * getChildrenList returns this list directly. AdGroup overrides that method to report no
	 * children.
	 */
	public List<UninstallChild> children = new ArrayList<>();

	@Override
	public int getType() {
		return 0;
	}

	public UninstallGroup() {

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

	public List<UninstallChild> getChildrenList() {
		return children;
	}
}
