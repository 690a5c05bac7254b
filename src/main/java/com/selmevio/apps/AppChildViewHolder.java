/*
 * Binds one app row of an expandable list from an AppItem. bindChild loads the app icon through
 * Glide, fills the size line and a date-based description, and keeps the item so that a tap on the
 * row can be passed to the item's own listener. The title and the item's stored label are written
 * only inside the icon callback, so they change together when an icon load completes. Null
 * arguments or a child that is not an AppItem leave the row as it was.
 */
package com.selmevio.apps;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Locale;

public final class AppChildViewHolder extends ChildViewHolder implements View.OnClickListener {
	private TextView descriptionView;
	AppItem appItem;
	private LinearLayout rootLayout;
	TextView titleView;
	private TextView sizeView;
	ImageView iconView;

	public AppChildViewHolder(Context context, View itemView) {
		super(context, itemView);
		if (itemView != null) {
			descriptionView = itemView.findViewById(R.id.item_layout_reset_child_des);
			rootLayout = itemView.findViewById(R.id.item_layout_reset_child_root);
			titleView = itemView.findViewById(R.id.item_layout_reset_child_title1);
			sizeView = itemView.findViewById(R.id.item_layout_reset_child_size);
			iconView = itemView.findViewById(R.id.item_layout_reset_child_iv);
			// Only the root layout is registered, so onClick is reached only for whole-row taps.
			rootLayout.setOnClickListener(this);
		}
	}

	@Override
	public final void bindChild(ExpandableGroup group, ExpandableChild childInfo, int groupPosition,
											int childPosition) {
		if (group == null || childInfo == null) {
			return;
		} else if (childInfo instanceof AppItem) {
			// The holder is reused across rows, so this field always refers to the item bound
			// last, and onClick reports that item.
			appItem = (AppItem) childInfo;
			if (iconView != null && appItem != null && GlideUtils.canLoad(context)) {
				// The icon is not cached on disk. When GlideUtils.canLoad is false, no request is
				// made and the title is not touched in this method.
				Glide.with(context).from(GlideModel.class)
						.load(new GlideModel(appItem.info.packageName)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
						.into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(iconView) {
					@Override
					protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
						iconView.setImageDrawable(resource);
						titleView.setText(GlideTextHelper.getLabel(appItem.info.packageName));
						// The label is written back into the shared AppInfo, so later readers of
						// info.label get the resolved name instead of the package name.
						appItem.info.label = GlideTextHelper.getLabel(appItem.info.packageName);
					}
				});
			}
			if (sizeView != null && appItem != null) {
				// A size of exactly zero hides the view instead of showing a formatted zero.
				if (appItem.info.size == 0) {
					sizeView.setVisibility(View.GONE);
				} else {
					sizeView.setVisibility(View.VISIBLE);
					sizeView.setText(SizeFormatter.formatSize(appItem.info.size, false));
				}
			}

			if (descriptionView != null && appItem != null) {
				// If the last-used time is unknown, the row describes the install time instead.
				if (!appItem.info.lastUsedKnown) {
					// 1000 × 86400 × 365 × 4 = 126,144,000,000 ms, about four years without leap
					// days. An install time older than now minus that span shows the pre-installed
					// text.
					if (System.currentTimeMillis() - 1000L * 86400L * 365L * 4 > appItem.info.installTime) {
						descriptionView.setText(context.getString(R.string.string_pre_install_apps));
					} else {
						descriptionView.setText(context.getString(
								R.string.string_install_time) + " " + DateFormatter.formatDate(appItem.info.installTime));
					}
				} else {
					// Uses the same four-year cutoff. A last-used time of 0 is always older than
					// the cutoff, so the row reads as never used.
					if (System.currentTimeMillis() - 1000L * 86400L * 365L * 4 > appItem.info.lastUsedTime) {
						descriptionView.setText(context.getString(R.string.string_never_used));
					} else {
						// Locale.US fixes the formatting of the template itself, and the formatted
						// date is its argument.
						descriptionView.setText(
								String.format(Locale.US, context.getString(R.string.string_lastused_text),
										DateFormatter.formatDate(appItem.info.lastUsedTime)));
					}
				}
			}
			return;
		} else {
			return;
		}
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.item_layout_reset_child_root) {
			if (appItem != null && appItem.listener != null) {
				appItem.listener.onAppClick(appItem);
			}
		}
	}

	/**
	 * Implemented by whoever assigns AppItem.listener. It receives the item bound at the time of
	 * the tap.
	 */
	public interface AppClickListener {
		void onAppClick(AppItem appItem);
	}
}
