/*
 * Builds its whole content from one ImageView created in the constructor, sizes its window to the
 * display's pixel dimensions once created, and dismisses itself through DialogUtils on any tap of
 * that view.
 */
package com.albeno.security.pro.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.commonlib.utils.DialogUtils;
import com.albeno.security.pro.R;

/* Full-screen dialog showing a single image; tapping the image closes it. */
public final class ImageDialog extends Dialog implements View.OnClickListener {
    /**
     * Package-visible, and no image is set on it in this class, so whatever shows comes from code
     * that sets it on this field.
     */
    ImageView imageView;

    public ImageDialog(Context context) {
        super(context, R.style.dialog);
        this.imageView = new ImageView(context);
        // The image and its click target cover the whole content area.
        this.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(this.imageView);
        this.imageView.setOnClickListener(this);
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width and height come from the display metrics in pixels and override whatever size the
        // dialog style gives the window.
        attributes.width = displayMetrics.widthPixels;
        attributes.height = displayMetrics.heightPixels;
        window.setAttributes(attributes);
    }

    @Override
    public final void onClick(View view) {
        DialogUtils.dismiss(this);
    }
}
