/*
 * A fixed group row for a native ad and its action callback, with view type 100.
 */
package com.selmevio.model;

import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.selmevio.listholder.NativeAdHolder;

import org.saturn.stark.openapi.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ad card at the top of the audio and video lists (view type 100, NativeAdHolder).
 * It has no files and does not expand.
 */
public class AudioADDCItem extends ListGroupItemForRubbish {

    public NativeAd mNativeAd;
    public NativeAdHolder.AdActionListener mCallBack;

    @Override
    public int getType() {
        return 100;
    }

    @Override
    public List<FileItem> getChildrenList() {
        return new ArrayList<>();
    }

    @Override
    public boolean isExpand() {
        return false;
    }
}
