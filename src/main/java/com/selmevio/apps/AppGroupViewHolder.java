/*
 * Binds an AppGroup header. The title shows the summed size of all children, or is hidden when
 * that sum is zero, and the summary shows the child count followed by a localized word. The icon
 * is hidden at construction and again on every bind. Taps on the root reach onClick, but nothing
 * is done with them.
 */
package com.selmevio.apps;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.albeno.security.pro.selmevio.R;

public final class AppGroupViewHolder extends GroupViewHolder implements View.OnClickListener {
	private TextView titleView;
	private TextView summaryView;
	private ImageView iconView;
	private RelativeLayout rootLayout;
	private Context context;
	private AppGroup group;

	public AppGroupViewHolder(Context context, View itemView) {
		super(context, itemView);
		this.context = context;
		if (itemView != null) {
			titleView = itemView.findViewById(R.id.item_layout_uninstall_group_tv);
			summaryView = itemView.findViewById(R.id.item_layout_uninstall_group_des);
			iconView = itemView.findViewById(R.id.item_layout_uninstall_group_iv);
			iconView.setVisibility(View.GONE);
			rootLayout = itemView.findViewById(R.id.item_layout_uninstall_root);
			rootLayout.setOnClickListener(this);
		}
	}


	@Override
	public final void bindGroup(ExpandableGroup group, int groupIndex) {
		// Null or non-AppGroup groups return early and leave the previous header content in place.
		if (group == null || !(group instanceof AppGroup)) {
			return;
		}
		this.group = (AppGroup) group;
		if (titleView != null && this.group != null) {
			// Example: children of 2,000,000 and 3,000,000 bytes give 5,000,000, which is
			// formatted. An empty group or all-zero sizes give 0, and the title is hidden. Every
			// child's info must be non-null.
			long size = 0;
			for (AppItem child : this.group.getChildrenList()) {
				size += child.info.size;
			}
			if (size == 0) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(SizeFormatter.formatSize(size, false));
			}
		}
		// summaryView and iconView are used without null checks, so this relies on the constructor
		// having received a non-null itemView.
		summaryView.setText(
				this.group.getChildrenList().size() + " " + context.getString(R.string.string_app_pro));
		iconView.setVisibility(View.GONE);
	}

	@Override
	public final void onClick(View v) {
		v.getId();
	}

	public interface GroupClickListener {
	}
}
