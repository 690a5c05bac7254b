/*
 * Lists installed apps, except this app itself, as one expandable group and lets the user open an
 * app's system details page to clear its data, then drops that app from the list once its data has
 * been cleared. Loading starts when LazyLoadFragment calls loadData: message 102 asks the shared
 * AppScanner to scan, its secondListener posts 101, and reloading the recycler runs onLoadItems,
 * which fills usage times, sorts by sortType and builds the group. View changes are made through
 * the handler's numbered messages. Broadcast receivers connect the fragment to other screens: one
 * triggers rescans or re-sorts, one watches for cleared package data, and one waits for usage
 * access to be granted.
 */
package com.selmevio.apkclean;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.k.permission.PermissionChecker;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.activity.AppResetGuideActivity;
import com.selmevio.apps.AppChildViewHolder;
import com.selmevio.apps.AppGroup;
import com.selmevio.apps.AppGroupViewHolder;
import com.selmevio.apps.AppInfo;
import com.selmevio.apps.AppItem;
import com.selmevio.apps.AppScanner;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.security.pro.guide.GuideLauncher;
import com.albeno.security.pro.guide.Guide;
import com.ui.widget.dialog.ConfirmDialog;
import com.ui.lib.permission.PermissionConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AppResetFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Guide overlay opened by message 1; it is dismissed before a new one opens, on resume and on
     * destroy.
     */
    protected Guide guide;
    /**
     * Registered once in loadData for the rescan and re-sort actions, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver reloadReceiver;
    /**
     * Created on the first confirmed reset and kept registered until onDestroy; it marks the
     * cleared app so onResume can remove it.
     */
    BroadcastReceiver packageClearedReceiver;
    private TextView usageGuideButton;
    /**
     * Formatted size of the app last clicked, passed with packageName to AppResetGuideActivity by
     * message 6.
     */
    private String sizeText;
    /**
     * Waits for the usage-access activation action after the guide button is tapped; set back to
     * null once it has been unregistered.
     */
    private BroadcastReceiver usageStatsReceiver;
    /**
     * Receivers, the dialog and the scanner post a message code here instead of touching views:
     * 101 hides the progress and rebuilds the list, 102 starts a scan, 103 shows the no-permission
     * layout, and 104 and 105 show or hide the usage guide banner.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismissing the current guide first keeps only one guide on screen.
                    if (guide != null) {
                        guide.dismiss();
                    }
                    guide = GuideLauncher.openUsageAccessGuide(activity);
                    break;
                case 6:
                    // Uses the packageName and sizeText fields set by the most recent item click.
                    AppResetGuideActivity.start(activity, packageName, sizeText);
                    break;
                case 101:                       // make list
                    emptyProgress.setVisibility(View.GONE);
                    recyclerView.reloadData();
                    break;
                case 102:                       // start scanning apps
                    // The scan result arrives later through AppScanner.secondListener, which posts
                    // 101.
                    AppScanner.getInstance(activity).load();
                    noApkLayout.setVisibility(View.GONE);
                    emptyProgress.setVisibility(View.VISIBLE);
                    break;
                case 103:                       // permission not granted
                    noApkLayout.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    break;
                case 104:
                    usageGuideView.setVisibility(View.VISIBLE);
                    break;
                case 105:
                    usageGuideView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Set together with selectedItem by packageClearedReceiver; onResume consumes it once and
     * resets it.
     */
    boolean reloadPending;
    protected Activity activity;
    private View emptyProgress;
    public StickyHeaderRecyclerView recyclerView;
    private LinearLayout noApkLayout;
    private View usageGuideView;
    /**
     * Same list object as AppScanner.apps, so the removal and sorting in onLoadItems change the
     * scanner's shared list.
     */
    List<AppInfo> appList;
    /**
     * Holds the single group built by the last onLoadItems that got as far as building one.
     */
    public List<AppGroup> groups = new ArrayList<>();
    /**
     * 0 puts the newest first (by last use or install time), 1 the largest size first, 2 sorts by
     * label, and 4 puts the oldest first; any other value compares all apps as equal. Set by the
     * sort broadcast, and forced to 0 in loadData without usage access.
     */
    public int sortType = 1;
    /**
     * The receiver only assigns items that pass the AppItem instanceof check, so onResume's casts
     * hold.
     */
    RecyclerItem selectedItem;

    /**
     * Package of the last clicked item; the dialog listener reads it at confirm time, not when the
     * listener was built.
     */
    String packageName;
    ConfirmDialog deleteDialog;
    /**
     * Each tap remembers the app and shows one reusable confirmation dialog whose message names
     * the tapped app.
     */
    AppChildViewHolder.AppClickListener itemListener = new AppChildViewHolder.AppClickListener() {
        @Override
        public void onAppClick(final AppItem appItem) {
            packageName = appItem.info.packageName;
            sizeText = SizeFormatter.formatSize(appItem.info.size, false);
            // The dialog and its listener are built only once; later clicks just change the
            // message, and the listener reads the current packageName field.
            if (deleteDialog == null) {
                deleteDialog = new ConfirmDialog(activity);
                deleteDialog.listener = new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Opens the system details page where the user clears the data, and
                        // message 6 then shows the in-app guide.
                        PackageUtils.openAppDetails(activity, packageName);
                        handler.sendEmptyMessage(6);
                        // watch for the app's data being cleared so the list can be updated on resume
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
                        filter.addDataScheme("package");
                        // Only the first confirm creates and registers the receiver, so later
                        // resets reuse the same registration.
                        if (packageClearedReceiver == null) {
                            packageClearedReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(final Context context, final Intent intent) {
                                    if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())) {
                                        Uri packageUri = intent.getData();
                                        if (packageUri != null) {
                                            String packageName = packageUri.getSchemeSpecificPart();
                                            if (!TextUtils.isEmpty(packageName)) {
                                                // Only marks the matching visible item here; the
                                                // list itself is changed in onResume, after the user
                                                // returns from the details page.
                                                List list = recyclerView.getRecyclerView().getItemList();
                                                for (int i = 0; i < list.size(); i++) {
                                                    RecyclerItem item = (RecyclerItem) list.get(i);
                                                    if (item instanceof AppItem) {
                                                        if (((AppItem) item).info.packageName.equals(packageName)) {
                                                            selectedItem = item;
                                                            reloadPending = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            };
                            // A failed registration is ignored, and the list then does not update
                            // after the data is cleared.
                            try {
                                activity.registerReceiver(packageClearedReceiver, filter);
                            } catch (Exception ignored) {
                            }
                        }

                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("App Reset",
                                "Confirm", "DeleteDialog");
                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.dismiss(deleteDialog);
                        StatsReporter.logEvent("App Reset",
                                "Cancel", "DeleteDialog");
                    }
                };
                deleteDialog.setNegativeText(getString(R.string.string_cancel));
                deleteDialog.setPositiveText(getString(R.string.string_delete));
            }

            // The format string takes the app's label as its argument.
            String tipsFormat = getString(R.string.string_app_reset_tips_content);
            deleteDialog.setMessage(String.format(Locale.US, tipsFormat, appItem.info.label));
            DialogUtils.show(deleteDialog);
        }
    };
    /**
     * Overrides nothing; it is only attached to the group.
     */
    AppGroupViewHolder.GroupClickListener groupListener = new AppGroupViewHolder.GroupClickListener() {
    };

    public static AppResetFragment newInstance() {
        return new AppResetFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Kept for all later callbacks; the cast requires the host to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with no parent, so this call does not apply the XML root's layout params.
        View root = inflater.inflate(R.layout.fragment_app_reset, null);
        noApkLayout = root.findViewById(R.id.fragment_app_reset_noapk_ll);
        emptyProgress = root.findViewById(R.id.empty_progress);

        //init view
        usageGuideView = root.findViewById(R.id.fragment_app_reset_usage_guide);
        usageGuideButton = root.findViewById(R.id.fragment_app_reset_usage_guidebtn);
        usageGuideButton.setOnClickListener(this);

        recyclerView = root.findViewById(R.id.fragment_app_reset_rv);
        recyclerView.setUseStickyHeader(false);
        recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {
            @Override
            public void onLoadItems(final List<ExpandableGroup> list) {
                appList = AppScanner.getInstance(activity).apps;
                if (appList == null) {
                    return;
                } else {
                    if (appList.size() == 1
                            && appList.get(0).packageName.equals(activity.getPackageName())) {
                        return;
                    }
                    if (appList.isEmpty()) {
                        return;
                    }
                }
                // Removes the first entry for this app's own package from the shared scanner list.
                for (int i = 0; i < appList.size(); i++) {
                    AppInfo appInfo = appList.get(i);
                    if (appInfo.packageName.equals(activity.getPackageName())) {
                        appList.remove(i);
                        break;
                    }
                }

                // With usage access, last-used times come from the usage stats service. Without
                // it, the guide banner appears only when the first app is null or has no positive
                // size.
                if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                    UsageStatsManager statsManager = (UsageStatsManager) activity.getSystemService("usagestats");
                    Calendar calendar = Calendar.getInstance();
                    long endTime = calendar.getTimeInMillis();
                    // The window covers the last four days: if endTime is now, startTime is
                    // exactly four days earlier. Apps with no stats in that window keep their
                    // previous lastUsedTime and lastUsedKnown.
                    calendar.add(Calendar.DAY_OF_YEAR, -4);
                    long startTime = calendar.getTimeInMillis();
                    List<UsageStats> usageStats = statsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, startTime, endTime);
                    for (AppInfo info : appList) {
                        // Takes the first stats entry whose package name matches.
                        for (UsageStats stats : usageStats) {
                            if (info.packageName.equals(stats.getPackageName())) {
                                info.lastUsedTime = stats.getLastTimeUsed();
                                info.lastUsedKnown = true;
                                break;
                            }
                        }
                    }
                    handler.sendEmptyMessage(105);
                } else {
                    // Checks the first entry in scanner order, before the list is sorted.
                    AppInfo appInfo = appList.get(0);
                    if (appInfo == null || appInfo.size <= 0) {
                        handler.sendEmptyMessage(104);
                    } else {
                        handler.sendEmptyMessage(105);
                    }
                }

                // Sorts the shared list in place. With sortType 1 and sizes of 10 MB and 3 MB,
                // compare(10 MB, 3 MB) returns -1, so the larger app comes first.
                Collections.sort(appList, new Comparator<AppInfo>() {
                    @Override
                    public int compare(final AppInfo lhs, final AppInfo rhs) {
                        // Null entries compare as equal, and the stable sort keeps their relative
                        // place.
                        if (lhs == null || rhs == null) {
                            return 0;
                        }

                        switch (sortType) {
                            case 0:
                                // Permission is checked on every comparison, so the sort key
                                // follows the current access state: last-used time with access,
                                // install time without it.
                                if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                    if (lhs.lastUsedTime != rhs.lastUsedTime) {
                                        return lhs.lastUsedTime > rhs.lastUsedTime ? -1 : 1;
                                    }
                                } else {
                                    if (lhs.installTime != rhs.installTime) {
                                        return lhs.installTime > rhs.installTime ? -1 : 1;
                                    }
                                }
                                break;
                            case 1:     // size
                                if (lhs.size != rhs.size) {
                                    return lhs.size > rhs.size ? -1 : 1;
                                }
                                break;
                            case 2:     // name
                                // Labels are looked up through PackageUtils on every comparison
                                // instead of being read from AppInfo.
                                String lhsName = (String) PackageUtils.getAppLabel(activity, lhs.packageName);
                                String rhsName = (String) PackageUtils.getAppLabel(activity, rhs.packageName);
                                return lhsName.compareTo(rhsName);
                            case 4:
                                if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                    if (lhs.lastUsedTime != rhs.lastUsedTime) {
                                        // Same keys as case 0 with the signs reversed, so older
                                        // times sort first.
                                        return lhs.lastUsedTime > rhs.lastUsedTime ? 1 : -1;
                                    }
                                } else {
                                    if (lhs.installTime != rhs.installTime) {
                                        return lhs.installTime > rhs.installTime ? 1 : -1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return 0;
                    }
                });

                // Every app goes into one group of AppItems, and all of them share itemListener.
                AppGroup group = new AppGroup();
                group.listener = groupListener;
                List<AppItem> children = group.getChildrenList();
                for (int i = 0; i < appList.size(); i++) {
                    AppInfo appInfo = appList.get(i);
                    AppItem itemData = new AppItem(activity);
                    itemData.info = appInfo;
                    itemData.listener = itemListener;
                    children.add(itemData);
                }
                list.add(group);
                groups.clear();
                groups.add(group);

                // Tells other components of this app that the list is built; setPackage limits
                // delivery to this package.
                final Intent intent = new Intent();
                intent.setPackage(activity.getPackageName());
                intent.setAction("finish_reset_list");
                activity.sendBroadcast(intent);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final Context context, final ViewGroup parent, final int viewType) {
                RecyclerView.ViewHolder holder = null;
                View view = null;
                switch (viewType) {
                    case 0:
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_group, parent, false);
                        break;
                    case 1:
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appreset_child, parent, false);
                        break;
                }
                switch (viewType) {
                    case 0:
                        holder = new AppGroupViewHolder(context, view);
                        break;
                    case 1:
                        holder = new AppChildViewHolder(context, view);
                        break;
                }
                return holder;
            }
        });

        // Assigning secondListener replaces any previous one, so scan completion reaches only the
        // most recently created view.
        AppScanner.getInstance(activity).secondListener = new AppScanner.ScanListener() {
            @Override
            public void onFinished() {
                handler.sendEmptyMessage(101);    // refresh the list
            }
        };

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (guide != null) {
            guide.dismiss();
        }
        // reloadReceiver stays null if loadData never ran, packageClearedReceiver if no reset was
        // confirmed.
        try {
            if (reloadReceiver != null) {
                activity.unregisterReceiver(reloadReceiver);
            }
            if (packageClearedReceiver != null) {
                activity.unregisterReceiver(packageClearedReceiver);
            }
        } catch (Exception ignored) {
        }
        //  释放 广播
        unregisterUsageStatsReceiver();

        // Drops pending messages, including a delayed guide open, so none are handled after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (guide != null) {
            guide.dismiss();
        }

        // Only runs after packageClearedReceiver matched a visible app while the user was away.
        if (reloadPending) {
            reloadPending = false;
            AppScanner scanner = AppScanner.getInstance(activity);
            String clearedPackage = ((AppItem) selectedItem).info.packageName;
            // Removes the first matching entry from the scanner list, then notifies both listeners
            // so any list built from it refreshes; here secondListener posts 101.
            if (scanner.apps != null && scanner.apps.size() != 0) {
                Iterator<AppInfo> iterator = scanner.apps.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().packageName.equals(clearedPackage)) {
                        iterator.remove();
                        break;
                    }
                }
                if (scanner.firstListener != null) {
                    scanner.firstListener.onFinished();
                }
                if (scanner.secondListener != null) {
                    scanner.secondListener.onFinished();
                }
            }
            // Also removes the row from the recycler directly.
            recyclerView.removeItem((AppItem) selectedItem);

            // The toast reports the app's recorded size, and a size of zero shows no toast.
            if (((AppItem) selectedItem).info.size != 0) {
                String sizeStr = SizeFormatter.formatSize(((AppItem) selectedItem).info.size, false);
                Toast.makeText(activity, String.format(Locale.US, getString(R.string.app_clean_h_c_d_d), sizeStr), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Registers the activation receiver, then opens the usage access guide 100 ms later
        // through message 1.
        if (v.getId() == R.id.fragment_app_reset_usage_guidebtn) {
            //  注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("usagestats_activate");
            if (usageStatsReceiver == null) {
                usageStatsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        if (intent == null) {
                            return;
                        }

                        if ("usagestats_activate".equals(intent.getAction())) {
                            // Unregisters first so the activation is handled once, then opens
                            // AppManagerActivity.
                            unregisterUsageStatsReceiver();
                            AppManagerActivity.start(activity);
                        }
                    }
                };
            }
            try {
                activity.registerReceiver(usageStatsReceiver, filter);
            } catch (Exception ignored) {
            }
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * The field is cleared only after a successful unregister, so if unregistering throws, the
     * field keeps the receiver.
     */
    void unregisterUsageStatsReceiver() {
        if (usageStatsReceiver != null) {
            try {
                activity.unregisterReceiver(usageStatsReceiver);
                usageStatsReceiver = null;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void loadData() {
        // Storage permission decides between scanning (102) and showing the no-permission layout
        // (103).
        if (PermissionChecker.hasPermissions(activity, PermissionConstants.STORAGE)) {
            handler.sendEmptyMessage(102);
        } else {
            handler.sendEmptyMessage(103);
        }

        // Without usage access no last-used times are filled in, so sort 0 falls back to install
        // time.
        if (!com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
            sortType = 0;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("WILL_RELOAD_DATA");
        filter.addAction("SORT_LIST_DATA_FRAGMENT2");

        // Guarded by the field, so repeated loadData calls register only one receiver.
        if (reloadReceiver == null) {
            reloadReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {

                    final String action = intent.getAction();
                    if ("WILL_RELOAD_DATA".equals(action)) {
                        handler.sendEmptyMessage(102);
                    }
                    // A missing sort_type extra gives 0; the list is only rebuilt (101), not
                    // rescanned.
                    if ("SORT_LIST_DATA_FRAGMENT2".equals(action)) {
                        sortType = intent.getIntExtra("sort_type", 0);
                        handler.sendEmptyMessage(101);
                    }
                }
            };
            try {
                activity.registerReceiver(reloadReceiver, filter);
            } catch (Exception ignored) {
            }
        }
    }
}
