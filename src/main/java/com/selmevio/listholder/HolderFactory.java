/*
 * Creates the view holders for the uninstall-style list: view type 0 becomes a BigFilesChildHolder
 * on the child layout and type 2 an UninstallGroupHolder on the group layout, each given the
 * listener passed in.
 */
package com.selmevio.listholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.commonlib.recycler.holder.BaseViewHolder;
import com.albeno.security.pro.selmevio.R;

public final class HolderFactory {


    /**
     * Inflates the layout for the view type and creates its holder; other view types give null.
     */
    public static RecyclerView.ViewHolder createHolder(Context context,
            ViewGroup parent,
            int viewType, UninstallGroupHolder.GroupActionListener groupListener, BigFilesChildHolder.ChildClickListener childListener) {
        View itemView = null;
        BaseViewHolder holder = null;

        // Inflation and construction use two switches over the same types, so a type added to one
        // must be added to the other. Unknown types inflate nothing and return null.
        switch (viewType) {
            case 0: {
                // Inflated with attachToRoot false, because the RecyclerView attaches the item
                // view itself.
                itemView = LayoutInflater.from(context)
                                         .inflate(R.layout.item_layout_appuninstall_child,
                                                 parent, false);
            }
            break;
            case 2: {
                itemView = LayoutInflater.from(context)
                                         .inflate(R.layout.item_layout_appuninstall_group,
                                                 parent, false);
            }
            break;


            default:
        }


        switch (viewType) {
            case 0: {
                holder = new BigFilesChildHolder(context, itemView, childListener);
            }
            break;
            case 2: {
                holder = new UninstallGroupHolder(context, itemView, groupListener);
            }
            break;

            default:
        }

        return holder;
    }
}
