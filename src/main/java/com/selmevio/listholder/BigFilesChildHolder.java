/*
 * Binds one file row in an expandable list of large files: bindChild fills the icon, title,
 * date-and-folder text, size and check icon from a FileItem, and taps on the row or the check icon
 * go to a ChildClickListener. The holder keeps the bound item in a field, so the click handler
 * always reports whichever item was bound last. The file suffix picks one of three icon paths: APK
 * files go through a custom Glide model, media files become rounded thumbnails, and every other
 * file gets a fixed icon for its suffix.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.CategoryMapper;
import com.selritec.file.util.FilePathUtils;

public final class BigFilesChildHolder extends ChildViewHolder implements View
        .OnClickListener{

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView sizeView;
    private TextView desView;
    private ImageView iconView;
    private ImageView chcekView;
    /**
     * Last item bound; it is null until the first bindChild, and clicks are ignored while it is
     * null.
     */
    private FileItem item;
    private ChildClickListener listener;

    /**
     * Fixed to false, so the debug log in bindChild never prints unless this value is changed.
     */
    private boolean logEnabled = false;
    /**
     * Receives taps on a bound row: onCheckClick for the check icon and onItemClick for the rest
     * of the row.
     */
    public interface ChildClickListener {
        void onItemClick(FileItem item);
        void onCheckClick(FileItem item);
    }
    public BigFilesChildHolder(
            Context context,
            View view,
            ChildClickListener listener) {
        super(context, view);
        this.listener = listener;
        this.context = context;
        // With a null view every widget field stays null and no click listener is attached.
        if (view != null) {
            rootLayout = view.findViewById(R.id.item_layout_uninstall_child_root);
            titleView = view.findViewById(R.id.item_layout_uninstall_child_title);
            desView = view.findViewById(R.id.item_layout_uninstall_child_des);
            sizeView = view.findViewById(R.id.item_layout_uninstall_child_size);
            iconView = view.findViewById(R.id.item_layout_uninstall_child_iv);
            chcekView = view.findViewById(R.id.item_layout_uninstall_child_check);
            chcekView.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }
    }

    @Override
    public void bindChild(ExpandableGroup expandableGroup, ExpandableChild infoBean, int position,
            int childPosition) {
        // If the child is not a FileItem, the row is left as it was and keeps whatever an earlier
        // bind put in it.
        if (expandableGroup == null || infoBean == null
                || !(infoBean instanceof FileItem)) {
            return;
        }
        item = (FileItem) infoBean;
        // The suffix is compared with equals below, so only the exact string ".apk" takes the
        // first branch.
        String eSuffix = CategoryMapper.getFileType(item.path);

        if (!TextUtils.isEmpty(eSuffix) && eSuffix.equals(".apk") && context != null && iconView != null) {
            if(logEnabled){
                Log.d("BigFilesChildHolder","eSuffix.equals(\".apk\": ");
            }
            if (context != null && item != null && iconView != null) {
                if(GlideUtils.canLoad(context) && !TextUtils.isEmpty(item.path)) {
                    // Disk caching is off for APK icons, so each bind loads again from the file at
                    // item.path. Glide runs only when GlideUtils.canLoad accepts the context and
                    // the path is not empty; otherwise iconView keeps its previous image.
                    Glide.with(context)
                     .from(GlideModel.class)
                     .load(new GlideModel(item.path, false, item.path))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)    //不走缓存
                     .into(iconView);
                }
            }
        } else {
            if (CategoryMapper.isMediaSuffix(eSuffix) && context != null && iconView != null) {
                // Media files get a center-cropped thumbnail with 4 dp corners, converted to
                // pixels for this screen. The transform is built and initialized anew on every
                // bind.
                RoundedCornerTransform transform = new RoundedCornerTransform(context,
                        DensityUtils.dp2px(context, 4f));
                transform.init();
                Glide
                        .with(context)
                        .load(item.path)
                        .centerCrop()
                        .transform(transform)
                        .into(iconView);
            } else {
                if (iconView != null) {
                    // Any other suffix, including an empty one, gets a fixed drawable chosen by
                    // FileIconResolver.
                    iconView.setImageResource(FileIconResolver.getIconRes(eSuffix));
                }
            }
        }


        // The title is item.title if set, else the label GlideTextHelper derives from item.name,
        // else item.name itself. For example, an empty title and an empty label show the raw name.
        if (item != null && titleView != null) {
            if (TextUtils.isEmpty(item.title)) {
                if (TextUtils.isEmpty(
                        GlideTextHelper.getLabel
                                (item.name))) {
                    titleView.setText(item.name);
                } else {
                    titleView.setText(
                            GlideTextHelper.getLabel(item.name));
                }
            } else {
                titleView.setText(item.title);
            }
        }

        if (desView != null && item != null) {
            // Two lines: the formatted modified time inside the created_on string, then the parent
            // folder of item.path with "/" appended inside the from_folder string.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append(context.getString(R.string.created_on,
                            DateFormatter.formatDate(item.modifiedTime)))
                           .append("\n")
                           .append(context.getString(R.string.from_folder,
                                   TextUtils.concat(FilePathUtils.getParentPath(item
                                           .path),
                                           "/")));
            desView.setText(stringBuilder);
        }

        if (sizeView != null && item != null) {
            sizeView.setText(SizeFormatter.formatSize(item.size,
                    false));
        }
        // The background is reset on every bind, so a recycled row that was checked before loses
        // the checked colour before the switch below decides again.
        rootLayout.setBackground(context.getResources().getDrawable(R.drawable
                .selector_background));


        // 101 shows the unselected icon, 102 the selected icon plus the checked background colour,
        // and 103 the partly checked icon. Any other value leaves the check icon from the previous
        // bind.
        switch (item.checkState){
            case 101:
                chcekView.setImageResource(R.drawable.ic_appmanager_unselected);
                break;
            case 102:
                chcekView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.item_checked_back_color));
                break;
            case 103:
                chcekView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_partly_check);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The check icon and the row root have different ids, so at most one callback fires per
        // click, and neither fires before the first bind.
        if (v.getId() == R.id.item_layout_uninstall_child_check) {
            if (item != null && listener != null) {
                listener.onCheckClick(item);
            }
        }
        if (v.getId() == R.id.item_layout_uninstall_child_root) {
            if (item != null && listener != null) {
                listener.onItemClick(item);
            }
        }
    }
}
