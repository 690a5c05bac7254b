/*
 * Shows a swipeable set of image previews, one page per file item, and loads each item's path into
 * the page's ImageView with Glide. A tap on any page reports to the optional click listener
 * without passing the page position. Because getItemPosition answers POSITION_NONE, each
 * notifyDataSetChanged makes the pager drop and rebuild every page, which is how changes to the
 * images list become visible.
 */
package com.selmevio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;

import java.util.List;

public final class ImagePreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<FileItem> images;

    private OnPreviewClickListener callback;

    public interface OnPreviewClickListener {
        void onPreviewClicked();
    }

    public ImagePreviewPagerAdapter(Context context, List<FileItem> images, OnPreviewClickListener callback) {
        this.context = context;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dc_image_preview, container, false);

        ImageView iv = view.findViewById(R.id.iv);
        // The range check skips loading for an empty list or a bad position, so the page is still
        // created and shown, just blank.
        if (images != null && images.size() > 0 && position >= 0 && position < images.size()) {
            if (context != null)
                Glide.with(context).load(images.get(position).path).into(iv);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPreviewClicked();
                }
            }
        });

        // The pager expects the page to be added to the container here, and the returned view
        // doubles as the page key that isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed from the
        // container directly.
        if (object != null) container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
