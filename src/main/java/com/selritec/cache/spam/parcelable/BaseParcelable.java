/*
 * Common base for the parcel classes here. It implements SafeParcelable and fixes describeContents
 * at 0 for every subclass.
 */
package com.selritec.cache.spam.parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public abstract class BaseParcelable implements SafeParcelable {

	public BaseParcelable() {}

	public BaseParcelable(byte marker) {
		this();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

}
