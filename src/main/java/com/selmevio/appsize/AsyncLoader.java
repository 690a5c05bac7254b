/*
 * Loads installed packages and their storage sizes on a background thread and reports back on the
 * main thread through a LoaderCallback. load() creates a HandlerThread and worker handler if
 * needed and posts a start message. The worker asks the callback for packages, builds one item per
 * package other than this app, and requests sizes for each item's key through PackageSizeHelper.
 * Each size result is posted back to the worker, passed to updateStats and counted, and once the
 * count reaches the number of mapped packages a finish message goes to the main handler, which
 * calls onLoaded and tears down the worker thread.
 */
package com.selmevio.appsize;

import android.app.usage.StorageStats;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.selritec.scan.util.PackageSizeHelper;
import com.ui.lib.support.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncLoader<T> {
  protected LoaderCallback<T> callback;
  Context context;
  String currentPackage;
  boolean cancelled;
  /**
   * Results received since the last start, including results without stats and results for unknown
   * packages.
   */
  int processedCount;
  PackageManager packageManager;
  /**
   * items keeps query order for onLoaded, while itemsByPackage maps each package name to the same
   * item so size results can be matched by name.
   */
  final List<T> items = new ArrayList();
  final Map<String, T> itemsByPackage = new HashMap();
  /**
   * Set on the worker when a load begins and cleared by the main handler on finish; while set,
   * further start messages do nothing.
   */
  boolean loading = false;
  // Main-thread messages: 1 = started, 2 = item updated, 3 = finished.
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public final void handleMessage(Message msg) {
      Object event;
      switch (msg.what) {
        // onStart is only delivered while a callback is set and cancelled is false.
        case 1:
          if (AsyncLoader.this.callback != null && !AsyncLoader.this.cancelled) {
            AsyncLoader.this.callback.onStart();
            return;
          }
          return;
        case 2:
          if (AsyncLoader.this.callback != null && !AsyncLoader.this.cancelled) {
            event = msg.obj;
            return;
          }
          return;
        case 3:
          // loading is cleared whether or not the callback is told, so the next start message can
          // run.
          AsyncLoader.this.loading = false;
          if (AsyncLoader.this.callback != null && !AsyncLoader.this.cancelled) {
            // The callback gets a copy, so later loads that clear items don't change the list it
            // holds.
            AsyncLoader.this.callback.onLoaded(new ArrayList(AsyncLoader.this.items));
          }
          // msg.obj is the worker handler that was current when this load started, carried through
          // token. If it is still current, its thread is quit and both fields are cleared so the
          // next load() builds a fresh thread; otherwise the finish came from an older handler and
          // only that handler's looper is quit.
          if (AsyncLoader.this.workerHandler == msg.obj) {
            AsyncLoader<T> loader = AsyncLoader.this;
            if (loader.workerThread != null) {
              loader.workerThread.quit();
              loader.workerThread = null;
            }
            loader.workerHandler = null;
            return;
          }
          try {
            Handler staleHandler = (Handler) msg.obj;
            if (staleHandler != null) {
              staleHandler.getLooper().quit();
              return;
            }
            return;
          } catch (Exception e) {
            return;
          }
        default:
          return;
      }
    }
  };
  HandlerThread workerThread = null;
  Handler workerHandler = null;
  /**
   * Holds, on the worker thread, the handler in place at load start; every finish message carries
   * it so the main handler can tell which worker finished.
   */
  ThreadLocal<Handler> token = new ThreadLocal();

  public interface LoaderCallback<T> {
    T createItem(PackageInfo packageInfo);

    String getKey(T t);

    List<PackageInfo> queryPackages();

    void onLoaded(List<T> list);

    void onStart();

    boolean updateStats(PackageStats packageStats, StorageStats storageStats, T t);
  }

  public AsyncLoader(Context context) {
    this.context = context;
    this.packageManager = this.context.getPackageManager();
  }

  public final void load() {
    // An existing worker handler is reused, so a repeated call only posts another start message.
    if (this.workerHandler == null) {
      if (this.workerThread == null) {
        this.workerThread = new HandlerThread("nonUi_" + getClass().getSimpleName());
        this.workerThread.start();
      }
      // Worker messages: 1 = start loading, 2 = size result for one package.
      this.workerHandler = new Handler(this.workerThread.getLooper()) {
        @Override
        public final void handleMessage(Message msg) {
          final AsyncLoader<T> asyncLoader = AsyncLoader.this;
          switch (msg.what) {
            case 1:
              final Handler current = asyncLoader.workerHandler;
              asyncLoader.token.set(current);
              asyncLoader.cancelled = false;
              if (!asyncLoader.loading) {
                asyncLoader.loading = true;
                asyncLoader.handler.sendEmptyMessage(1);
                asyncLoader.items.clear();
                asyncLoader.itemsByPackage.clear();
                asyncLoader.processedCount = 0;
                List<PackageInfo> list;
                String ownPackage;
                if (asyncLoader.callback != null) {
                  list = asyncLoader.callback.queryPackages();
                  ownPackage = asyncLoader.context.getPackageName();
                } else {
                  list = null;
                  ownPackage = null;
                }
                if (list == null || list.size() == 0) {
                  asyncLoader.handler.obtainMessage(3, asyncLoader.token.get()).sendToTarget();
                  return;
                }
                for (int i = 0; i < list.size(); i++) {
                  PackageInfo info = list.get(i);
                  String pkgName = info.packageName;
                  // This app's own package is skipped, and packages whose createItem returns null
                  // get no item.
                  if ((ownPackage == null || !ownPackage.equals(pkgName)) && asyncLoader.callback != null) {
                    T item = asyncLoader.callback.createItem(info);
                    if (item != null) {
                      asyncLoader.items.add(item);
                      asyncLoader.itemsByPackage.put(pkgName, item);
                    }
                  }
                }
                boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                boolean needData;
                PackageSizeHelper.StatsListener listener;
                // Before O sizes are queried with no check; from O on only if
                // PermissionChecker.hasPermission passes, otherwise finish is posted at once and
                // onLoaded gets the items without sizes.
                if (!isOreoOrLater || PermissionChecker.hasPermission(asyncLoader.context)) {
                  int count = asyncLoader.items.size();
                  if (count == 0) {
                    if (asyncLoader.handler != null) {
                      asyncLoader.handler.obtainMessage(3, asyncLoader.token.get()).sendToTarget();
                    }
                  } else {
                    needData = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      // From O on this repeats the permission check this branch has already
                      // passed.
                      needData = PermissionChecker.hasPermission(asyncLoader.context);
                    }
                    // Both result callbacks wrap a result as {stats, packageName} and post message
                    // 2 to the handler captured at start, so results are handled one at a time on
                    // the worker thread; once cancelled is set they post nothing.
                    listener = new PackageSizeHelper.StatsListener() {
                      @Override
                      public final void onStats(String pkg, StorageStats stats) {
                        if (asyncLoader.cancelled) {
                          return;
                        }
                        Object obj = new Object[]{stats, pkg};
                        if (current != null) {
                          Message updateStatsMsg = current.obtainMessage(2, obj);
                          updateStatsMsg.sendToTarget();
                        }
                      }
                    };
                    IPackageStatsObserver.Stub callback = new IPackageStatsObserver.Stub() {
                      @Override
                      public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        if (asyncLoader.cancelled) {
                          return;
                        }
                        // PackageStats results without a package name are dropped here and add
                        // nothing to processedCount.
                        if (pStats != null && !TextUtils.isEmpty(pStats.packageName)) {
                          Object obj = new Object[]{pStats, pStats.packageName};
                          if (current != null) {
                            Message updateStatsMsg = current.obtainMessage(2, obj);
                            updateStatsMsg.sendToTarget();
                          }
                        }
                      }
                    };
                    for (int i2 = 0; i2 < count; i2++) {
                      T item2 = asyncLoader.items.get(i2);
                      if (item2 != null && asyncLoader.callback != null) {
                        String key = asyncLoader.callback.getKey(item2);
                        if (!TextUtils.isEmpty(key)) {
                          // currentPackage ends up holding the last key queried.
                          asyncLoader.currentPackage = key;
                          PackageSizeHelper.queryPackageSize(asyncLoader.packageManager, key, asyncLoader.context, callback, needData, listener);
                        }
                      }
                    }
                  }
                } else if (asyncLoader.handler != null) {
                  asyncLoader.handler.obtainMessage(3, asyncLoader.token.get()).sendToTarget();
                }
              }
              return;
            case 2:
              Object[] objArr = (Object[]) msg.obj;
              // Slot 0 holds either a PackageStats or a StorageStats; a StorageStats is only taken
              // from O on.
              PackageStats ps = objArr[0] instanceof PackageStats ? (PackageStats) objArr[0] : null;
              StorageStats ss = null;
              if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !(objArr[0] instanceof StorageStats))) {
                ss = (StorageStats) objArr[0];
              }
              String packageName = (String) objArr[1];
              if ((ps != null || ss != null) && !TextUtils.isEmpty(packageName)) {
                asyncLoader.processedCount++;
                T item3 = asyncLoader.itemsByPackage.get(packageName);
                if (item3 != null) {
                  boolean show = true;
                  // When updateStats returns true the item is dropped from items but stays in
                  // itemsByPackage, so it still counts toward finishing; when it returns false the
                  // item is posted to the main handler as an update.
                  if (asyncLoader.callback == null || !asyncLoader.callback.updateStats(ps, ss, item3)) {
                    show = false;
                  }
                  if (!show) {
                    asyncLoader.handler.obtainMessage(2, item3).sendToTarget();
                  } else {
                    asyncLoader.items.remove(item3);
                  }
                  // Finish fires when every mapped package has reported. Example: 3 packages, the
                  // third result raises processedCount to 3, which equals itemsByPackage.size(),
                  // so message 3 is posted.
                  if (asyncLoader.processedCount == asyncLoader.itemsByPackage.size()) {
                    asyncLoader.handler.obtainMessage(3, asyncLoader.token.get()).sendToTarget();
                    return;
                  }
                  return;
                }
                return;
              } else {
                // A result without usable stats still counts, so the load can finish; the item is
                // posted as an update without changing its sizes.
                asyncLoader.processedCount++;
                T item = asyncLoader.itemsByPackage.get(packageName);
                if (item != null) {
                  asyncLoader.handler.obtainMessage(2, item).sendToTarget();
                  if (asyncLoader.processedCount == asyncLoader.itemsByPackage.size()) {
                    asyncLoader.handler.obtainMessage(3, asyncLoader.token.get()).sendToTarget();
                    return;
                  }
                  return;
                }
                return;
              }
            default:
              return;
          }
        }
      };
    }
    Message msg = this.workerHandler.obtainMessage(1);
    msg.sendToTarget();
  }
}
