/*
 * Plain data for one scanned app: sizes, times, label and package.
 */
package com.selmevio.apps;

public final class AppInfo {
	public long size;
	public long installTime;
	public long lastUsedTime;
	public boolean lastUsedKnown;
	public CharSequence label;
	public String packageName;

}
