/*
 * Shows one file of a duplicate set as a child row in an expandable list and forwards its clicks.
 * The constructor looks up the row's views once and makes this holder the click and long-click
 * handler for the row and its check image. Each bindChild call stores the FileItem, then fills the
 * position badge, the keep-or-delete suggestion, the check image and background, and the size,
 * date and folder texts. onClick hands the listener the item from the latest bind, so a click
 * before any bind passes null.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.model.ExpandableChild;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.android.commonlib.widget.expandable.holder.ChildViewHolder;
import com.selmevio.utils.DateFormatter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

import java.util.Locale;

public final class DuplicateChildHolder extends ChildViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives row and check clicks; set only in the constructor.
     */
    private DuplicateChildListener listener;

    private LinearLayout rootLayout;
    private TextView numberView;
    private ImageView checkView;
    private TextView pathView;
    private TextView dateView;
    private TextView suggestView;
    private TextView sizeView;

    private FileItem item;//the item of this data.
    private ExpandableGroup parentGroup;

    @Override
    public void bindChild(ExpandableGroup parentData, ExpandableChild childData, int groupPosition, int childPosition) {

        parentGroup=parentData;
        item=(FileItem)childData;

        if(item==null)
            return;

        // The badge number is one-based: childPosition 0 shows "1" and childPosition 2 shows "3".
        String number=(childPosition+1)+"";

        if(numberView!=null&&suggestView!=null&&context!=null){
            numberView.setText(number);
            // Only badge "1", the first child of each group, gets the orange badge and the retain
            // suggestion. Every later child gets the green badge and the can-delete text, so the
            // advice depends on order within the group and not on any file data.
            if(number.equals("1")){
                numberView.setBackgroundResource(R.drawable.shape_duplicate_item_orange_number);
                suggestView.setText(context.getResources().getString(R.string.string_suggest_retain));
                suggestView.setTextColor(context.getResources().getColor(R.color.color_F79719));
            }else {
                numberView.setBackgroundResource(R.drawable.shape_duplicate_item_green_number);
                suggestView.setText(context.getResources().getString(R.string.string_can_delete));
                suggestView.setTextColor(context.getResources().getColor(R.color.security_main_blue));
            }
        }

        if(item!=null&&checkView!=null){

            // The background is reset to the selector on every bind because rows are recycled.
            // Only state 102 below replaces it with the checked color, so without the reset a row
            // once bound as checked would stay tinted.
            rootLayout.setBackground(context.getResources().getDrawable(R.drawable.selector_background));

            // 101 shows the unselected image, 102 the selected one and 103 the partly checked one;
            // any other value leaves the image from the previous bind.
            switch(item.checkState){
                case 101: {
                    checkView.setImageResource(com.selritec.cache.R.drawable.ic_appmanager_unselected);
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
            }

        }

        if(item!=null&&sizeView!=null){
            sizeView.setText(SizeFormatter.formatSize(item.size,false));
        }

        // The created_on and from_folder strings are format patterns; the formatted date and the
        // full item path are inserted into them.
        String date= DateFormatter.formatDate(item.modifiedTime);
        if(dateView !=null&&context!=null){
            dateView.setText(String.format(Locale.US,context.getResources().getString((R.string.created_on)),date));
        }

        String filePath=item.path;
        if(pathView!=null&&context!=null){
            pathView.setText(String.format(Locale.US,context.getResources().getString(R.string.from_folder),filePath));
        }


    }

    /**
     * The layout must contain the item_duplicate_second_check view, since a click listener is set
     * on it directly.
     */
    public DuplicateChildHolder(Context context, View itemView, DuplicateChildListener listener) {
        super(context, itemView);

        this.listener=listener;

        LinearLayout rootLayout= itemView.findViewById(R.id.item_layout_dup_sec_child_root);
        this.rootLayout=rootLayout;

        TextView numberTextView=itemView.findViewById(R.id.item_duplicate_second_number);
        this.numberView =numberTextView;

        ImageView checkImageView=itemView.findViewById(R.id.item_duplicate_second_check);
        this.checkView =checkImageView;

        TextView pathTextView=itemView.findViewById(R.id.item_duplicate_second_path);
        this.pathView =pathTextView;

        TextView dateTextView=itemView.findViewById(R.id.item_duplicate_second_date);
        this.dateView =dateTextView;

        TextView suggestView=itemView.findViewById(R.id.item_duplicate_second_suggest);
        this.suggestView =suggestView;

        TextView sizeTextView=itemView.findViewById(R.id.item_duplicate_second_size);
        this.sizeView =sizeTextView;

        this.checkView.setOnClickListener(this);
        // The row and the check image share onClick, which tells them apart by view id.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.item_duplicate_second_check){
            if(listener != null)
                listener.onCheckClick(item);
        }else{
            listener.onRowClick(item);
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // Returning false leaves the long press unconsumed, so releasing it also delivers a normal
        // click to onClick.
        return false;
    }

    /**
     * Both callbacks receive the FileItem stored by the latest bindChild.
     */
    public interface DuplicateChildListener{
        void onRowClick(FileItem item);
        void onCheckClick(FileItem item);
    }
}
