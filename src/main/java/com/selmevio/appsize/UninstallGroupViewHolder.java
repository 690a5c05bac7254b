/*
 * Binds an UninstallGroup header. The title shows the children's total size, the summary shows one
 * of three texts chosen by the group's flags, and the icon shows the check state. The group is
 * kept so that a tap on the icon calls its listener's onGroupClick; taps on the row root reach
 * onClick but do nothing further.
 */
package com.selmevio.appsize;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.albeno.security.pro.selmevio.R;

import java.util.Locale;

public final class UninstallGroupViewHolder extends GroupViewHolder implements View.OnClickListener {
	private TextView titleView;
	private TextView summaryView;
	private ImageView iconView;
	private RelativeLayout rootLayout;
	private Context context;
	private UninstallGroup group;

	public UninstallGroupViewHolder(Context context, View itemView) {
		super(context, itemView);
		this.context = context;
		if (itemView != null) {
			titleView = itemView.findViewById(R.id.item_layout_uninstall_group_tv);
			summaryView = itemView.findViewById(R.id.item_layout_uninstall_group_des);
			iconView = itemView.findViewById(R.id.item_layout_uninstall_group_iv);
			iconView.setOnClickListener(this);
			rootLayout = itemView.findViewById(R.id.item_layout_uninstall_root);
			rootLayout.setOnClickListener(this);
		}
	}


	@Override
	public final void bindGroup(ExpandableGroup group, int groupIndex) {
		if (group == null || !(group instanceof UninstallGroup)) {
			return;
		}
		// Null or non-UninstallGroup groups return above and leave the previous content in place.
		this.group = (UninstallGroup) group;
		if (titleView != null && this.group != null) {
			// Example: totals of 1,048,576 and 0 bytes sum to 1,048,576, which is shown. An empty
			// group or all-zero sizes hide the title.
			long size = 0;
			for (UninstallChild child : this.group.getChildrenList()) {
				size += child.info.totalSize;
			}
			if (size == 0) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(SizeFormatter.formatSize(size, false));
			}
		}
		// The order matters: a group that is not selectable gets the plain count even when
		// unusedApps is true.
		if (!this.group.selectable) {
			summaryView.setText(
					this.group.getChildrenList().size() + " " + context.getString(R.string.string_app_pro));
		} else if (this.group.unusedApps) {
			// The count is passed as a string along with the literal 4, and Locale.US fixes the
			// formatting.
			summaryView.setText(String.format(Locale.US,
					context.getString(R.string.string_unused_text), this.group.getChildrenList().size() + "", "4"));
		} else {
			summaryView.setText(String.format(Locale.US, context.getString(R.string.string_otherapps_text),
					this.group.getChildrenList().size() + ""));
		}
		// Any value other than 101, 102 or 103 leaves the icon from the previous bind.
		switch (this.group.checkState) {
			case 101:
				iconView.setImageResource(R.drawable.ic_appmanager_unselected);
				break;
			case 102:
				iconView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
				break;
			case 103:
				iconView.setImageResource(R.drawable.rubblish_list_item_partly_check);
				break;
		}
	}

	@Override
	public final void onClick(View v) {
		// Only the icon forwards a tap; taps on the root are ignored.
		if (v.getId() == R.id.item_layout_uninstall_group_iv) {
			if (group != null && group.listener != null) {
				group.listener.onGroupClick(group);
			}
		}
		v.getId();
	}

	public interface UninstallGroupListener {
		void onGroupClick(UninstallGroup group);
	}
}
