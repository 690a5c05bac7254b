/*
 * Binds one app entry to a list row with an icon, a name and a checkbox, and toggles the entry's
 * checked flag when the row is tapped. The constructor looks up the three views once. bind stores
 * the AppItem, picks a label, and hides the row when the package name is empty. Otherwise it
 * starts a Glide icon load, and the load differs for installed and uninstalled apps. onClick works
 * on the item that bind last stored.
 */
package com.selmevio.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideTextHelper;
import com.android.commonlib.glidemodel.GlideUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.selmevio.model.AppItem;
import com.albeno.security.pro.selmevio.R;
import com.ui.lib.customview.CommonCheckBox;

public final class AppItemHolder extends CleanCardHolder implements View.OnClickListener {

    /**
     * Last item passed to bind. onClick flips the checked flag on this model rather than on the
     * view, and each bind copies that flag back onto the checkbox.
     */
    AppItem app;

    ImageView icon;
    TextView  name;

    private Context         context;
    private CommonCheckBox checkBox;

    public AppItemHolder(Context context, View itemView) {
        super(context, itemView);
        this.context = context;

        icon = itemView.findViewById(R.id.layout_item_app_img);
        name = itemView.findViewById(R.id.layout_item_app_name);

        checkBox = itemView.findViewById(R.id.layout_item_app_checkbox);

    }

    @Override
    public final void bind(Object object) {
        if (object == null || !(object instanceof AppItem)) return;

        app = (AppItem) object;

        if (itemView != null) {
            itemView.setOnClickListener(this);
        }

        if (app != null && name != null) {
            // Label order is displayName, then the label GlideTextHelper returns for the package,
            // then the raw package name. For example, an empty displayName and an empty label show
            // the package name itself.
            if (TextUtils.isEmpty(app.info.displayName)
                    && TextUtils.isEmpty(GlideTextHelper.getLabel(app.info.packageName))) {
                name.setText(app.info.packageName);
            } else if (TextUtils.isEmpty(app.info.displayName)) {
                name.setText(GlideTextHelper.getLabel(app.info.packageName));
            } else {
                name.setText(app.info.displayName);
            }
        }

        // An empty package name hides all three views but keeps their space, because INVISIBLE is
        // used rather than GONE. It also skips the checkbox and icon updates.
        if (TextUtils.isEmpty(app.info.packageName)) {
            if (icon != null) {
                icon.setVisibility(View.INVISIBLE);
            }

            if (name != null) {
                name.setVisibility(View.INVISIBLE);
            }

            if (checkBox != null) {
                checkBox.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Restores visibility that an earlier bind of the same row may have set to INVISIBLE.
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }

        if (name != null) {
            name.setVisibility(View.VISIBLE);
        }

        if (checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
        }

        if (checkBox != null) {
            checkBox.setChecked(app.checked);
        }

        // Installed apps load their icon from the package name alone. Uninstalled entries also
        // need a filePath, which goes to GlideModel with false. Both loads skip the disk cache.
        if (app.info.installed) {

            // 正式加载真实的icon 加载文字
            if (app != null && name != null && context != null
                    && GlideUtils.canLoad(context)
                    && icon != null && !TextUtils.isEmpty(app.info.packageName)) {

                Glide.with(context)
                        .from(GlideModel.class)
                        .load(new GlideModel(app.info.packageName))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ImageViewTarget<GlideDrawable>(icon) {
                            @Override
                            protected final void setResource(GlideDrawable drawable) {

                                icon.setImageDrawable(drawable);

                                // When the icon arrives, the name is set again to the package
                                // label, which replaces any displayName chosen above.
                                name.setText(GlideTextHelper.getLabel(app.info.packageName));
                            }
                        });
            }


        } else {

            if (context != null && GlideUtils.canLoad(context)
                    && icon != null && !TextUtils.isEmpty(app.info.packageName)
                    && !TextUtils.isEmpty(app.info.filePath)) {

                Glide.with(context)
                        .from(GlideModel.class)
                        .load(new GlideModel(app.info.packageName, false, app.info.filePath))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new ImageViewTarget<GlideDrawable>(icon) {
                            @Override
                            protected final void setResource(GlideDrawable drawable) {

                                icon.setImageDrawable(drawable);
                            }
                        });
            }
        }

    }

    @Override
    public final void onClick(View v) {

        // A tap anywhere on the row toggles the model flag and mirrors it onto the checkbox.
        if (app != null) {
            app.checked = !app.checked;
        }

        if (checkBox != null) {
            checkBox.setChecked(app.checked);
        }
    }
}
