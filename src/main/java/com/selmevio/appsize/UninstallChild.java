/*
 * Represents one app in the uninstall list as a child row of view type 1. It holds the app's
 * AppSizeItem, its parent group, a listener for check and tap events, and a check state that
 * defaults to 101. UninstallChildViewHolder draws states 101, 102 and 103. showLastUsed chooses a
 * last-used description over an install-time description.
 */
package com.selmevio.appsize;

import android.content.Context;

import com.android.commonlib.label.AppLabelProvider;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.widget.expandable.model.ExpandableChild;

 public final class UninstallChild extends ExpandableChild implements AppLabelProvider {
	public UninstallGroup group;
	public Context context;
	public AppSizeItem info;
	public UninstallChildViewHolder.UninstallChildListener listener;
	public int checkState = 101;
	public boolean showLastUsed = true;
	public boolean flagged;

	public UninstallChild(Context context) {
		this.context = context;
	}

	@Override
	public final int getType() {
		return 1;
	}

	@Override
	public final CharSequence getAppLabel() {
		return PackageUtils.getAppLabel(context, info.packageName);
	}
}
