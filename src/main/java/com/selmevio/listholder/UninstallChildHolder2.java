/*
 * Shows one video file as a child row: its name, size, a rounded thumbnail, the check state and a
 * two-line description of duration, creation date and parent folder. bindChild fills the row at
 * once. When the item has no duration yet, it reads one on a background thread and rebuilds the
 * description on the UI thread once the read succeeds. The thumbnail comes from a stored thumbnail
 * file when one exists, and otherwise from a VideoGlide loader given the video's path. Clicks on
 * the root or the check image, and long presses on the root, pass the bound item to the listener,
 * and only once a bind has set it.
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

import com.android.commonlib.glidemodel.VideoGlide;
import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.bumptech.glide.Glide;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.RoundedCornerTransform;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.FilePathUtils;
import com.selritec.media.util.VideoInfoUtils;

import java.io.File;
import java.util.concurrent.Callable;

public final class UninstallChildHolder2 extends ChildViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private UninstallChildListener listener;

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView descView;
    private ImageView checkView;
    private TextView sizeView;
    private ImageView thumbView;


    /**
     * The item from the latest bind, read by the click handlers and updateDescription;
     * package-private.
     */
    FileItem item;//the item of this data.

    @Override
    public void bindChild(ExpandableGroup parentData, final ExpandableChild childData, int groupPosition, int childPosition) {

        // A null parent, a null child or a child that is not a FileItem ends the bind early,
        // leaving the row as the previous bind drew it.
        if (parentData == null || childData == null || !(childData instanceof FileItem))
            return;

        item = (FileItem) childData;

        if(item!=null){
            // The description is drawn straight away; with a duration of zero or less it has no
            // duration part yet.
            updateDescription(item.duration);

            // the duration is not known yet: read it in the background, then refresh the description
            if(item.duration <=0) {
                // The result is stored in item.duration, so later binds of the same item skip the
                // lookup. The task keeps its own item, since a recycled row rebinds the field.
                final FileItem file = item;
                // The Callable runs on a background executor. onSuccess runs its continuation on
                // the UI thread, and only when the call did not throw, so a failed read leaves the
                // description without a duration.
                Task.callInBackground(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        // Checked again on the background thread so a duration stored in the
                        // meantime is not read a second time.
                        if (file != null && file.duration <=0) {
                            file.duration = VideoInfoUtils.getDuration(file.path);
                        }
                        return file.duration;
                    }
                }).onSuccess(new Continuation<Long, Object>() {
                    @Override
                    public Object then(Task<Long> task) throws Exception {
                        // This runs on the UI thread because updateDescription sets text on a
                        // view.
                        updateDescription(item.duration);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }

        }




        // A new transform with a 4 dp corner radius is built on each bind and initialized before
        // either load uses it.
        RoundedCornerTransform transform = new RoundedCornerTransform(context, DensityUtils.dp2px(context, 4.0F));
        transform.init();
        if (context != null) {
            if (item != null) {
                if (thumbView != null) {
                    // A stored thumbnail is used only when its path is non-empty and the file
                    // exists. Otherwise Glide gets a VideoGlide.VideoFetcher built from the video's own
                    // path.
                    if (!TextUtils.isEmpty(item.thumbnailPath) && new File(item.thumbnailPath).exists()) {

                        Glide.with(context)
                                .load(item.thumbnailPath)
                                .centerCrop()
                                .placeholder(R.drawable.ic_dc_file_video)
                                .transform(transform)
                                .into(thumbView);

                    } else {
                        final VideoGlide.VideoModelLoader key = new VideoGlide.VideoModelLoader();
                        final VideoGlide.VideoFetcher source = new VideoGlide.VideoFetcher(item.path);
                        VideoGlide.ModelSource sourceAdapter = new VideoGlide.ModelSource() {
                            @Override
                            public VideoGlide.VideoFetcher getModel() {
                                return source;
                            }
                        };
                        // using(key) makes Glide load sourceAdapter through the VideoModelLoader;
                        // the adapter returns the fetcher that holds the video path.
                        Glide.with(context)
                                .using(key)
                                .load(sourceAdapter)
                                .centerCrop()
                                .placeholder(R.drawable.ic_dc_file_video)
                                .transform(transform)
                                .into(thumbView);

                    }
                }
            }
        }

        titleView.setText(item.name);

        if (sizeView != null && item != null) {
            sizeView.setText(SizeFormatter.formatSize(item.size, false));
            // Made visible on each bind whenever a size is set.
            sizeView.setVisibility(View.VISIBLE);
        }

        // The background is reset to the selector first because rows are recycled; only state 102
        // replaces it with the checked color.
        rootLayout.setBackground(context.getResources().getDrawable(R.drawable.selector_background));
        // 101, 102 and 103 pick the unselected, selected and partly checked images; any other
        // value changes nothing.
        switch (item.checkState) {
            case 101: {

                checkView.setImageResource(R.drawable.ic_appmanager_unselected);
                break;
            }
            case 102: {
                checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.item_checked_back_color));
                break;
            }
            case 103: {
                checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_partly_check);
                break;
            }
            default: {

            }
        }


    }

    /**
     * Builds "duration | created text", then a newline, then the from-folder text with the parent
     * path and a trailing slash; a duration of zero or less drops the first part. The date and
     * path come from the field item.
     */
    private void updateDescription(long duration){
        if(descView!=null){
            StringBuilder stringBuilder = new StringBuilder();
            if(duration >0) {
                stringBuilder.append(DateFormatter.formatDuration(duration))
                        .append(" | ");
            }
            stringBuilder.append(context.getString(R.string.created_on,DateFormatter.formatDate(item.modifiedTime)))
                    .append("\n")
                    .append(context.getString(R.string.from_folder,TextUtils.concat(FilePathUtils.getParentPath(item.path),"/")));
            descView.setText(stringBuilder);
        }
    }
    public UninstallChildHolder2(Context context, View itemView, UninstallChildListener listener) {
        super(context, itemView);

        this.listener = listener;
        // With a null itemView no view is looked up and every view field stays null.
        if (itemView != null) {

            RelativeLayout rootLayout = itemView.findViewById(R.id.item_layout_uninstall_child_root);
            this.rootLayout = rootLayout;


            TextView titleTextView = itemView.findViewById(R.id.item_layout_uninstall_child_title);
            this.titleView = titleTextView;

            TextView desTextView = itemView.findViewById(R.id.item_layout_uninstall_child_des);
            this.descView = desTextView;

            TextView sizeTextView = itemView.findViewById(R.id.item_layout_uninstall_child_size);
            this.sizeView = sizeTextView;

            ImageView thumbImageView = itemView.findViewById(R.id.item_layout_uninstall_child_iv);
            this.thumbView = thumbImageView;

            ImageView checkImageView = itemView.findViewById(R.id.item_layout_uninstall_child_check);
            this.checkView = checkImageView;

            // The check image and the root layout share onClick, and only the root takes long
            // presses.
            this.checkView.setOnClickListener(this);
            this.rootLayout.setOnClickListener(this);
            this.rootLayout.setOnLongClickListener(this);

        }


    }


    @Override
    public void onClick(View v) {

        // The two ids differ, so a click reaches at most one callback; with no item bound yet
        // nothing is reported.
        if (v.getId() == R.id.item_layout_uninstall_child_check) {
            if (item != null && listener != null)
                listener.onCheckClick(item);
        }
        if (v.getId() == R.id.item_layout_uninstall_child_root) {
            if (item != null && listener != null)
                listener.onRowClick(item);
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Only the root layout's long press reaches the listener.
        if (v.getId() == R.id.item_layout_uninstall_child_root) {
            if (item != null && listener != null)
                listener.onRowLongClick(item);
        }
        // Returning true consumes the long press, so the row click does not fire on release.
        return true;
    }

    /**
     * Every callback receives the FileItem from the latest bind.
     */
    public interface UninstallChildListener {
        void onRowClick(FileItem item);

        void onCheckClick(FileItem item);

        void onRowLongClick(FileItem item);
    }
}
