/*
 * Adapts AsyncLoader to AppSizeItem by serving as its own LoaderCallback, so the loader's worker
 * calls back into it to list packages, build one item per package and fill in code, data and total
 * sizes. A single shared instance forwards onStart and onLoaded to both listener fields and keeps
 * the last loaded list in apps.
 */
package com.selmevio.appsize;

import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;

import com.selritec.scan.util.PackageSizeHelper;

import java.util.List;

public class AppSizeManager extends AsyncLoader<AppSizeItem> implements AsyncLoader.LoaderCallback<AppSizeItem> {
  private static AppSizeManager instance;
  private Context appContext;
  /**
   * Last list passed to onLoaded, which is the loader's copy and not its live list; null until the
   * first load finishes.
   */
  public List<AppSizeItem> apps = null;
  private AppSizeListener internalListener;
  public AppSizeListener listener;
  private PackageManager appPackageManager;
  private long startTime;

  public interface AppSizeListener {
    void onLoaded(List<AppSizeItem> list);

    void onStart();
  }

  @Override
  public final AppSizeItem createItem(PackageInfo packageInfo) {
    if (packageInfo == null) {
      return null;
    }
    AppSizeItem result = new AppSizeItem();
    result.firstInstallTime = packageInfo.firstInstallTime;
    result.packageName = packageInfo.packageName;
    // label starts as the package name; nothing here looks up a display name.
    result.label = result.packageName;
    return result;
  }

  @Override
  public final String getKey(AppSizeItem item) {
    return item.packageName;
  }

  @Override
  public final boolean updateStats(PackageStats ps, StorageStats ss, AppSizeItem item) {
    if (ps != null) {
      long dataSize = ps.dataSize;
      long cacheSize = ps.cacheSize;
      long externalCacheSize = ps.externalCacheSize;
      long externalDataSize = ps.externalDataSize;
      item.codeSize = ps.codeSize;
      // Data includes external data, and cache sizes are left out of every figure. Example: code
      // 10, data 20, external data 5 gives dataSize 25 and totalSize 35.
      item.dataSize = ps.dataSize + ps.externalDataSize;
      item.totalSize = item.dataSize + item.codeSize;
    } else if (ss != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        long appBytes = ss.getAppBytes();
        long cacheBytes = ss.getCacheBytes();
        long dataBytes = ss.getDataBytes();
      }
      // StorageStats getters exist only from Android O, so on older versions a StorageStats result
      // leaves the item's sizes as they were.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        item.codeSize = ss.getAppBytes();
        item.dataSize = ss.getDataBytes();
        item.totalSize = item.dataSize + item.codeSize;
      }
    } else {
      // With neither stats object only totalSize is zeroed; code and data sizes keep their earlier
      // values.
      item.totalSize = 0;
    }
    // Items are never removed from the result list.
    return false;
  }

  /**
   * Lazily creates the one instance with the first context passed; later calls return that
   * instance and ignore their context.
   */
  public static synchronized AppSizeManager getInstance(Context context) {
    AppSizeManager appSizeManager;
    synchronized (AppSizeManager.class) {
      if (instance == null) {
        synchronized (AppSizeManager.class) {
          if (instance == null) {
            instance = new AppSizeManager(context);
          }
        }
      }
      appSizeManager = instance;
    }
    return appSizeManager;
  }

  private AppSizeManager(Context context) {
    super(context);
    this.appPackageManager = context.getPackageManager();
    this.appContext = context;
    // Registers itself as the loader callback; without it the worker gets no package list and
    // posts the finish message at once.
    this.callback = this;
  }

  @Override
  public final void onStart() {
    this.startTime = System.currentTimeMillis();
    if (this.internalListener != null) {
      this.internalListener.onStart();
    }
    if (this.listener != null) {
      this.listener.onStart();
    }
  }

  @Override
  public final void onLoaded(List<AppSizeItem> list) {
    this.apps = list;
    if (this.internalListener != null) {
      this.internalListener.onLoaded(this.apps);
    }
    if (this.listener != null) {
      this.listener.onLoaded(this.apps);
    }
  }

  @Override
  public final List<PackageInfo> queryPackages() {
    return PackageSizeHelper.getInstalledPackages(this.appContext);
  }
}
