/*
 * Shows the header row of one set of duplicate files and forwards its clicks. bindGroup takes the
 * DuplicateGroup's fileItem for the name, date, folder, copy count and total size, then calls
 * updateCheckState, which counts selected children and writes the result back into that item's
 * checkState. It next loads a rounded thumbnail through Glide for images, or a type icon for other
 * files, and puts an up or down arrow after the name according to the group's expanded flag.
 * Check-image clicks, row clicks and long presses each pass the last bound DuplicateGroup to the
 * listener.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.utils.DensityUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.android.commonlib.widget.expandable.holder.GroupViewHolder;
import com.bumptech.glide.Glide;
import com.selmevio.model.DuplicateGroup;
import com.selmevio.utils.DateFormatter;
import com.selmevio.utils.FileIconResolver;
import com.selmevio.utils.RoundedCornerTransform;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.selritec.file.util.CategoryMapper;
import com.ui.lib.customview.CustomToast;

import java.util.Locale;

public final class DuplicateGroupHolder extends GroupViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private DuplicateGroupListener listener;

    private LinearLayout rootLayout;
    private ImageView checkView;
    private ImageView iconView;
    private TextView nameView;
    private TextView dateView;
    private TextView pathView;
    private TextView countView;
    private TextView sizeView;

    private FileItem item;//the item of this data.
    /**
     * The last bound group, handed to every listener callback; package-private.
     */
    DuplicateGroup group;


    @Override
    public void bindGroup(ExpandableGroup data, int pos) {

        group=(DuplicateGroup)data;

        // On a null group or a null fileItem the row keeps whatever the previous bind showed.
        if(group==null)
            return;

        item=group.fileItem;

        if(item==null)
            return;

        String title=item.name;
        if(nameView!=null){
            nameView.setText(title);
        }

        String date= DateFormatter.formatDate(item.modifiedTime);
        if(dateView !=null&&context!=null){
            dateView.setText(String.format(Locale.US,context.getResources().getString((R.string.created_on)),date));
        }

        String filePath=item.path;
        if(pathView!=null&&context!=null){
            pathView.setText(String.format(Locale.US,context.getResources().getString(R.string.from_folder),filePath));
        }
        if(item!=null&&item.children!=null&&countView!=null){
            // The count is the number of children, one per file in the set.
            countView.setText(item.children.size()+"");
        }

        if(item!=null&&sizeView!=null&&item.children!=null&&item.children.size()>0){
            // The total uses the first child's size for every child: three children with the first
            // at 2,000,000 bytes show 6,000,000 bytes. With no children the size text is left from
            // the previous bind.
            long size=item.children.size()*item.children.get(0).size;
            sizeView.setText(SizeFormatter.formatSize(size, false));
        }

        // Must run after item is set for this bind, since it reads and rewrites item.checkState
        // and may show a toast.
        updateCheckState();

        // The category comes from the path. For images Glide loads the file itself with center
        // crop and 4 dp corners, showing the photo placeholder until the image arrives.
        String type = CategoryMapper.getFileType(item.path);
        if (CategoryMapper.isImage(type) && context != null && iconView != null) {

            // The corner radius is 4 dp converted to pixels for the screen density.
            RoundedCornerTransform transform = new RoundedCornerTransform(context, DensityUtils.dp2px(context, 4.0F));
            // init() is called before the transform is handed to Glide.
            transform.init();
            Glide.with(context)
                    .load(item.path)
                    .centerCrop()
                    .transform(transform)
                    .placeholder(R.drawable.ic_dc_file_photo)
                    .into(iconView);
        } else if (iconView != null)
        {
            // Files that are not images get a static icon chosen by their category.
            int resId = FileIconResolver.getIconRes(type);

            iconView.setImageResource(resId);
        }

        if(group!=null){
            int arrowId = group.isExpand() ? (R.drawable.rubblish_list_item_arrow_up) : (R.drawable.rubblish_list_item_arrow_down);
            Drawable drawable= context.getResources().getDrawable(arrowId);
            // setCompoundDrawables draws with bounds already set, here a 30 by 18 pixel box from
            // (1,1) to (31,19). The relative call then puts the arrow on the end side of the name.
            drawable.setBounds(1,1,31,19);
            nameView.setCompoundDrawables(null,null,drawable,null);
            nameView.setCompoundDrawablesRelative(null,null,drawable,null);
        }

    }

    public DuplicateGroupHolder(Context context, View itemView,DuplicateGroupListener listener) {
        super(context, itemView);

        this.listener=listener;

        LinearLayout rootLayout= itemView.findViewById(R.id.item_layout_dup_fir_child_root);
        this.rootLayout=rootLayout;

        TextView nameTextView=itemView.findViewById(R.id.item_duplicate_first_name);
        this.nameView =nameTextView;

        ImageView checkImageView=itemView.findViewById(R.id.item_duplicate_first_check);
        this.checkView =checkImageView;
        TextView dateTextView=itemView.findViewById(R.id.item_duplicate_first_date);
        this.dateView =dateTextView;
        TextView pathTextView=itemView.findViewById(R.id.item_duplicate_first_path);
        this.pathView =pathTextView;
        ImageView iconImageView=itemView.findViewById(R.id.item_duplicate_first_icon);
        this.iconView =iconImageView;
        TextView countTextView=itemView.findViewById(R.id.item_duplicate_first_count);
        this.countView =countTextView;
        TextView sizeTextView=itemView.findViewById(R.id.item_duplicate_first_size);
        this.sizeView =sizeTextView;

        this.checkView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

    }

    /**
     * Derives the header's state from its children. All children at 102 gives 102 with the checked
     * background, none gives 101, and any other count gives 103; for example 1 of 3 selected gives
     * 103. An empty child list counts as all selected, since 0 equals the size.
     */
    private void updateCheckState(){

        if(item==null||checkView==null||item.children==null)
            return;

        rootLayout.setBackground(context.getResources().getDrawable(R.drawable.selector_background));

        // The old state is kept so the toast appears only when the header moves into full
        // selection; rebinding a header that is already full shows no toast.
        int parentCheck=item.checkState;

        int childSelected=0;
        // The loop variable shadows the field item, so inside the loop item is a child, while the
        // size comparison below uses the field again.
        for(FileItem item : item.children){
            if(item.checkState==102){
                childSelected=childSelected+1;
            }
        }

        if(childSelected==item.children.size()){
            if(parentCheck!=102)
            {
                CustomToast customToast = new CustomToast(context, Toast.LENGTH_SHORT);
                customToast.show(R.string.string_duplicate_file_full_choosed);
            }
            item.checkState=102;
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.item_checked_back_color));
            checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_selected);
        }else if(childSelected==0){
            item.checkState=101;
            checkView.setImageResource(com.selritec.cache.R.drawable.ic_appmanager_unselected);
        }else {
            item.checkState=103;
            checkView.setImageResource(com.selritec.cache.R.drawable.rubblish_list_item_partly_check);
        }

    }

    @Override
    public void onClick(View v) {

        // The check image goes to onCheckClick; the row and any other view go to onRowClick.
        if(v.getId()==R.id.item_duplicate_first_check){
            if(listener != null)
            listener.onCheckClick(group);
        }else {
            listener.onRowClick(group);
        }

    }

    @Override
    public boolean onLongClick(View v) {

        if(listener != null)
        listener.onRowLongClick(group);

        // Returning true consumes the long press, so the row's click does not follow on release.
        return true;
    }

    /**
     * Every callback receives the group from the latest bindGroup.
     */
    public interface DuplicateGroupListener{
        void onRowClick(DuplicateGroup group);
        void onCheckClick(DuplicateGroup group);
        void onRowLongClick(DuplicateGroup group);
    }
}
