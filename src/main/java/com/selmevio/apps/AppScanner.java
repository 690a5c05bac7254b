/*
 * Scans installed packages into AppInfo records and keeps the latest result in apps for the whole
 * process. The class is its own AsyncLoader callback. Its overrides supply the package list
 * (queryPackages), one record per package (createItem), the record's key (getKey) and its size
 * (updateStats). onLoaded stores the finished list and notifies firstListener and then
 * secondListener, skipping either one if it is null. onStart records when the latest scan began.
 */
package com.selmevio.apps;

import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;

import com.selmevio.appsize.AsyncLoader;
import com.selritec.scan.util.PackageSizeHelper;

import java.util.List;

public class AppScanner extends AsyncLoader implements AsyncLoader.LoaderCallback {
	private static AppScanner instance;
	private Context appContext;
	public ScanListener firstListener;
	public ScanListener secondListener;
	private PackageManager appPackageManager;
	private long lastScanTime;
	public List<AppInfo> apps;

	/**
	 * The whole method is synchronized, so only one instance is ever created. The context from the
	 * first call is kept for the life of the process, and later arguments are ignored.
	 */
	public static synchronized AppScanner getInstance(Context context) {
		if (instance == null) {
			synchronized (AppScanner.class) {
				if (instance == null) {
					instance = new AppScanner(context);
				}
			}
		}
		return instance;
	}

	private AppScanner(Context context) {
		super(context);
		appContext = context;
		appPackageManager = appContext.getPackageManager();
		// Registers itself as the loader's callback so that the loader's events come back to the
		// overrides below.
		this.callback = this;
	}

	@Override
	public final void onStart() {
		lastScanTime = System.currentTimeMillis();
	}

	@Override
	public final void onLoaded(List result) {
		// Replaces any earlier result. The raw list is expected to hold AppInfo records built by
		// createItem.
		apps = result;
		if (firstListener != null) {
			firstListener.onFinished();
		}
		if (secondListener != null) {
			secondListener.onFinished();
		}
	}

	@Override
	public final List<PackageInfo> queryPackages() {
		return PackageSizeHelper.getInstalledPackages(appContext);
	}

	@Override
	public final Object createItem(PackageInfo packageInfo) {
		if (packageInfo == null) {
			return null;
		}
		AppInfo resetCacheItem = new AppInfo();
		resetCacheItem.installTime = packageInfo.firstInstallTime;
		resetCacheItem.packageName = packageInfo.packageName;
		// The label starts as the package name until a view holder resolves the real label and
		// writes it back.
		resetCacheItem.label = resetCacheItem.packageName;
		return resetCacheItem;
	}

	@Override
	public final String getKey(Object data) {
		// data must be an AppInfo; anything else throws ClassCastException.
		AppInfo item = (AppInfo) data;
		return item.packageName;
	}

	/** Stores the app's total size and reports whether it is below 1 MB. */
	@Override
	public final boolean updateStats(PackageStats packageStats, StorageStats storageStats, Object data) {
		AppInfo item = (AppInfo) data;
		// The size stays -1 when neither stats object is usable, and -1 counts as below the limit.
		long totalSize = -1;
		if (packageStats != null) {
			// The PackageStats path sums data, cache, external cache and external data. The
			// StorageStats path instead sums app, cache and data bytes.
			totalSize = packageStats.dataSize + packageStats.cacheSize + packageStats.externalCacheSize
					+ packageStats.externalDataSize;
		} else if (storageStats != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			totalSize = storageStats.getAppBytes() + storageStats.getCacheBytes() + storageStats.getDataBytes();
		}
		item.size = totalSize;
		// The limit is 1024 × 1024 = 1,048,576 bytes. Example: 500,000 returns true and 2,000,000
		// returns false.
		return totalSize < 1024 * 1024;
	}

	public interface ScanListener {
		void onFinished();
	}
}
