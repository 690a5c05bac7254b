/*
 * Lists installed apps with their sizes as an expandable list of groups, lets the user check apps,
 * and uninstalls the checked packages one after another. loadData registers broadcast receivers
 * and, when storage permission is held, posts WILL_RELOAD_DATA so the handler starts an
 * AppSizeManager load. The loader's onLoaded posts REFRESH_ITEM, and the list view's onLoadItems
 * callback turns AppSizeManager's apps into UninstallGroup and UninstallChild rows. The group and
 * child listeners keep selectedPackages, selectedSize and each checkState in step and redraw the
 * uninstall button. The PACKAGE_REMOVED receiver drops each removed app from the list and starts
 * the next queued uninstall, while an AdGroup can be inserted at the top of groups.
 */
package com.selmevio.apkclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.commonlib.CommonBaseActivity;
import com.android.commonlib.glidemodel.GlideModel;
import com.android.commonlib.glidemodel.GlideUtils;
import com.android.commonlib.recycler.RecyclerItem;
import com.android.commonlib.utils.DialogUtils;
import com.android.commonlib.utils.PackageUtils;
import com.android.commonlib.utils.SizeFormatter;
import com.android.commonlib.widget.expandable.StickyHeaderRecyclerView;
import com.android.commonlib.widget.expandable.model.ExpandableGroup;
import com.selmevio.activity.AppManagerActivity;
import com.selmevio.appsize.AdGroup;
import com.selmevio.appsize.AdViewHolder;
import com.selmevio.appsize.AppSizeItem;
import com.selmevio.appsize.AppSizeManager;
import com.selmevio.appsize.UninstallChild;
import com.selmevio.appsize.UninstallChildViewHolder;
import com.selmevio.appsize.UninstallGroup;
import com.selmevio.appsize.UninstallGroupViewHolder;
import com.selmevio.holder.UnusedAppsItemHolder;
import com.selmevio.utils.AppListSorter;
import com.selmevio.utils.DateFormatter;
import com.albeno.launcher.stats.report.StatsReporter;
import com.albeno.security.pro.selmevio.R;
import com.albeno.security.pro.guide.Guide;
import com.albeno.security.pro.guide.GuideLauncher;
import com.k.permission.PermissionChecker;
import com.lib.ads.AdCallback;
import com.selritec.cache.scanner.CacheScanManager;
import com.selritec.common.manager.AdManager;
import com.ui.lib.permission.PermissionConstants;
import com.ui.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * App 卸载List Fragment
 */
public final class UninstallFragment extends LazyLoadFragment implements View.OnClickListener {
    /**
     * Message codes for the handler below. Each what value selects one branch of its switch, so
     * all of them must be distinct.
     */
    private static final int DO_STATUS_CHECK = 1;
    private static final int REFRESH_ITEM = 101;
    private static final int WILL_RELOAD_DATA = 102;
    private static final int HAS_NO_APK = 103;
    private static final int USAGE_SHOW_GUIDE_VIEW = 104;
    private static final int USAGE_HIDE_GUIDE_VIEW = 105;
    private static final int REFRESH_LIST = 106;
    private static final int UPDATE_LOADING_VIEW_TEXT = 107;
    /**
     * Posted by loadAds or by adCallback once native ad data has been stored in adGroup.
     */
    private static final int ADD_LIST_AD = 108;

    /**
     * 是否是Debug 模式
     */
    private boolean debug = false;
    /**
     * Uninstall button. After each selection change its text is rebuilt from selectedSize and its
     * enabled state is recomputed.
     */
    TextView cleanButton;
    /**
     * 没有App 可供显示的时候显示
     */
    private LinearLayout noApkLayout;

    /**
     * Spinner shown by WILL_RELOAD_DATA and hidden by UPDATE_LOADING_VIEW_TEXT or HAS_NO_APK.
     */
    private View emptyProgress;
    /**
     * Guide panel that onLoadItems shows when the usage permission check fails and hides when it
     * passes.
     */
    private View usageGuideView;
    /**
     * Its click registers usageStatsReceiver and schedules DO_STATUS_CHECK in onClick.
     */
    private TextView usageGuideButton;

    /**
     * Displays the group and child rows. Its onLoadItems and onCreateViewHolder callbacks are
     * installed in onCreateView.
     */
    public StickyHeaderRecyclerView recyclerView;
    /**
     * Set in onAttach by casting the context. Every handler branch and listener uses it for
     * resources and permission checks.
     */
    protected AppManagerActivity activity;

    /**
     * 用来注册相关广播的
     */
    private BroadcastReceiver packageReceiver;
    /**
     * Created once by loadData. Turns WILL_RELOAD_DATA and SORT_LIST_DATA_FRAGMENT1 broadcasts
     * into handler messages.
     */
    private BroadcastReceiver reloadReceiver;
    /**
     * Created on the first guide-button click. It is unregistered and set back to null when the
     * usagestats_activate broadcast arrives, and it is also unregistered in onDestroy.
     */
    private BroadcastReceiver usageStatsReceiver;

    //广告group对象
    private AdGroup adGroup = new AdGroup();

    /**
     * App 列表数据;
     */
    List<AppSizeItem> apps;

    /**
     * 选中要卸载的App的列表 packageName
     */
    List<String> selectedPackages = new ArrayList<>();

    /**
     * Key read by every comparator in this class. onCreateView overwrites it with 4 before the
     * first load, and the sort broadcast replaces it with its sort_type extra.
     */
    public int sortType = 1;

    /**
     * 列表中的分组
     */
    public List<UninstallGroup> groups = new ArrayList<>();

    /**
     * Detail dialog for one tapped app. onChildClick reshows it instead of building a second one
     * while it is showing.
     */
    ConfirmDialog confirmDialog;
    /**
     * Running sum of totalSize over checked children. For example, checking a 10 MB app and then a
     * 5 MB app gives 15 MB. AppSizeManager's onStart resets it to 0 at the start of each load.
     */
    long selectedSize = 0;

