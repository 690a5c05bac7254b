/*
 * Wraps an AppInfo as a child row of view type 1. It carries the listener that AppChildViewHolder
 * calls on a tap and resolves the display label from the package name using the stored context.
 */
package com.selmevio.apps;

import android.content.Context;

import com.android.commonlib.label.AppLabelProvider;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.widget.expandable.model.ExpandableChild;

public final class AppItem extends ExpandableChild implements AppLabelProvider {
	private Context context;
	public AppInfo info;
	public AppChildViewHolder.AppClickListener listener;

	public AppItem(Context context) {
		this.context = context;
	}

	@Override
	public final int getType() {
		return 1;
	}

	@Override
	public final CharSequence getAppLabel() {
		// info must be assigned before the label is requested.
		return PackageUtils.getAppLabel(context, info.packageName);
	}
}
