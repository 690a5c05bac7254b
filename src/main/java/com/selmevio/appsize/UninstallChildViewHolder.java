/*
 * Binds one UninstallChild row. The icon and label arrive through Glide, the summary shows a date
 * chosen by the child's showLastUsed flag, the size is hidden when it is zero, and the check icon
 * and background follow checkState. The bound child is kept so that taps can be routed to its
 * listener: the check icon reports onChildCheck and the row root reports onChildClick.
 */
package com.selmevio.appsize;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.bumptech.glide.Glide;
import com.selmevio.utils.DateFormatter;
import com.albeno.security.pro.selmevio.R;

import java.util.Calendar;
import java.util.Locale;

public final class UninstallChildViewHolder extends ChildViewHolder implements View.OnClickListener {
	private ImageView checkView;
	private TextView summaryView;
	private RelativeLayout rootLayout;
	private TextView sizeView;
	UninstallChild child;
	TextView titleView;
	ImageView iconView;
	private Calendar futureDate;

	public UninstallChildViewHolder(Context context, View itemView) {
		super(context, itemView);
		if (itemView != null) {
			rootLayout = itemView.findViewById(R.id.item_layout_uninstall_child_root);
			titleView = itemView.findViewById(R.id.item_layout_uninstall_child_title);
			summaryView = itemView.findViewById(R.id.item_layout_uninstall_child_des);
			sizeView = itemView.findViewById(R.id.item_layout_uninstall_child_size);
			iconView = itemView.findViewById(R.id.item_layout_uninstall_child_iv);
			checkView = itemView.findViewById(R.id.item_layout_uninstall_child_check);
			// Both views share this listener, and onClick tells them apart by view id.
			checkView.setOnClickListener(this);
			rootLayout.setOnClickListener(this);
			futureDate = Calendar.getInstance();
			futureDate.set(Calendar.YEAR, futureDate.get(Calendar.YEAR) + 5);
		}
	}

	@Override
	public final void bindChild(ExpandableGroup group, ExpandableChild childGroup, int groupIndex,
											int childIndex) {
		if (group == null || childGroup == null) {
			return;
		} else if (childGroup instanceof UninstallChild) {
			// Kept for onClick. On a reused holder, it always refers to the child bound last.
			child = (UninstallChild) childGroup;
			if (iconView != null && child != null && GlideUtils.canLoad(context)) {
				Glide.with(context).from(GlideModel.class)
						.load(new GlideModel(child.info.packageName)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
						.into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(iconView) {
					@Override
					protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
						iconView.setImageDrawable(resource);
						titleView.setText(GlideTextHelper.getLabel(child.info.packageName));
						// The label is written back into the shared AppSizeItem, so later readers
						// get the resolved name.
						child.info.label = GlideTextHelper.getLabel(child.info.packageName);
					}
				});
			}
			if (summaryView != null && child != null) {
				// When showLastUsed is false, the row describes the install time.
				if (!child.showLastUsed) {
					// The cutoff is 126,144,000,000 ms, about four years. Example: an app first
					// installed five years ago shows the pre-installed text.
					if (System.currentTimeMillis() - 1000L * 86400L * 365L * 4 > child.info.firstInstallTime) {
						summaryView.setText(context.getString(R.string.string_pre_install_apps));
					} else {
						summaryView.setText(context.getString(
								R.string.string_install_time) + " " + DateFormatter.formatDate(child.info.firstInstallTime));
					}
				} else {
					// A last-used time of 0 is always older than the cutoff and shows the
					// never-used text.
					if (System.currentTimeMillis() - 1000L * 86400L * 365L * 4 > child.info.lastUsedTime) {
						summaryView.setText(context.getString(R.string.string_never_used));
					} else {
						summaryView.setText(
								String.format(Locale.US, context.getString(R.string.string_lastused_text),
										DateFormatter.formatDate(child.info.lastUsedTime)));
					}
				}
			}
			if (sizeView != null && child != null) {
				// A total size of exactly zero hides the size view.
				if (child.info.totalSize == 0) {
					sizeView.setVisibility(View.GONE);
				} else {
					sizeView.setVisibility(View.VISIBLE);
					sizeView.setText(SizeFormatter.formatSize(child.info.totalSize, false));
				}
			}
			// The selector background is reset on every bind before the switch. Otherwise a reused
			// row that was checked would keep the checked color; only state 102 overrides it.
			rootLayout.setBackground(context.getResources().getDrawable(R.drawable.selector_background));
			// Any value other than 101, 102 or 103 leaves the icon from the previous bind.
			switch (child.checkState) {
				case 101:
					checkView.setImageResource(R.drawable.ic_appmanager_unselected);
					break;
				case 102:
					checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
					rootLayout.setBackgroundColor(context.getResources().getColor(R.color.item_checked_back_color));
					break;
				case 103:
					checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_partly_check);
					break;
			}
			return;
		} else {
			return;
		}
	}

	@Override
	public final void onClick(View v) {
		// A view can match at most one of these ids, so each tap reports exactly one event.
		if (v.getId() == R.id.item_layout_uninstall_child_check) {
			if (child != null && child.listener != null) {
				child.listener.onChildCheck(child);
			}
		}
		if (v.getId() == R.id.item_layout_uninstall_child_root) {
			if (child != null && child.listener != null) {
				child.listener.onChildClick(child);
			}
		}
	}

	public interface UninstallChildListener {
		void onChildCheck(UninstallChild child);

		void onChildClick(UninstallChild child);
	}
}