    /**
     * 权限引导
     */
    protected Guide guide;

    /**
     * 更新UI等操作
     */
    Handler handler = new Handler() {
        // new Handler() binds to the looper of the thread that builds the fragment, so the view
        // changes posted by broadcasts and loader callbacks run on that thread.
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Posted last by onLoadItems. It swaps the spinner for the button and then applies
                // the same button rule as the listeners.
                case UPDATE_LOADING_VIEW_TEXT:
                    emptyProgress.setVisibility(View.GONE);
                    cleanButton.setEnabled(true);
                    cleanButton.setVisibility(View.VISIBLE);
                    // When the selected size is zero, the button is disabled if the usage
                    // permission check passes or nothing is selected, and enabled otherwise. When
                    // the size is non-zero, it is always enabled.
                    if (selectedSize == 0) {
                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity) || selectedPackages.isEmpty()) {
                            cleanButton.setEnabled(false);
                        } else {
                            cleanButton.setEnabled(true);
                        }
                        cleanButton.setText(activity.getResources().getString(R.string.string_uninstall));
                    } else {
                        cleanButton.setEnabled(true);
                        String string = activity.getResources().getString(R.string.string_uninstall);
                        // The size is wrapped in a font tag and parsed with Html.fromHtml. If
                        // formatSize returns "15 MB", the markup is the uninstall label, a space,
                        // then "15 MB" in that color.
                        final StringBuilder prefix = new StringBuilder().append(string).append(" <font color='#FFE900'>");
                        final StringBuilder coloredSize = new StringBuilder().append(SizeFormatter.formatSize(selectedSize, false)).append("</font>");
                        string = prefix.append(coloredSize.toString()).toString();
                        cleanButton.setText(Html.fromHtml(string));
                    }
                    // Pushes the number of checked packages to the host activity.
                    activity.showSelectedCount(selectedPackages.size());
                    break;
                // Posted when AppSizeManager reports a finished load. It reloads the list, then
                // redraws the button.
                case REFRESH_ITEM:
                    recyclerView.reloadData();
                    if (selectedSize == 0) {
                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity) || selectedPackages.isEmpty()) {
                            cleanButton.setEnabled(false);
                        } else {
                            cleanButton.setEnabled(true);
                        }
                        cleanButton.setText(activity.getResources().getString(R.string.string_uninstall));
                    } else {
                        cleanButton.setEnabled(true);
                        String string = activity.getResources().getString(R.string.string_uninstall);
                        final StringBuilder prefix = new StringBuilder().append(string).append(" <font color='#FFE900'>");
                        final StringBuilder coloredSize = new StringBuilder().append(SizeFormatter.formatSize(selectedSize, false)).append("</font>");
                        String cleanTextString = prefix.append(coloredSize.toString()).toString();
                        cleanButton.setText(Html.fromHtml(cleanTextString));
                    }
                    // getActivity is null once the fragment is detached, so the count update is
                    // skipped in that case.
                    if (getActivity() != null) {
                        ((AppManagerActivity) getActivity()).showSelectedCount(selectedPackages.size());
                    }
                    break;
                //调用load 函数，加载数据；
                case WILL_RELOAD_DATA:
                    // Starts a new size load. The spinner stays visible and the button hidden
                    // until HAS_NO_APK or UPDATE_LOADING_VIEW_TEXT arrives.
                    AppSizeManager.getInstance(activity).load();
                    noApkLayout.setVisibility(View.GONE);
                    emptyProgress.setVisibility(View.VISIBLE);
                    cleanButton.setVisibility(View.GONE);
                    break;
                case USAGE_SHOW_GUIDE_VIEW:
                    usageGuideView.setVisibility(View.VISIBLE);
                    break;
                case USAGE_HIDE_GUIDE_VIEW:
                    usageGuideView.setVisibility(View.GONE);
                    break;
                // Posted 100 ms after the guide-button click. Any open guide is dismissed first so
                // only one is kept, and the new one is stored so onResume and onDestroy can close
                // it.
                case DO_STATUS_CHECK:
                    if (guide != null) {
                        guide.dismiss();
                    }
                    guide = GuideLauncher.openUsageAccessGuide(activity);
                    break;
                // Sent by onLoadItems when the loaded app list is empty. It shows the empty layout
                // in place of the spinner and the button.
                case HAS_NO_APK:
                    noApkLayout.setVisibility(View.VISIBLE);
                    emptyProgress.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.GONE);
                    break;
                // 根据当前的条件排序
                case REFRESH_LIST:
                    // With no groups there is nothing to sort, and the list is not notified.
                    if (!groups.isEmpty()) {
                        for (final UninstallGroup group : groups) {
                            final List<UninstallChild> items = group.getChildrenList();
                            Collections.sort(items, new Comparator() {
                                @Override
                                public final int compare(final Object o, final Object o2) {
                                    final UninstallChild item = (UninstallChild) o;
                                    final UninstallChild item2 = (UninstallChild) o2;
                                    // If either child is null, the comparator returns 0 and the
                                    // pair keeps its relative position.
                                    if (item != null && item2 != null) {
                                        // Sort keys: 0 is lastUsedTime descending when usage access
                                        // is granted, otherwise firstInstallTime descending. 1 is
                                        // totalSize descending. 2 is app label ascending by
                                        // String.compareTo. 4 is the ascending form of 0. Any
                                        // other value returns 0, and Collections.sort is stable,
                                        // so the current order is kept.
                                        switch (sortType) {
                                            case 0:
                                                if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                                    if (item.info.lastUsedTime == item2.info.lastUsedTime) {
                                                        return 0;
                                                    }
                                                    // For example, lastUsedTime 5000 against 3000
                                                    // returns -1, so the app used more recently comes
                                                    // first.
                                                    if (item.info.lastUsedTime > item2.info.lastUsedTime) {
                                                        return -1;
                                                    } else {
                                                        return 1;
                                                    }
                                                }
                                                if (item.info.firstInstallTime == item2.info.firstInstallTime) {
                                                    return 0;
                                                }
                                                if (item.info.firstInstallTime > item2.info.firstInstallTime) {
                                                    return -1;
                                                } else {
                                                    return 1;
                                                }
                                            case 1:
                                                if (item.info.totalSize == item2.info.totalSize) {
                                                    return 0;
                                                }
                                                if (item.info.totalSize > item2.info.totalSize) {
                                                    return -1;
                                                } else {
                                                    return 1;
                                                }
                                            case 2:
                                                // String.compareTo compares character codes, so
                                                // upper-case labels sort before lower-case ones. For
                                                // example, "Zoo" comes before "apple".
                                                final String label = (String) PackageUtils.getAppLabel(activity, item.info.packageName);
                                                return label.compareTo((String) PackageUtils.getAppLabel(activity, item2.info.packageName));
                                            // Reverses key 0: lastUsedTime 3000 comes before 5000,
                                            // so the app unused longest is at the top.
                                            case 4:
                                                if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                                    if (item.info.lastUsedTime == item2.info.lastUsedTime) {
                                                        return 0;
                                                    }
                                                    if (item.info.lastUsedTime > item2.info.lastUsedTime) {
                                                        return 1;
                                                    } else {
                                                        return -1;
                                                    }
                                                }
                                                if (item.info.firstInstallTime == item2.info.firstInstallTime) {
                                                    return 0;
                                                }
                                                if (item.info.firstInstallTime > item2.info.firstInstallTime) {
                                                    return 1;
                                                } else {
                                                    return -1;
                                                }
                                        }
                                    }
                                    return 0;
                                }
                            });
                        }
                        // One notify after all groups are sorted, not one per group.
                        recyclerView.notifyDataChanged();
                    }
                    break;
                case ADD_LIST_AD:
                    // The ad is only added to a non-empty list. indexOf keeps adGroup from being
                    // inserted twice when ad data arrives again.
                    if (groups != null && groups.size() > 0) {
                        StatsReporter.logEvent("Unused Apps", "Card AD Show", "Fragment");
                        if (groups.indexOf(adGroup) == -1) {
                            //给个0是，让广告显示在第一个位置
                            groups.add(0, adGroup);
                        }
                        // Hands the whole groups list, now with the ad at index 0, back to the
                        // view.
                        recyclerView.setItemList(groups);
                        recyclerView.notifyDataChanged();
                    }
                    break;
            }
        }
    };

    /**
     * After an ad click the event is logged and loadAds fetches fresh ad data for the same slot.
     */
    private AdViewHolder.AdClickListener adClickListener = new AdViewHolder.AdClickListener() {
        @Override
        public void onAdClick() {
            StatsReporter.logEvent("Unused Apps", "Card AD Click", "Fragment");
            loadAds();
        }
    };

    /**
     * Receives the result of an AdManager request for slot 13, which is the slot loadAds requests.
     */
    private AdCallback adCallback = new AdCallback() {

        @Override
        public void onRequestStart() {
            if (debug) {
                Log.d("AppUninstallFragment", "开始真正的请求广告: ");
            }
        }

        @Override
        public void onRequestResult(boolean isSucceed) {
            if (debug) {
                Log.d("AppUninstallFragment", ":请求广告的结果 " + isSucceed);
            }
            // On success it takes the native ad, posts ADD_LIST_AD if one was returned, and
            // removes this callback from AdManager. A result with isSucceed false changes nothing
            // and leaves the callback registered.
            if (isSucceed) {
                if (handler != null) {
                    adGroup.adData = AdManager.getInstance().getNativeAd(activity, 13);
                    if (adGroup.adData != null) {
                        final Message message = handler.obtainMessage();
                        message.what = ADD_LIST_AD;
                        message.obj = adGroup;
                        handler.sendMessage(message);
                    }
                }
                if (adCallback != null) {
                    if (debug) {
                        Log.d("AppUninstallFragment", "解除注册: ");
                    }
                    AdManager.getInstance().removeCallback(activity, adCallback, 13);
                }
            }
        }
    };

    /**
     * Toggles a whole group. The button and the count are then refreshed in the same way as for a
     * single child.
     */
    public UninstallGroupViewHolder.UninstallGroupListener groupListener = group -> {
        final List<UninstallChild> items = group.getChildrenList();
        // State 101 checks every child. Any other state clears them all: 102 once all children are
        // checked, or 103 set by the child listener when only some are.
        if (group.checkState == 101) {
            //group 选中状态
            group.checkState = 102;
            StatsReporter.logEvent("Unused Apps", "All Select", null);
            for (final UninstallChild item : items) {
                if (item.checkState == 101) {
                    // Only children still in 101 are added, so sizes already counted are not added
                    // twice. For example, in a group with A checked (10 MB) and B unchecked (5
                    // MB), check-all adds 5 MB.
                    selectedSize += item.info.totalSize;
                }
                // The contains check keeps selectedPackages free of duplicates, so the uninstall
                // queue holds each package once.
                if (!selectedPackages.contains(item.info.packageName)) {
                    selectedPackages.add(item.info.packageName);
                }
                item.checkState = 102;
            }
        } else {
            //group 非选中状态
            group.checkState = 101;

            for (final UninstallChild item : items) {
                // Only checked children are subtracted. For the same group in state 103 with only
                // A checked, clearing removes 10 MB.
                if (item.checkState == 102) {
                    selectedSize -= item.info.totalSize;
                }
                if (selectedPackages.contains(item.info.packageName)) {
                    selectedPackages.remove(item.info.packageName);
                }
                item.checkState = 101;
            }
        }
        if (recyclerView != null) {
            recyclerView.notifyDataChanged();
        }
        //Child 状态更新之后，更新Clean button；
        if (selectedSize == 0) {
            if (com.ui.lib.support.PermissionChecker.hasPermission(activity) || selectedPackages.isEmpty()) {
                cleanButton.setEnabled(false);
            } else {
                cleanButton.setEnabled(true);
            }
            cleanButton.setText(activity.getResources().getString(R.string.string_uninstall));
        } else {
            cleanButton.setEnabled(true);
            String string = activity.getResources().getString(R.string.string_uninstall);
            final StringBuilder prefix = new StringBuilder().append(string).append(" <font color='#FFE900'>");
            final StringBuilder coloredSize = new StringBuilder().append(SizeFormatter.formatSize(selectedSize, false)).append("</font>");
            string = prefix.append(coloredSize.toString()).toString();
            cleanButton.setText(Html.fromHtml(string));
        }
        ((AppManagerActivity) getActivity()).showSelectedCount(selectedPackages.size());
        return;
    };

    /**
     * Handles a single row. onChildCheck toggles the selection, and onChildClick opens the detail
     * dialog.
     */
    UninstallChildViewHolder.UninstallChildListener childListener = new UninstallChildViewHolder.UninstallChildListener() {
        @Override
        public void onChildCheck(final UninstallChild item) {
            // Checking a child: the package is queued once, the child becomes 102, and its size is
            // added. Checked siblings are then counted to derive the group state.
            if (item.checkState == 101) {
                if (!selectedPackages.contains(item.info.packageName)) {
                    selectedPackages.add(item.info.packageName);
                }
                item.checkState = 102;
                selectedSize += item.info.totalSize;
                final UninstallGroup group = item.group;
                final List<UninstallChild> items = group.getChildrenList();
                int n = 0;
                for (final UninstallChild item2 : items) {
                    if (item2.checkState == 102) {
                        ++n;
                    }
                }
                // For example, in a group of 3 with 2 children checked, n is 2 and the group
                // becomes 103. Once all 3 are checked it becomes 102.
                if (n == items.size()) {
                    group.checkState = 102;
                } else {
                    group.checkState = 103;
                }
            } else {
                if (selectedPackages.contains(item.info.packageName)) {
                    selectedPackages.remove(item.info.packageName);
                }
                item.checkState = 101;
                final UninstallGroup group2 = item.group;
                // Unchecking a child: n2 starts at the child count and loses one for each child in
                // 101. For example, 3 children with one still checked gives n2 = 1, so the group
                // becomes 103. n2 = 0 returns the group to 101.
                int n2 = group2.getChildrenList().size();
                for (final UninstallChild child : group2.getChildrenList()) {
                    if (child.checkState == 101) {
                        --n2;
                    }
                }
                if (n2 == 0) {
                    group2.checkState = 101;
                } else {
                    group2.checkState = 103;
                }

                // Subtracts the size only after the group state is recomputed. The button text
                // below reads the reduced total.
                selectedSize -= item.info.totalSize;
            }
            if (recyclerView != null) {
                recyclerView.notifyDataChanged();
            }
            //Child 状态更新之后，更新Clean button；
            if (selectedSize == 0) {
                if (com.ui.lib.support.PermissionChecker.hasPermission(activity) || selectedPackages.isEmpty()) {
                    cleanButton.setEnabled(false);
                } else {
                    cleanButton.setEnabled(true);
                }
                cleanButton.setText(activity.getResources().getString(R.string.string_uninstall));
            } else {
                cleanButton.setEnabled(true);
                String string = activity.getResources().getString(R.string.string_uninstall);
                final StringBuilder prefix = new StringBuilder().append(string).append(" <font color='#FFE900'>");
                final StringBuilder coloredSize = new StringBuilder().append(SizeFormatter.formatSize(selectedSize, false)).append("</font>");
                string = prefix.append(coloredSize.toString()).toString();
                cleanButton.setText(Html.fromHtml(string));
            }
            ((AppManagerActivity) getActivity()).showSelectedCount(selectedPackages.size());
            return;
        }

        @Override
        public void onChildClick(final UninstallChild item) {
            // While the dialog is showing, a second tap reshows it and returns without building
            // another.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                DialogUtils.show(confirmDialog);
                return;
            }
            final String label = (String) PackageUtils.getAppLabel(item.context, item.info.packageName);
            final AppSizeItem model = item.info;
            if (model == null) {
                return;
            }
            // Builds the dialog body as newline-separated lines: apk size, data size, then the
            // version label with the version name appended directly after it. The last-used and
            // installed-date lines follow only when their checks pass.
            final StringBuilder sb = new StringBuilder();
            //APK 包的size
            sb.append(getString(R.string.string_app_uninstall_apk_size, SizeFormatter.formatSize(model.codeSize, false)));
            sb.append("\n");
            //data size DataSize
            sb.append(getString(R.string.string_app_uninstall_data_size, SizeFormatter.formatSize(model.dataSize, false)));
            sb.append("\n");
            //version
            sb.append(getString(R.string.string_av_malware_version));
            sb.append(PackageUtils.getVersionName(activity, model.packageName));
            //Last used
            if (com.ui.lib.support.PermissionChecker.hasPermission(activity) && model.lastUsedTime > 1262275200000L) {
                // Reached only when usage access is granted and lastUsedTime (in ms) is after
                // 2010-01-01. The value is then formatted as a date.
                sb.append("\n");
                sb.append(getString(R.string.last_used_date, DateFormatter.formatDate(model.lastUsedTime)));
            }
            // Install times before 2010-01-01 (1262275200000 ms) leave out the installed-date line.
            if (model.firstInstallTime > 1262275200000L) {
                sb.append("\n");
                sb.append(getString(R.string.installed_date));
                sb.append(DateFormatter.formatDate(model.firstInstallTime));
            }

            // The cancel text comes from the cache scanner module's resources. The confirm text
            // comes from this module's resources.
            confirmDialog = new ConfirmDialog(getActivity(), label, sb.toString(),
                    getString(com.selritec.cache.R.string.wa_clean_dialog_cancel_text),
                    getString(R.string.notify_clean_authorize_app));
            final ImageView iconView = confirmDialog.iconView;
            // The icon is loaded through Glide only when GlideUtils.canLoad allows it for this
            // activity and a package name exists. DiskCacheStrategy.NONE keeps the icon out of
            // Glide's disk cache.
            if (GlideUtils.canLoad(getActivity())) {
                if (iconView != null && !TextUtils.isEmpty(model.packageName)) {
                    com.bumptech.glide.Glide.with(getActivity())
                            .from(GlideModel.class).load(new GlideModel(model.packageName))
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(iconView);
                    iconView.setVisibility(View.VISIBLE);
                }
            }

            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    DialogUtils.dismiss(confirmDialog);
                    // The confirm button opens the system app-details screen for "package:" plus
                    // the package name. Any exception from startActivity is caught, so a missing
                    // screen only skips the navigation.
                    final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + model.packageName));
                    try {
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                    StatsReporter.logEvent("Unused Apps", "Open", "DetailesDialog");
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismiss(confirmDialog);
                    StatsReporter.logEvent("Unused Apps", "Cancel", "DetailesDialog");
                }

                @Override
                public void onClose() {
                    // Closing only dismisses the dialog. Unlike cancel and confirm, it logs no
                    // stats event.
                    DialogUtils.dismiss(confirmDialog);
                }
            });
            DialogUtils.show(confirmDialog);
            return;
        }
    };

    @Override
    public final void onResume() {
        // A guide opened for usage access is dismissed whenever the fragment resumes.
        super.onResume();
        if (guide != null) {
            guide.dismiss();
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppManagerActivity.
        activity = (AppManagerActivity) context;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root's own layout params are not applied from a
        // parent.
        final View view = inflater.inflate(R.layout.fragment_app_uninstall, null);
        this.noApkLayout = view.findViewById(R.id.fragment_app_uninstall_noapk_ll);
        this.emptyProgress = view.findViewById(R.id.empty_progress);
        this.usageGuideView = view.findViewById(R.id.fragment_app_uninstall_usage_guide);
        this.usageGuideButton = view.findViewById(R.id.fragment_app_uninstall_usage_guidebtn);
        this.usageGuideButton.setOnClickListener(this);
        this.cleanButton = view.findViewById(R.id.fragment_app_uninstall_clean_btn);
        this.cleanButton.setOnClickListener(this);
        this.recyclerView = view.findViewById(R.id.fragment_app_uninstall_rv);
        // The list is drawn without sticky headers.
        recyclerView.setUseStickyHeader(false);
        recyclerView.setCallback(new StickyHeaderRecyclerView.HeaderCallback() {

            @Override
            public void onLoadItems(List<ExpandableGroup> items) {
                // Reads AppSizeManager's shared apps list. When it is empty, only HAS_NO_APK is
                // posted, and no groups are built and no broadcast is sent.
                apps = AppSizeManager.getInstance(activity).apps;
                if (apps.isEmpty() || activity == null) {
                    handler.sendEmptyMessage(HAS_NO_APK);
                    return;
                }
                // groups is rebuilt from scratch on each load. This also drops adGroup, which
                // returns only through another ADD_LIST_AD.
                groups.clear();
                // Without the usage permission, every app goes into one non-selectable group with
                // showLastUsed off. In practice, keys 0 and 4 fall back to firstInstallTime here,
                // because the permission check has just failed.
                if (!com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                    //提示一下没有"应用记录"
                    handler.sendEmptyMessage(USAGE_SHOW_GUIDE_VIEW);
                    // Sorts AppSizeManager's own apps list in place, so the manager's stored order
                    // changes too.
                    Collections.sort(apps, new Comparator() {
                        @Override
                        public final int compare(final Object o, final Object o2) {
                            final AppSizeItem item = (AppSizeItem) o;
                            final AppSizeItem item2 = (AppSizeItem) o2;
                            if (item != null && item2 != null) {
                                switch (sortType) {
                                    case 0:
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                            if (item.lastUsedTime == item2.lastUsedTime) {
                                                return 0;
                                            }
                                            if (item.lastUsedTime > item2.lastUsedTime) {
                                                return -1;
                                            } else {
                                                return 1;
                                            }
                                        }
                                        if (item.firstInstallTime == item2.firstInstallTime) {
                                            return 0;
                                        }
                                        if (item.firstInstallTime > item2.firstInstallTime) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    case 1:
                                        if (item.totalSize == item2.totalSize) {
                                            return 0;
                                        }
                                        if (item.totalSize > item2.totalSize) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    case 2:
                                        final String label = (String) PackageUtils.getAppLabel(activity, item.packageName);
                                        return label.compareTo((String) PackageUtils.getAppLabel(activity, item2.packageName));
                                    case 4:
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                            if (item.lastUsedTime == item2.lastUsedTime) {
                                                return 0;
                                            }
                                            if (item.lastUsedTime > item2.lastUsedTime) {
                                                return 1;
                                            } else {
                                                return -1;
                                            }
                                        }
                                        if (item.firstInstallTime == item2.firstInstallTime) {
                                            return 0;
                                        }
                                        if (item.firstInstallTime > item2.firstInstallTime) {
                                            return 1;
                                        } else {
                                            return -1;
                                        }
                                }
                            }
                            return 0;
                        }
                    });
                    final UninstallGroup group = new UninstallGroup();
                    group.listener = groupListener;
                    group.selectable = false;
                    final List<UninstallChild> children = group.getChildrenList();
                    for (final AppSizeItem app : apps) {
                        final UninstallChild uninstallChild = new UninstallChild(activity);
                        uninstallChild.group = group;
                        uninstallChild.showLastUsed = false;
                        uninstallChild.listener = childListener;
                        uninstallChild.info = app;
                        children.add(uninstallChild);
                    }
                    // items is the list handed back to the view, and groups is the fragment's own
                    // list used later for sorting and for the ad.
                    items.add(group);
                    groups.add(group);
                } else {
                    //已经开启了"应用记录"
                    handler.sendEmptyMessage(USAGE_HIDE_GUIDE_VIEW);
                    // With the permission, AppListSorter splits the apps into recentApps and a
                    // second list built from apps and recentApps. Each list is sorted on its own
                    // with the same keys.
                    final List<AppSizeItem> recentApps = AppListSorter.selectApps(activity, apps);
                    final List<AppSizeItem> unusedApps = AppListSorter.selectOtherApps(activity, apps, recentApps);
                    Collections.sort(recentApps, new Comparator() {
                        @Override
                        public final int compare(final Object o, final Object o2) {
                            final AppSizeItem item = (AppSizeItem) o;
                            final AppSizeItem item2 = (AppSizeItem) o2;
                            if (item != null && item2 != null) {
                                switch (sortType) {
                                    case 0:
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                            if (item.lastUsedTime == item2.lastUsedTime) {
                                                return 0;
                                            }
                                            if (item.lastUsedTime > item2.lastUsedTime) {
                                                return -1;
                                            } else {
                                                return 1;
                                            }
                                        }
                                        if (item.firstInstallTime == item2.firstInstallTime) {
                                            return 0;
                                        }
                                        if (item.firstInstallTime > item2.firstInstallTime) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    case 1:
                                        if (item.totalSize == item2.totalSize) {
                                            return 0;
                                        }
                                        if (item.totalSize > item2.totalSize) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    case 2:
                                        final String label = (String) PackageUtils.getAppLabel(activity, item.packageName);
                                        return label.compareTo((String) PackageUtils.getAppLabel(activity, item2.packageName));
                                    case 4:
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                            if (item.lastUsedTime == item2.lastUsedTime) {
                                                return 0;
                                            }
                                            if (item.lastUsedTime > item2.lastUsedTime) {
                                                return 1;
                                            } else {
                                                return -1;
                                            }
                                        }
                                        if (item.firstInstallTime == item2.firstInstallTime) {
                                            return 0;
                                        }
                                        if (item.firstInstallTime > item2.firstInstallTime) {
                                            return 1;
                                        } else {
                                            return -1;
                                        }
                                }
                            }
                            return 0;
                        }
                    });
                    Collections.sort(unusedApps, new Comparator() {
                        @Override
                        public final int compare(final Object o, final Object o2) {
                            final AppSizeItem item = (AppSizeItem) o;
                            final AppSizeItem item2 = (AppSizeItem) o2;
                            if (item != null && item2 != null) {
                                switch (sortType) {
                                    case 0:
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                            if (item.lastUsedTime == item2.lastUsedTime) {
                                                return 0;
                                            }
                                            if (item.lastUsedTime > item2.lastUsedTime) {
                                                return -1;
                                            } else {
                                                return 1;
                                            }
                                        }
                                        if (item.firstInstallTime == item2.firstInstallTime) {
                                            return 0;
                                        }
                                        if (item.firstInstallTime > item2.firstInstallTime) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    case 1:
                                        if (item.totalSize == item2.totalSize) {
                                            return 0;
                                        }
                                        if (item.totalSize > item2.totalSize) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    case 2:
                                        final String label = (String) PackageUtils.getAppLabel(activity, item.packageName);
                                        return label.compareTo((String) PackageUtils.getAppLabel(activity, item2.packageName));
                                    case 4:
                                        if (com.ui.lib.support.PermissionChecker.hasPermission(activity)) {
                                            if (item.lastUsedTime == item2.lastUsedTime) {
                                                return 0;
                                            }
                                            if (item.lastUsedTime > item2.lastUsedTime) {
                                                return 1;
                                            } else {
                                                return -1;
                                            }
                                        }
                                        if (item.firstInstallTime == item2.firstInstallTime) {
                                            return 0;
                                        }
                                        if (item.firstInstallTime > item2.firstInstallTime) {
                                            return 1;
                                        } else {
                                            return -1;
                                        }
                                }
                            }
                            return 0;
                        }
                    });
                    // The group of unusedApps is flagged and marked unusedApps. It is added
                    // before the recentApps group, so it appears first. An empty list adds no
                    // group.
                    if (!unusedApps.isEmpty() && unusedApps.size() > 0) {
                        final UninstallGroup neightyDaysGroup = new UninstallGroup();
                        neightyDaysGroup.listener = groupListener;
                        neightyDaysGroup.unusedApps = true;
                        final List<UninstallChild> unusedChildren = neightyDaysGroup.getChildrenList();
                        for (final AppSizeItem app : unusedApps) {
                            final UninstallChild neightyChild = new UninstallChild(activity);
                            neightyChild.group = neightyDaysGroup;
                            neightyChild.flagged = true;
                            neightyChild.listener = childListener;
                            neightyChild.info = app;
                            unusedChildren.add(neightyChild);
                        }
                        items.add(neightyDaysGroup);
                        groups.add(neightyDaysGroup);
                    }

                    // Group for recentApps. Its children are not flagged, and it is added after
                    // the unusedApps group.
                    if (!recentApps.isEmpty() && recentApps.size() > 0) {
                        final UninstallGroup recentInstalledGroup = new UninstallGroup();
                        recentInstalledGroup.listener = groupListener;
                        final List<UninstallChild> recentChildren = recentInstalledGroup.getChildrenList();
                        for (final AppSizeItem recentApp : recentApps) {
                            final UninstallChild recentChild = new UninstallChild(activity);
                            recentChild.group = recentInstalledGroup;
                            recentChild.flagged = false;
                            recentChild.listener = childListener;
                            recentChild.info = recentApp;
                            recentChildren.add(recentChild);
                        }
                        items.add(recentInstalledGroup);
                        groups.add(recentInstalledGroup);
                    }
                }
                // 发送广播
                final Intent intent = new Intent();
                // setPackage limits the finish_uninstall_list broadcast to receivers in this app's
                // own package. It is sent only after the groups are built.
                intent.setPackage(activity.getPackageName());
                intent.setAction("finish_uninstall_list");
                activity.sendBroadcast(intent);

                // Posted last, so the button appears once the groups already exist.
                handler.sendEmptyMessage(UPDATE_LOADING_VIEW_TEXT);
            }

            // View type 100 inflates the ad card, 1 a child row and 0 a group header. Any other
            // type leaves both view and holder null.
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final Context context, final ViewGroup viewGroup, final int type) {
                View view = null;
                RecyclerView.ViewHolder holder = null;
                switch (type) {
                    case 100:
                        view = LayoutInflater.from(context).inflate(R.layout.layout_au_item_ad, viewGroup, false);
                        break;
                    case 1:
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_child, viewGroup, false);
                        break;
                    case 0:
                        view = LayoutInflater.from(context).inflate(R.layout.item_layout_appuninstall_group, viewGroup, false);
                        break;
                }
                switch (type) {
                    case 100:
                        holder = new AdViewHolder(context, view);
                        break;
                    case 1:
                        holder = new UninstallChildViewHolder(context, view);
                        break;
                    case 0:
                        holder = new UninstallGroupViewHolder(context, view);
                        break;
                }

                return holder;
            }
        });
        // AppSizeManager is a shared instance, and assigning its listener field replaces any
        // listener set before.
        final AppSizeManager sized = AppSizeManager.getInstance(activity);
        sized.listener = new AppSizeManager.AppSizeListener() {
            @Override
            public void onLoaded(final List<AppSizeItem> list) {
                // The list argument is not used. REFRESH_ITEM reloads the view from the manager's
                // apps through onLoadItems.
                handler.sendEmptyMessage(REFRESH_ITEM);
            }

            @Override
            public void onStart() {
                // Each new load starts the selected size from 0.
                selectedSize = 0;
            }
        };
        // The first load uses key 4, so the app unused longest, or installed earliest without the
        // permission, comes first.
        sortType = 4;
        adGroup.adClickListener = adClickListener;
        // adClickListener is attached before the first ad request, so a later ad click can request
        // the next ad.
        loadAds();
        return view;
    }

    /**
     * Returns early when the fragment is not attached. With no cached ads for slot 13 (count 0),
     * it requests one through adCallback. With count 1 or more, it takes a native ad at once and
     * posts ADD_LIST_AD.
     */
    private void loadAds() {
        if (activity == null) {
            return;
        }
        if (debug) {
            Log.d("AppUninstallFragment", ":loadAds ");
        }
        int count = AdManager.getInstance().getAdCount(activity, 13);
        if (count < 1) {
            if (debug) {
                Log.d("AppUninstallFragment", ":count <1 ");
            }
            AdManager.getInstance().loadAd(activity, adCallback, 13);
            StatsReporter.logEvent("Unused Apps", "Card AD Load", "Fragment");
        } else {
            if (handler != null) {
                adGroup.adData = AdManager.getInstance().getNativeAd(activity, 13);
                if (adGroup.adData != null) {
                    final Message message = handler.obtainMessage();
                    message.what = ADD_LIST_AD;
                    message.obj = adGroup;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Exceptions thrown while unregistering the package and reload receivers are caught and
        // ignored.
        super.onDestroy();
        try {
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
            }
            if (reloadReceiver != null) {
                activity.unregisterReceiver(reloadReceiver);
            }
        } catch (Exception ex) {
        }
        unregisterUsageStatsReceiver();
        if (guide != null) {
            guide.dismiss();
        }
        if (handler != null) {
            // Drops all pending messages, so no delayed DO_STATUS_CHECK or refresh touches the
            // views after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        DialogUtils.dismiss(confirmDialog);
    }

    /**
     * Clears the field only after a successful unregister. The next guide-button click then builds
     * a new receiver.
     */
    final void unregisterUsageStatsReceiver() {
        if (usageStatsReceiver != null) {
            try {
                activity.unregisterReceiver(usageStatsReceiver);
                usageStatsReceiver = null;
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Empty public constructor, used by newInstance.
     */
    public UninstallFragment() {
    }

    public static UninstallFragment newInstance() {
        return new UninstallFragment();
    }

    @Override
    public final void onClick(final View view) {
        // Only the first selected package is uninstalled here. For a selection [a, b, c], a starts
        // now, and the PACKAGE_REMOVED receiver starts b and then c as each removal arrives.
        if (view.getId() == R.id.fragment_app_uninstall_clean_btn && !selectedPackages.isEmpty()) {
            StatsReporter.logEvent("Unused Apps", "Delete", "" + selectedSize, "" + selectedPackages.size(), null);
            final String packageName = this.selectedPackages.get(0);
            PackageUtils.uninstall(activity, packageName);
        }
        // Registers a receiver for usagestats_activate, reusing the same object on later clicks,
        // then opens the usage guide 100 ms later through DO_STATUS_CHECK.
        if (view.getId() == R.id.fragment_app_uninstall_usage_guidebtn) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("usagestats_activate");
            if (null == usageStatsReceiver) {
                usageStatsReceiver = new BroadcastReceiver() {
                    public final void onReceive(final Context context, final Intent intent) {
                        if (intent == null) {
                            return;
                        }
                        // On activation, the receiver unregisters itself and starts
                        // AppManagerActivity again.
                        if ("usagestats_activate".equals(intent.getAction())) {
                            unregisterUsageStatsReceiver();
                            AppManagerActivity.start(activity);
                        }
                    }
                };
            }
            try {
                activity.registerReceiver(usageStatsReceiver, intentFilter);
            } catch (Exception ignored) {
            }
            if (handler != null) {
                handler.sendEmptyMessageDelayed(DO_STATUS_CHECK, 100L);
            }
        }
    }

    @Override
    public final void loadData() {
        final IntentFilter reloadFilter = new IntentFilter();
        reloadFilter.addAction("WILL_RELOAD_DATA");
        reloadFilter.addAction("SORT_LIST_DATA_FRAGMENT1");
        if (reloadReceiver == null) {
            reloadReceiver = new BroadcastReceiver() {
                public final void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();
                    if ("WILL_RELOAD_DATA".equals(action)) {
                        handler.sendEmptyMessage(WILL_RELOAD_DATA);
                    }
                    if ("SORT_LIST_DATA_FRAGMENT1".equals(action)) {
                        // A missing sort_type extra gives 0.
                        sortType = intent.getIntExtra("sort_type", 0);
                        handler.sendEmptyMessage(REFRESH_LIST);
                    }
                }
            };
            try {
                activity.registerReceiver(reloadReceiver, reloadFilter);
            } catch (Exception ignored) {
            }
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("WILL_RELOAD_DATA");
        // Because the filter has a data scheme, an intent matches only if it carries package:
        // data. That applies to the WILL_RELOAD_DATA action listed here as well.
        filter.addDataScheme("package");

        if (packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(final Context context, final Intent intent) {
                    if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                        final Uri data = intent.getData();
                        if (data == null) {
                            return;
                        }
                        // For data such as "package:com.example.app", this yields
                        // "com.example.app". An empty or missing value ends handling.
                        final String packageName = data.getSchemeSpecificPart();
                        if (TextUtils.isEmpty(packageName)) {
                            return;
                        }

                        // Scans the view's flat item list for the child whose package was removed.
                        List itemList = recyclerView.getRecyclerView().getItemList();
                        for (int i = 0; i < itemList.size(); ++i) {
                            final RecyclerItem item = (RecyclerItem) itemList.get(i);
                            if (item instanceof UninstallChild) {
                                final UninstallChild UninstallChild = (UninstallChild) item;
                                if (UninstallChild.info.packageName.equals(packageName)) {
                                    // selectedSize is reduced by the full totalSize of a removed
                                    // child that was checked, so the button total drops with each
                                    // finished uninstall of the selection.
                                    if (UninstallChild.checkState == 102) {
                                        selectedSize -= UninstallChild.info.totalSize;
                                    }
                                    // 从已加载的App列表中移除第一个匹配的App
                                    final AppSizeManager manager = AppSizeManager.getInstance(activity);
                                    final String removedPackage = UninstallChild.info.packageName;
                                    // Removes only the first matching entry from the manager's
                                    // apps, so the next onLoadItems no longer lists it.
                                    if (manager.apps != null && manager.apps.size() != 0) {
                                        final Iterator<AppSizeItem> appIterator = manager.apps.iterator();
                                        while (appIterator.hasNext()) {
                                            if (appIterator.next().packageName.equals(removedPackage)) {
                                                appIterator.remove();
                                                break;
                                            }
                                        }
                                    }
                                    recyclerView.removeItem(UninstallChild);
                                    // Shows the freed size of the removed app and adds it to the
                                    // static UnusedAppsItemHolder.savedSize total.
                                    final String content = String.format(Locale.US, getString(R.string.app_clean_h_c_d_d),
                                            SizeFormatter.formatSize(UninstallChild.info.totalSize, false));
                                    UnusedAppsItemHolder.savedSize += UninstallChild.info.totalSize;
                                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();

                                    UninstallGroup group = UninstallChild.group;
                                    // Recomputes the group state the same way as unchecking a
                                    // child: no children outside 101 gives 101, otherwise 103.
                                    int n4 = group.getChildrenList().size();
                                    final List<UninstallChild> children = group.getChildrenList();
                                    final Iterator<UninstallChild> iterator = children.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next().checkState == 101) {
                                            --n4;
                                        }
                                    }
                                    if (n4 == 0) {
                                        group.checkState = 101;
                                    } else {
                                        group.checkState = 103;
                                    }
                                    if (recyclerView != null) {
                                        recyclerView.notifyDataChanged();
                                    }

                                }
                            }
                        }

                        // The package leaves the selection and the cache scan data. If packages
                        // remain, the next queued one starts uninstalling, which chains the batch
                        // begun in onClick.
                        selectedPackages.remove(packageName);
                        CacheScanManager.getInstance(context).removePackage(packageName);
                        if (selectedPackages != null && !selectedPackages.isEmpty()) {
                            final String nextPackage = selectedPackages.get(0);
                            PackageUtils.uninstall(activity, nextPackage);
                        }
                        //Child 状态更新之后，更新Clean button；
                        if (selectedSize == 0) {
                            if (com.ui.lib.support.PermissionChecker.hasPermission(activity) || selectedPackages.isEmpty()) {
                                cleanButton.setEnabled(false);
                            } else {
                                cleanButton.setEnabled(true);
                            }
                            cleanButton.setText(activity.getResources().getString(R.string.string_uninstall));
                        } else {
                            cleanButton.setEnabled(true);
                            String string = activity.getResources().getString(R.string.string_uninstall);
                            final StringBuilder prefix = new StringBuilder().append(string).append(" <font color='#FFE900'>");
                            final StringBuilder coloredSize = new StringBuilder().append(SizeFormatter.formatSize(selectedSize, false)).append("</font>");
                            string = prefix.append(coloredSize.toString()).toString();
                            cleanButton.setText(Html.fromHtml(string));
                        }
                        ((AppManagerActivity) getActivity()).showSelectedCount(selectedPackages.size());

                        // Sets CommonBaseActivity's static needRefresh flag after any removal this
                        // receiver handles.
                        CommonBaseActivity.needRefresh = true;
                    }
                }
            };
            try {
                activity.registerReceiver(packageReceiver, filter);
            } catch (Exception ignored) {
            }
        }
        // The first load starts only when the storage permissions are held. Otherwise the view
        // waits for a later WILL_RELOAD_DATA broadcast.
        if (PermissionChecker.hasPermissions(activity, PermissionConstants.STORAGE)) {
            handler.sendEmptyMessage(WILL_RELOAD_DATA);
        }
    }
}
