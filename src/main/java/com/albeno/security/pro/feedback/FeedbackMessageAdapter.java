/*
 * Binds a list of feedback messages to chat-style rows, each a bubble aligned right or left by
 * message type, with an optional text line and up to three image slots. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag, then fills each image slot from the shared
 * ImageLoader. The load callback and the click listener share state through each ImageView's tag,
 * which holds the Bitmap shown there. A tap on an image therefore hands that Bitmap to the
 * OnBitmapClickListener given to the constructor.
 */
package com.albeno.security.pro.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.commonlib.image.ImageLoader;
import com.android.commonlib.image.listener.ImageLoadListener;
import com.android.commonlib.image.listener.SimpleImageLoadListener;
import com.android.commonlib.image.model.ImageInfo;
import com.albeno.security.pro.R;
import com.lib.feedback.model.FeedbackMessage;

import java.util.List;

public final class FeedbackMessageAdapter extends BaseAdapter {
    /* Keeps the loaded bitmap on the view so a click can hand it to the listener. */
    private ImageLoadListener imageLoadListener = new SimpleImageLoadListener() {
        @Override
        public final void onLoaded(View view, Bitmap bitmap, ImageInfo imageInfo, boolean success) {
            super.onLoaded(view, bitmap, imageInfo, success);
            // Runs on every load result, success or not, and the tag becomes whatever bitmap
            // arrived; a null tag makes the click listener do nothing.
            if (view != null) {
                view.setTag(bitmap);
            }
        }
    };
    /**
     * One instance serves every image slot; it reads the Bitmap from the clicked view's tag, which
     * getView seeds from the caches and the load callback later overwrites.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // With no listener, or no bitmap tagged yet, the click is dropped without any
            // feedback.
            if (FeedbackMessageAdapter.this.listener != null) {
                Object tag = view.getTag();
                if (tag != null && (tag instanceof Bitmap)) {
                    FeedbackMessageAdapter.this.listener.onBitmapClick((Bitmap) tag);
                }
            }
        }
    };
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private OnBitmapClickListener listener;
    /**
     * Kept as the same list that was passed in, and getCount and getView read it directly.
     */
    private List<FeedbackMessage> messages;

    /**
     * Caches a row's child views so a recycled row skips the lookups; it is stored as the row
     * view's own tag, separate from the Bitmap tags on the ImageViews.
     */
    private static final class ViewHolder {
        TextView text;
        LinearLayout bubbleContainer;
        ImageView img1;
        View img1Layout;
        ImageView img2;
        View img2Layout;
        ImageView img3;
        View img3Layout;
    }

    public interface OnBitmapClickListener {
        void onBitmapClick(Bitmap bitmap);
    }

    public FeedbackMessageAdapter(Context context, List<FeedbackMessage> list, OnBitmapClickListener onBitmapClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.messages = list;
        this.imageLoader = ImageLoader.getInstance(context);
        this.listener = onBitmapClickListener;
    }

    @Override
    public final int getCount() {
        return this.messages.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so an id follows the position rather than the message.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        FeedbackMessage message = this.messages.get(i);
        // A null convertView means there is no row to recycle, so a fresh one is inflated and its
        // holder attached.
        if (view == null) {
            view = this.inflater.inflate(R.layout.feedback_msg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bubbleContainer = view.findViewById(R.id.msg_container_bubble);
            viewHolder.text = view.findViewById(R.id.fb_msg_item);
            viewHolder.img1 = view.findViewById(R.id.fb_msg_item_img1);
            viewHolder.img2 = view.findViewById(R.id.fb_msg_item_img2);
            viewHolder.img3 = view.findViewById(R.id.fb_msg_item_img3);
            viewHolder.img1Layout = view.findViewById(R.id.fb_msg_item_img1_layout);
            viewHolder.img2Layout = view.findViewById(R.id.fb_msg_item_img2_layout);
            viewHolder.img3Layout = view.findViewById(R.id.fb_msg_item_img3_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A recycled view with no holder in its tag is returned as is, without binding.
        if (viewHolder == null) {
            return view;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.bubbleContainer.getLayoutParams();
        // Type 0 puts the bubble on the right; every other type goes left.
        if (message.type == 0) {
            layoutParams.gravity = Gravity.RIGHT;
            viewHolder.bubbleContainer.setBackgroundResource(R.drawable.chat_bubble_right);
        } else {
            layoutParams.gravity = Gravity.LEFT;
            viewHolder.bubbleContainer.setBackgroundResource(R.drawable.chat_bubble_left);
        }
        // Setting the params back is what applies the changed gravity to a reused row.
        viewHolder.bubbleContainer.setLayoutParams(layoutParams);
        if (viewHolder.text != null) {
            // Empty text collapses so an image-only message leaves no gap.
            if (TextUtils.isEmpty(message.content)) {
                viewHolder.text.setVisibility(View.GONE);
            } else {
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(message.content);
            }
        }
        if (!(message == null || viewHolder == null)) {
            // A null URL list and an empty one both hide all three slots.
            boolean hasImages = message.imageUrls != null && !message.imageUrls.isEmpty();
            if (!hasImages) {
                if (viewHolder.img1Layout != null) {
                    viewHolder.img1Layout.setVisibility(View.GONE);
                }
                if (viewHolder.img2Layout != null) {
                    viewHolder.img2Layout.setVisibility(View.GONE);
                }
                if (viewHolder.img3Layout != null) {
                    viewHolder.img3Layout.setVisibility(View.GONE);
                }
            } else {
                // Walks the three fixed slots, so a message with more than three URLs shows only
                // the first three. Example: two URLs make slots one and two visible and hide slot
                // three, which a recycled row may have shown before.
                for (int index = 0; index < 3; index++) {
                    View imageLayout;
                    ImageView imageView;
                    switch (index) {
                        case 0:
                            imageView = viewHolder.img1;
                            imageLayout = viewHolder.img1Layout;
                            break;
                        case 1:
                            imageView = viewHolder.img2;
                            imageLayout = viewHolder.img2Layout;
                            break;
                        case 2:
                            imageView = viewHolder.img3;
                            imageLayout = viewHolder.img3Layout;
                            break;
                        default:
                            imageLayout = null;
                            imageView = null;
                            break;
                    }
                    // A slot whose views are missing from the layout, or a missing loader, is
                    // skipped and keeps whatever visibility it had.
                    if (imageView != null && imageLayout != null && this.imageLoader != null) {
                        if (index < message.imageUrls.size()) {
                            imageLayout.setVisibility(View.VISIBLE);
                            String url = message.imageUrls.get(index);
                            ImageLoader imageLoader = this.imageLoader;
                            // Looks up the URL in the loader's memory cache and then its disk
                            // cache, so a cached bitmap is on the tag before the asynchronous load
                            // finishes; if neither has it the tag becomes null, which also drops a
                            // recycled slot's old bitmap.
                            Bitmap bitmap = imageLoader.memoryCache != null ? imageLoader.memoryCache.get(url) : null;
                            if (bitmap == null) {
                                if (imageLoader.diskCache != null) {
                                    bitmap = imageLoader.diskCache.get(url, null);
                                } else {
                                    bitmap = null;
                                }
                            }
                            imageView.setTag(bitmap);
                            this.imageLoader.load(imageView, url, this.imageLoadListener);
                        } else {
                            imageLayout.setVisibility(View.GONE);
                        }
                        // The listener is set on every slot that has views, hidden ones included.
                        imageView.setOnClickListener(this.itemClickListener);
                    }
                }
            }
        }
        return view;
    }
}
