/*
 * Turns an UninstallGroup into an ad slot of view type 100 that holds a native ad and its click
 * listener. It reports no children and no label, never expands, and ignores setIsExpand.
 */
package com.selmevio.appsize;

import java.util.ArrayList;
import java.util.List;

import com.android.commonlib.label.AppLabelProvider;

import org.saturn.stark.openapi.NativeAd;

public final class AdGroup extends UninstallGroup implements AppLabelProvider {
	public NativeAd adData;
	public AdViewHolder.AdClickListener adClickListener;

	public AdGroup() {
		super();
	}

	@Override
	public final List getChildrenList() {
		// A new empty list is returned on each call, so anything added to it is lost.
		return new ArrayList();
	}

	@Override
	public final int getType() {
		return 100;
	}

	@Override
	public final CharSequence getAppLabel() {
		return null;
	}

	@Override
	public final void setIsExpand(boolean isExpand) {

	}

	@Override
	public final boolean isExpand() {
		return false;
	}
}
