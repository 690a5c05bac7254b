/*
 * Binds one audio file row in an expandable list: a fixed audio icon, the title, a description
 * with duration, modified time and folder, the size and a check icon. Clicks, check taps and long
 * presses go to a ChildActionListener. When the item has no known duration, bindChild shows the
 * description without it at once, reads the duration on a background thread, stores it on the
 * FileItem and rewrites the description on the UI thread. setInfoText reads the item field, so it
 * relies on bindChild having stored the item first.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.bumptech.glide.Glide;
import com.selmevio.utils.DateFormatter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.FilePathUtils;
import com.selritec.media.util.VideoInfoUtils;

import java.util.concurrent.Callable;

public final class UninstallChildHolder extends ChildViewHolder implements View
        .OnClickListener, View.OnLongClickListener {

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView sizeView;
    private TextView desView;
    private ImageView iconView;
    private ImageView chcekView;

    /**
     * Package-visible; the last item bound, used by setInfoText and by the click handlers.
     */
    FileItem item;
    private ChildActionListener listener;

    /**
     * onItemClick for the row, onCheckClick for the check icon, and onItemLongClick for a long
     * press on the row.
     */
    public interface ChildActionListener {
        void onItemClick(FileItem item);
        void onCheckClick(FileItem item);
        void onItemLongClick(FileItem item);
    }

    public UninstallChildHolder(
            Context context,
            View view,
            ChildActionListener listener) {
        super(context, view);
        this.listener = listener;
        // With a null view every widget field stays null and no listener is attached.
        if (view != null) {
            rootLayout = view.findViewById(R.id.item_layout_uninstall_child_root);
            titleView = view.findViewById(R.id.item_layout_uninstall_child_title);
            desView = view.findViewById(R.id.item_layout_uninstall_child_des);
            sizeView = view.findViewById(R.id.item_layout_uninstall_child_size);
            iconView = view.findViewById(R.id.item_layout_uninstall_child_iv);
            chcekView = view.findViewById(R.id.item_layout_uninstall_child_check);
            chcekView.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnLongClickListener(this);
        }
    }

    @Override
    public void bindChild(ExpandableGroup expandableGroup, ExpandableChild infoBean, int position,
            int childPosition) {
        // If the child is not a FileItem, the row is left as it was last bound.
        if (expandableGroup == null || infoBean == null
                || !(infoBean instanceof FileItem)) {
            return;
        }
        item = (FileItem) infoBean;
        if (context != null && item != null && iconView != null) {
            // Every row gets the same audio drawable. Loading it through Glide replaces any
            // request still pending on iconView.
            Glide.with(context)
             .load(Integer.valueOf(R.drawable.ic_dc_file_audios))
             .into(iconView);
        }

        // The title is item.title if set, else the label GlideTextHelper derives from item.name,
        // else item.name itself.
        if (item != null && titleView != null) {
            if (TextUtils.isEmpty(item.title)) {
                if (TextUtils.isEmpty(
                        GlideTextHelper.getLabel(item.name))) {
                    titleView.setText(item.name);
                } else {
                    titleView.setText(
                            GlideTextHelper.getLabel(item.name));
                }
            } else {
                titleView.setText(item.title);
            }
        }

        final long duration = item.duration;
        if (item != null) {
            setInfoText(duration);
            // A duration of zero or less counts as unknown and starts the background read.
            if (duration <= 0) {
                // Read the missing duration off the UI thread, then refresh the info text. The
                // task keeps its own item, since a recycled row rebinds the field.
                final FileItem file = item;
                Task.callInBackground(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        if(file != null) {
                            // Checked again inside the task, and the result is written back to the
                            // FileItem, so later binds of the same item skip the read.
                            if (file.duration <= 0) {
                                file.duration = VideoInfoUtils.getDuration(file.path);
                            }
                        }
                        return file.duration;
                    }
                }).onSuccess(new Continuation<Long, Object>() {
                    @Override
                    public Object then(Task<Long> task) throws Exception {
                        // Runs on the UI thread only after the task succeeds; if the read fails,
                        // the row keeps the text without a duration.
                        setInfoText(item.duration);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }



        if (sizeView != null && item != null) {
            sizeView.setText(SizeFormatter.formatSize(item.size,
                    false));
            // Made visible on every bind.
            sizeView.setVisibility(View.VISIBLE);
        }

        // The background is reset on every bind, so a recycled row that was checked before loses
        // the checked colour before the switch decides again.
        rootLayout.setBackground(context.getResources().getDrawable(R.drawable
                .selector_background));

        // 101 shows the unselected icon, 102 the selected icon plus the checked background, and
        // 103 the partly checked icon; other values keep the previous icon.
        switch (item.checkState) {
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

    /**
     * Builds the description from the given duration and the bound item. A positive duration adds
     * its formatted value and " | " before the creation line; zero or a negative value leaves both
     * out. For example, a duration of 0 gives only the date line and the folder line.
     */
    private void setInfoText(long duration) {
        if (desView != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if(duration > 0){
                stringBuilder.append(DateFormatter.formatDuration(duration));
                stringBuilder.append(" | ");
            }
            stringBuilder.append(context.getString(R.string.created_on,
                            DateFormatter.formatDate(item.modifiedTime)))
                         .append("\n")
                         .append(context.getString(R.string.from_folder,
                                 TextUtils.concat(FilePathUtils.getParentPath(item
                                         .path),
                                         "/")));
            desView.setText(stringBuilder);
        }
    }


    @Override
    public void onClick(View view) {
        // The check icon and the root have different ids, so one click fires at most one callback,
        // and neither fires before the first bind.
        if (view.getId() == R.id.item_layout_uninstall_child_check) {
            if (item != null && listener != null) {
                listener.onCheckClick(item);
            }
        }
        if (view.getId() == R.id.item_layout_uninstall_child_root) {
            if (item != null && listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.item_layout_uninstall_child_root) {
            if (item != null && listener != null) {
                listener.onItemLongClick(item);
            }
        }
        // True consumes the long press, so the row click does not follow on release.
        return true;
    }
}
