/*
 * Binds one FileItem child row of an expandable junk list: icon, title, description with date,
 * formatted size and a three-state check image. Taps on the row or its check image go to a
 * ChildClickListener. The icon comes from the item's own drawable when it has one. Otherwise a
 * default icon shows at once and Glide may load a better one asynchronously, and for path-only
 * items the finished load can also fill in a missing title. The holder keeps the last bound item,
 * and onClick and the async callback both act on it.
 */
package com.selmevio.rubbish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.selmevio.utils.DateFormatter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

public final class RubbishChildHolder extends ChildViewHolder implements View.OnClickListener {
    TextView titleView;
    private TextView descView;
    private TextView sizeView;
    ImageView iconView;
    private ImageView checkView;
    private ChildClickListener listener;
    private RelativeLayout rootLayout;

    /**
     * Receives the bound FileItem from onClick; taps on the whole row and taps on the check image
     * arrive through separate methods.
     */
    public interface ChildClickListener {
        void onChildRootClicked(FileItem itemForRubbish);

        void onChildCheckClicked(FileItem itemForRubbish);
    }

    /**
     * Child from the most recent bindChild; null until the first bind, and read by onClick and by
     * the Glide callback.
     */
    FileItem item;

    /**
     * The check image and the root layout both use this holder as their click listener, so onClick
     * tells them apart by view id; the layout must contain both views because their listeners are
     * set without a null check.
     */
    public RubbishChildHolder(Context context, View itemView, ChildClickListener listener) {
        super(context, itemView);
        this.listener = listener;
        if (itemView != null) {
            rootLayout = itemView.findViewById(
                    R.id.item_layout_uninstall_child_root);
            titleView = itemView.findViewById(R.id.item_layout_uninstall_child_title);
            descView = itemView.findViewById(R.id.item_layout_uninstall_child_des);
            sizeView = itemView.findViewById(R.id.item_layout_uninstall_child_size);
            iconView = itemView.findViewById(R.id.item_layout_uninstall_child_iv);
            checkView = itemView.findViewById(R.id.item_layout_uninstall_child_check);
            checkView.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }
    }

    @Override
    public final void bindChild(ExpandableGroup group, ExpandableChild child, int groupPos, int childPos) {
        // Children that are not FileItems are skipped without touching the views, so the holder
        // keeps its previous content and item in that case.
        if (group == null || child == null || !(child instanceof FileItem)) {
            return;
        }
        item = (FileItem) child;
        final Drawable drawable = item.getIcon();
        if (drawable != null)
            iconView.setImageDrawable(drawable);
        else {
            // The default icon is set first so the row shows something while a Glide load is
            // pending or when no load can start, and so the previous row's icon is not left
            // behind.
            iconView.setImageResource(com.selritec.cache.R.drawable.default_apk_icon);
            // Type 101 items that are not installed also need packageName for the icon request.
            // Other items need only path.
            if (item.type == 101 && !item.installed) {
                if (item.getIcon() != null)
                    iconView.setImageDrawable(item.getIcon());
                else {
                    if (context != null && GlideUtils.canLoad(context) && iconView != null && !TextUtils.isEmpty(item.path) && !TextUtils.isEmpty(item.packageName)) {
                        Glide.with(context)
                                .from(GlideModel.class)
                                .load(new GlideModel(item.packageName, false, item.path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(iconView);
                    }
                }
            } else if (item != null && context != null && GlideUtils.canLoad(context)
                    && iconView != null && !TextUtils.isEmpty(item.path)) {
                Glide.with(context)
                        .from(GlideModel.class)
                        .load(new GlideModel(item.path))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ImageViewTarget<GlideDrawable>(iconView) {
                            @Override
                            protected final void setResource(GlideDrawable drawable) {
                                iconView.setImageDrawable(drawable);
                                // Besides the icon, this callback also shows the label for path
                                // as the title, when the item has no title of its own.
                                if (TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(GlideTextHelper.getLabel(item.path))) {
                                    titleView.setText(GlideTextHelper.getLabel(item.path));
                                }
                            }
                        });
            }
        }

        // The title is set here synchronously, before any async load finishes; for example, an
        // empty title with label "Docs" shows "Docs", and when both are empty the raw path is
        // shown.
        if (item != null && titleView != null) {
            // Title preference: item.title, then the label derived from path, then the raw
            // path.
            if (!TextUtils.isEmpty(item.title) || !TextUtils.isEmpty(GlideTextHelper.getLabel(item.path))) {
                if (TextUtils.isEmpty(item.title)) {
                    titleView.setText(GlideTextHelper.getLabel(item.path));
                } else {
                    titleView.setText(item.title);
                }
            } else {
                titleView.setText(item.path);
            }
        }

        if (descView != null && item != null) {
            // Description text is item.description, a line break, then the created_on string
            // filled with modifiedTime as formatted by DateFormatter.
            StringBuilder sb = new StringBuilder();
            sb.append(item.description);
            sb.append("\n");
            sb.append(context.getString(R.string.created_on,
                    DateFormatter.formatDate(item.modifiedTime)));
            descView.setText(sb);
        }
        if (sizeView != null && item != null) {
            sizeView.setText(SizeFormatter.formatSize(item.size, false));
        }
        // The background is reset on every bind because state 102 below replaces it with a solid
        // highlight color, which a recycled row would otherwise keep.
        rootLayout.setBackground(context.getResources().getDrawable(R.drawable.selector_background));

        // 101 shows the unselected image, 102 the selected image plus the highlight, and 103 the
        // partly checked image; any other value leaves the image from the previous bind.
        switch (item.checkState) {
            case 101:
                checkView.setImageResource(R.drawable.ic_appmanager_unselected);
                break;
            case 102:
                checkView.setImageResource(
                        com.selritec.cache.R.drawable.rubblish_list_item_selected);
                rootLayout.setBackgroundColor(context
                        .getResources().getColor(R.color.item_checked_back_color));
                break;
            case 103:
                checkView.setImageResource(
                        com.selritec.cache.R.drawable.rubblish_list_item_partly_check);
                break;
        }

    }

    @Override
    public final void onClick(View view) {
        // A view has one id, so each click fires at most one callback; clicks that come before the
        // first bind are ignored.
        if(view.getId() == R.id.item_layout_uninstall_child_check && item != null && listener != null) {
            listener.onChildCheckClicked(item);
        }

        if(view.getId() == R.id.item_layout_uninstall_child_root && item != null && listener != null) {
            listener.onChildRootClicked(item);
        }
    }
}
